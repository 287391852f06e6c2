#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, test AARs into target/test-aar-classes)
# and makes R with Debian's aapt from the manifest, res/ and assets/ plus every AAR's res/.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/aar-unpacked" "$T/generated-sources/r"
res_args=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then mkdir -p "$dir"; (cd "$dir" && jar xf "../../../$aar"); fi
  case "$name" in
    androidx.test.*) dest="$T/test-aar-classes" ;;
    *) dest="$T/classes"
       [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
       p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
       [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p") ;;
  esac
  [ -f "$dir/classes.jar" ] && (cd "$dest" && jar xf "../../$dir/classes.jar")
done
extra=$(IFS=:; echo "com.ralsadex.settings:com.ralsadex.tw.client${pkgs:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.ralsadex.launcherpro
PROPS
