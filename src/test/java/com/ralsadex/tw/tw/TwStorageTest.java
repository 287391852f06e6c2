/*
 * Robolectric tests of the tw storage and path helpers. A partial bitmap download is cancelled and
 * then resumed, with its partial file kept or removed depending on the server's answer. Disk cache
 * sizes and keys and the download-list database rows are checked next. PathTrie matching with
 * wildcards and the retry delays of the path queue come last, together with the change
 * notifications the queue sends to two URI observers.
 */
package com.ralsadex.tw.tw;

import android.app.Application;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.net.*;
import android.os.Looper;

import com.jakewharton.disklrucache.DiskLruCache;
import com.ralsadex.hawk.util.HashUtils;
import com.ralsadex.tw.core.base.TWEnvHelp;
import com.ralsadex.tw.tw.theme.network.ThemeNetworkSource;
import com.ralsadex.tw.tw.wallpaper.network.WallpaperNetworkSource;
import com.squareup.okhttp.OkHttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bitmapLoadResumesPartialFile() throws Exception {
        stubserver.StubServer.start();
        TWEnvHelp.initEnv(app);
        String url = "http://api.example/tw/sky.bmp";
        NetBitmapCacheLoader loader = new NetBitmapCacheLoader(url, new OkHttpClient());
        // The partial download for url lives in the SDK folder under NetBitmapCache, named by the
        // hash of the url.
        File part = new File(TWEnvHelp.getSdkDir(), "NetBitmapCache/" + HashUtils.hash(url));
        // A load cancelled on its first poll returns null yet keeps the bytes read so far, fewer
        // than the full image.
        assertNull(loader.loadBitmap(app, () -> true)); // cancelled
        assertTrue(part.length() > 0 && part.length() < 14454);
        // The next load continues from the partial file, decodes the bitmap and then deletes the
        // file.
        Bitmap b = loader.loadBitmap(app, () -> false);
        assertEquals(Color.rgb(0x80, 59, 79), b.getPixel(79, 0));
        assertFalse(part.exists());
        // a server that ignores the range sends the whole image; an error status keeps the partial file
        for (String name : new String[]{"sky-whole.bmp", "none.bmp"}) {
            String other = "http://api.example/tw/" + name;
            File otherPart = new File(part.getParent(), HashUtils.hash(other));
            Files.write(otherPart.toPath(), new byte[100]);
            b = new NetBitmapCacheLoader(other, new OkHttpClient()).loadBitmap(app, () -> false);
            // A null bitmap maps to 0, so the error case compares 0 with 0; the whole-image case
            // must decode the same pixel as the resumed one.
            assertEquals(name.startsWith("sky") ? Color.rgb(0x80, 59, 79) : 0, b == null ? 0 : b.getPixel(79, 0));
            // A partial file made of 100 zero bytes must be gone after a full reply, and stay at
            // 100 bytes after an error.
            assertEquals(name.startsWith("sky") ? 0 : 100, otherPart.length());
        }
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the load gives null.
        assertNull(loader.loadBitmap(app, () -> false));
        // && runs left to right: the partial file is created again, and clearCache must then
        // return true and remove the whole NetBitmapCache folder, file included.
        assertTrue(part.createNewFile() && NetBitmapCacheLoader.clearCache() && !part.getParentFile().exists());
    }

    @Test
    public void cachesKeysAndDownloadList() throws Exception {
        CacheHelp c = CacheHelp.getInstance(app);
        DiskLruCache[] caches = {c.getThemeCache(), c.getBannerCache(), c.getWallpaperCache()};
        for (int i = 0; i < 3; i++) {
            // Limits of 30, 5 and 60 MiB; for example 30 << 20 is 31457280 bytes.
            assertEquals(new long[]{30, 5, 60}[i] << 20, caches[i].getMaxSize());
        }
        // The two parts are expected to make one 32-character lowercase hex key.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CacheHelp.joinedKey("a", "bc"));
        // DiskLruCache keeps the value at index 0 of key k in a file named k.0, here under
        // theme/bitmap in the external cache folder.
        assertEquals(new File(app.getExternalCacheDir(), "theme/bitmap/k.0"), CacheHelp.getThemeFile(app, "k"));

        DownloadListDb db = new DownloadListDb(app);
        ContentValues v = new ContentValues();
        v.put("twId", "w1");
        // The same values insert twice, as two rows with positive ids, so twId is not kept unique.
        assertTrue(db.insertRow(v) > 0 && db.insertRow(v) > 0);
        try (Cursor cur = db.queryRows(new String[]{"twId"}, "twId=?", new String[]{"w1"})) {
            assertEquals(2, cur.getCount());
        }
        // deleteRows returns how many rows it removed: both copies.
        assertEquals(2, db.deleteRows("twId=?", new String[]{"w1"}));
        db.close();
    }

    @Test
    public void pathTrieAndRetryQueue() {
        PathTrie t = new PathTrie();
        t.addPattern("/twevent/image/1", 1);
        t.addPattern("/twevent/image/*", 2);
        t.addPattern("/twevent/*/list/*", 3);
        // The exact pattern for 1 wins over the wildcard pattern for the same path.
        assertEquals(1, t.match(new TWPath("/twevent/image/1")));
        assertEquals(3, t.match(new TWPath("/twevent/theme/list/top")));
        // Wildcard values are kept in path order from the last successful match: "theme" and then
        // "top".
        assertEquals("theme top", t.getWildcardValue(0) + " " + t.getWildcardValue(1));
        // The walk takes the exact "image" branch, lets "list" fill that branch's wildcard and
        // then finds no child for "top". It does not go back to try the "*" branch that pattern 3
        // would match, so the result is -1.
        assertEquals(-1, t.match(new TWPath("/twevent/image/list/top"))); // no backtracking

        TWEnvHelp.initEnv(app);
        int[] heard = new int[2];
        for (int i = 0; i < 2; i++) {
            int k = i;
            // The observers are kept in no variable; the test expects them to hear changes anyway,
            // so constructing them must be enough to make them listen.
            new UriChangeObserver(i == 0 ? ThemeNetworkSource.NOTIFY_URI : WallpaperNetworkSource.NOTIFY_URI) {
                public void onChange(boolean self) {
                    heard[k]++;
                }
            };
        }
        TWPathQueue q = TWEnvHelp.getSerenityManager();
        String delays = "";
        // Each round adds the same new path twice. The recorded delay stays at 10 s for nine
        // rounds and then goes 20, 40, 60, and the theme observer must hear 12 changes: one per
        // round, not one per add.
        for (int i = 1; i <= 12; i++) {
            q.addThemePath(new TWPath("/t/" + i));
            q.addThemePath(new TWPath("/t/" + i));
            delays += q.getThemeDelay() / 1000 + " ";
        }
        assertEquals("10 10 10 10 10 10 10 10 10 20 40 60 ", delays);
        q.addWallpaperPath(new TWPath("/w"));
        q.addListPath(new TWPath("/w"));
        shadowOf(Looper.getMainLooper()).idle();
        // The wallpaper observer must hear 2 changes: one from addWallpaperPath and one from
        // addListPath.
        assertArrayEquals(new int[]{12, 2}, heard);
    }
}
