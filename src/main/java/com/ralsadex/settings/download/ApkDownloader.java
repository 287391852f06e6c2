/*
 * Downloads the update APK on a background thread, hashes it while writing, and passes a file
 * whose MD5 matches the one given through setMd5 to the system installer on the main thread.
 * setMd5 must be called before download: a null md5 never matches, so the file is deleted and
 * nothing installs. Only the application context is kept, so the worker thread does not hold the
 * activity.
 */
package com.ralsadex.settings.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.ralsadex.settings.AppUtils;
import com.ralsadex.settings.LauncherSettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update APK on a worker thread, checks its MD5 and then opens the installer.
 */
public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    /**
     * Fixed name, so each download overwrites the previous file.
     */
    private static final String APK_NAME = "update.apk";

    private final Context context;
    private String md5;

    public ApkDownloader(LauncherSettingActivity activity) {
        context = activity.getApplicationContext();
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void download(final Uri uri) {
        // Network and file work run on this thread; when fetch returns null nothing is reported
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File apk = fetch(uri);
                if (apk != null) {
                    // Posting to the main looper runs install on the UI thread only after the file
                    // is complete and verified.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                }
            }
        }, TAG).start();
    }

    /** Returns the downloaded file, or null when the download fails or its MD5 does not match. */
    private File fetch(Uri uri) {
        // App-specific external storage needs no storage permission on recent versions; when
        // external storage is unavailable the call returns null and internal storage is used.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result of mkdirs is ignored; an unusable directory shows up as an IOException from
        // FileOutputStream.
        dir.mkdirs();
        File apk = new File(dir, APK_NAME);
        Request request = new Request.Builder().url(uri.toString()).build();
        // try-with-resources closes the response on the early returns as well.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.w(TAG, "download failed: HTTP " + response.code());
                return null;
            }
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Hashing each chunk as it is written avoids reading the file a second time.
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    digest.update(buffer, 0, n);
                    out.write(buffer, 0, n);
                }
            }
            // Signum 1 makes BigInteger treat the digest as unsigned, and %032x pads leading
            // zeros, e.g. a digest starting with byte 0x0a gives "0a..." rather than "a...".
            String actual = String.format("%032x", new BigInteger(1, digest.digest()));
            // Compared ignoring case, so an upper-case hash from the server still matches.
            if (!actual.equalsIgnoreCase(md5)) {
                Log.w(TAG, "md5 mismatch: " + actual + " != " + md5);
                apk.delete();
                return null;
            }
            return apk;
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Removes a partly written file so a truncated APK is not left behind.
            apk.delete();
            return null;
        }
    }

    private void install(File apk) {
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk)
                : Uri.fromFile(apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Lets the installer read the content URI this app owns.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The application context is not an Activity, so startActivitySafely adds NEW_TASK.
        AppUtils.startActivitySafely(context, intent);
    }
}
