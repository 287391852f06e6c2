/*
 * Downloads one URL into a file named by the hash of the URL, resuming from the file's current
 * length with a Range header. It then decodes the file into a Bitmap and deletes the file.
 * loadBitmap is the entry point: it checks connectivity, runs the call, and hands the response to
 * saveAndDecode with the write offset. cancelLoad aborts the call, either from outside or from the
 * copy loop when the job is cancelled. loadBitmap needs the client, so it must come before
 * release.
 */
package com.ralsadex.tw.tw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.gallery3d.util.ThreadPool;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;
import com.ralsadex.hawk.util.FileUtils;
import com.ralsadex.hawk.util.HashUtils;
import com.ralsadex.tw.core.base.NetworkConnectivityManager;
import com.ralsadex.tw.core.base.TWEnvHelp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 本地缓存下载
 * 断点续传
 */

public class NetBitmapCacheLoader {
    /**
     * Static, so every loader and clearCache share this folder.
     */
    private static String cacheDir = TWEnvHelp.getSdkDir()+"/NetBitmapCache";
    private OkHttpClient client;
    private File cacheFile;
    private String url;
    private Call call ;

    public NetBitmapCacheLoader(String url, OkHttpClient client) {
        this.url = url;
        // The same URL always maps to the same file, which is what lets a later loader resume an
        // earlier partial download.
        cacheFile = new File(getCacheDir(), HashUtils.hash(url));
        this.client = client;
    }

    private Call createRangeCall(long start){
        // For a 1500-byte partial file this sends "bytes=1500-". With start 0 it sends "bytes=0-",
        // which asks for the whole resource.
        Request request = new Request.Builder().url(url)
                .header("RANGE", "bytes=" + start + "-")
                .build();
        return client.newCall(request);
    }

    public Bitmap loadBitmap(Context context, ThreadPool.JobContext job) {
        if(!NetworkConnectivityManager.isNetworkConnected(context)){
            return null;
        }
        long startTime = System.currentTimeMillis();
        // A file left behind by an interrupted download sets the resume offset to its length.
        long start = cacheFileExists() ? FileUtils.getFileSize(cacheFile) : 0;
        call = createRangeCall(start);
        try {
            Response response = call.execute();
            // A server that ignores the range sends the whole image (200), written from the start;
            // an error status writes nothing and keeps the partial file.
            if (!response.isSuccessful()) {
                response.body().close();
                return null;
            }
            // Example: a 206 reply with start 1500 writes from offset 1500, while a 200 reply
            // writes from offset 0.
            return saveAndDecode(job,response,response.code() == 206 ? start : 0);
        } catch (IOException e) {
            Log.w("NetBitmapCacheLoader", "error",e);
        } finally {
            long endTime = System.currentTimeMillis();
            Log.d("time", "bitmap time = " + (endTime - startTime) + ",mUrl = " + url);
        }
        return null;
    }

    private Bitmap saveAndDecode(ThreadPool.JobContext job,Response response, long start){
        InputStream is = null;
        RandomAccessFile fos = null;
        try {
            byte[] buf = new byte[4096];
            int len = 0;
            is =response.body().byteStream();
            // "rwd" writes each chunk synchronously to storage, so a partial file survives an
            // interruption and can be resumed.
            fos = new RandomAccessFile(cacheFile, "rwd");
            fos.seek(start);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                // Cancellation is checked after each chunk of up to 4096 bytes. cancelLoad aborts
                // the call, the next read then throws IOException, and the partial file is kept.
                if (job.isCancelled()) {
                    cancelLoad();
                }
            }
            // decode the bitmap from the obtained file
            Bitmap bitmap = BitmapFactory.decodeFile(cacheFile
                    .getAbsolutePath());
            // clean the cached file
            deleteCacheFile();
            // decodeFile returns null for data it cannot decode. The file has already been deleted
            // either way.
            return bitmap;
        } catch (IOException e) {
            // Unlike the success path, this keeps the cache file so the next loadBitmap can resume
            // from its length.
            Log.w("NetBitmapCacheLoader", "cancel image load",e);
        } finally {
            Util.closeQuietly(is);
            Util.closeQuietly(fos);
        }
        return null;
    }

    public void cancelLoad() {
        if(call!=null){
            call.cancel();
        }
    }

    private boolean deleteCacheFile() {
        if (cacheFile.exists()) {
            return cacheFile.delete();
        }
        return false;
    }

    private File getCacheDir() {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private boolean cacheFileExists() {
        return cacheFile.exists();
    }


    public void release() {
        client = null;
        call = null;
    }

    public static boolean clearCache() {
        // Removes the whole shared folder, including partial downloads for every URL.
        return FileUtils.deleteFile(new File(cacheDir));
    }
}
