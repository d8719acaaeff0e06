/*
 * Builds one shared instance lazily on the first getCache call and hands the same one to later
 * callers. Its builder is given the context, 300 × 1024 × 1024 = 314,572,800, and a
 * freeOnLineMusic/cache/ folder on external storage.
 */
package com.torriro.eq.booster.offline.music.player.audio;

import android.content.Context;
import android.os.Environment;

import com.a.a.f;

import java.io.File;

public final class CacheProvider {
    private static f cache = null;

    public static f getCache(Context context) {
        if (cache == null) {
            cache = createCache(context);
        }
        return cache;
    }

    private static f createCache(Context context) {
        return new f.a(context)
                .a(300L * 1024 * 1024)
                .a(new File(Environment.getExternalStorageDirectory(),
                        "freeOnLineMusic/cache/"))
                .a();
    }
}
