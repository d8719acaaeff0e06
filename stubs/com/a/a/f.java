// Stand-in for com.a.a.f, the video cache proxy (an HTTP proxy that caches streamed media) that
// CacheProvider builds and AudioPlayer asks for playable urls. The library is not served here:
// this stand-in caches nothing and hands back the url it is given.
package com.a.a;

import android.content.Context;

import java.io.File;

/**
 * Cache proxy: a(url) gives the url to play.
 */
public final class f {
    private final long maxSize;
    private final File cacheDir;

    private f(long maxSize, File cacheDir) {
        this.maxSize = maxSize;
        this.cacheDir = cacheDir;
    }

    /**
     * Returns the url to play for the given remote url: the url itself, as nothing is cached.
     */
    public String a(String url) {
        return url;
    }

    /**
     * Builder: a(long) sets the cache size in bytes, a(File) the cache folder, a() builds.
     */
    public static final class a {
        private final Context context;
        private long maxSize;
        private File cacheDir;

        public a(Context context) {
            this.context = context;
        }

        public a a(long maxSize) {
            this.maxSize = maxSize;
            return this;
        }

        public a a(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public f a() {
            return new f(maxSize, cacheDir);
        }
    }
}
