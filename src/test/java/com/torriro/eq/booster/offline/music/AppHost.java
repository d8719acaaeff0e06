package com.torriro.eq.booster.offline.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.android.providers.media.MediaStoreProvider;
import com.torriro.eq.booster.offline.music.player.e_player.ERemotePlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of a run under Robolectric, done as Android would and no more: the media store,
 * the scanner that indexes files on storage, the media player's view of the files, the user's
 * "Allow", and the services that the app starts and binds.
 */
public final class AppHost {
    /** Every song the host plays is this long. */
    public static final int SONG_MS = 180_000;

    private static final List<Service> services = new ArrayList<>();

    private AppHost() {
    }

    /** The media store, the media player, and the player service that BridgeService binds. */
    public static void boot() {
        newProcess();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, ERemotePlayerService.class);
        ERemotePlayerService player = Robolectric.buildService(ERemotePlayerService.class, bind).create().get();
        services.add(player);
        // The player runs in the ":player" process: the app reaches its binder through parcels only.
        final IBinder local = player.onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        });
    }

    /**
     * Robolectric keeps static fields from one test to the next: the app's singletons start empty,
     * as in a new process.
     */
    private static void newProcess() {
        for (String name : SINGLETONS) {
            try {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final String[] SINGLETONS = {
            "com.torriro.eq.booster.offline.music.db.DatabaseManager",
            "com.torriro.eq.booster.offline.music.player.PlayerController",
            "com.torriro.eq.booster.offline.music.player.PlayerManager",
            "com.torriro.eq.booster.offline.music.player.notification.MusicNotifier",
            "com.torriro.eq.booster.offline.music.util.MainThreadPoster",
            "com.torriro.eq.booster.offline.music.util.SleepTimer",
            "com.torriro.eq.booster.offline.music.util.observer.SonglistObserver",
            "com.torriro.eq.booster.offline.music.mediascan.MediaScanner",
            "com.torriro.eq.booster.offline.music.util.effect.EqualizerEffect",
            "com.torriro.eq.booster.offline.music.util.effect.BassBoostEffect",
            "com.torriro.eq.booster.offline.music.util.effect.VirtualizerEffect",
            "com.torriro.eq.booster.offline.music.util.effect.PresetReverbEffect",
            // a load whose result was still queued when the last test ended would hold its key forever
            "com.bumptech.glide.Glide",
    };

    /** The folder of music on the external storage. */
    public static File musicDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        return dir;
    }

    /** Writes an mp3 file with an ID3v1 tag into dir and lets the system scanner index it. */
    public static File addSong(File dir, String title, String artist, String album) throws IOException {
        File file = new File(dir, title + ".mp3");
        byte[] tag = new byte[128];
        put(tag, 0, "TAG", 3);
        put(tag, 3, title, 30);
        put(tag, 33, artist, 30);
        put(tag, 63, album, 30);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
            out.write(tag);
        }
        scan(file);
        return file;
    }

    /** What the system's media scanner does for a file that appears on storage. */
    public static void scan(File file) {
        ShadowMediaMetadataRetriever.addMetadata(file.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(SONG_MS));
        RuntimeEnvironment.getApplication().getContentResolver()
                .call(MediaStore.AUTHORITY, "scan_file", file.getAbsolutePath(), null);
    }

    private static void put(byte[] tag, int at, String text, int max) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, tag, at, Math.min(bytes.length, max));
    }

    /**
     * Launches SplashActivity, taps "Allow" on its permission request, waits out the splash and
     * returns the activity it opened, with the services it started running.
     */
    public static LocalMusicActivity start() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        if (request != null) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        return (LocalMusicActivity) open(splash.get());
    }

    /** Builds the activity that the given one started, as Android would, and runs started services. */
    public static Activity open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            runServices();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Creates the services that the app started; the player service first gets its binder
     * registered so that bindService reaches it.
     */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                if (running(type) == null) {
                    services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    public static <T extends Service> T running(Class<T> type) {
        for (Service service : services) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }

    /** Lets background work (the app's io threads) finish and its results reach the main thread. */
    public static void settle() {
        for (int i = 0; i < 30; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
