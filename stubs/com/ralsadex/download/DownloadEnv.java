// Stand-in for the maker's download library: its set-up keeps the directory downloads go to.
package com.ralsadex.download;

import android.content.Context;

import java.io.File;

public class DownloadEnv {

    private static File sDownloadDir;

    /** Creates the download directory under the app's files directory. */
    public static void init(Context context) {
        sDownloadDir = new File(context.getFilesDir(), "download");
        sDownloadDir.mkdirs();
    }
}
