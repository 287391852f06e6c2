// Stand-in for gallery3d's ThreadPool: only the job context a running job polls.
package com.android.gallery3d.util;

public class ThreadPool {
    public interface JobContext {
        boolean isCancelled();
    }
}
