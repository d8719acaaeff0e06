/*
 * Feeds files to the system media scanner one at a time. Each scanFiles call builds its own
 * ScanClient and connection. Connecting triggers onMediaScannerConnected, which scans the first
 * path. Each onScanCompleted forwards the result to the optional listener and scans the next,
 * until scanNext disconnects.
 */
package com.torriro.eq.booster.offline.music.mediascan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanner {
    private static MediaScanner instance;

    class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        /**
         * Set by scanFiles before connect, so it exists when the callbacks arrive.
         */
        MediaScannerConnection connection;
        int index;
        final String[] paths;
        /**
         * Null, or one MIME type per path at the same index.
         */
        final String[] mimeTypes;
        final MediaScannerConnection.OnScanCompletedListener listener;

        ScanClient(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
            this.index = 0;
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.listener = listener;
        }

        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            if (this.listener != null) {
                this.listener.onScanCompleted(path, uri);
            }
            scanNext();
        }

        // Scans the paths one after another and disconnects after the last one.
        void scanNext() {
            // An empty paths array disconnects on connection without scanning or calling the
            // listener.
            if (this.index >= this.paths.length) {
                this.connection.disconnect();
                return;
            }
            String type = this.mimeTypes != null ? this.mimeTypes[this.index] : null;
            this.connection.scanFile(this.paths[this.index], type);
            this.index++;
        }
    }

    private MediaScanner() {
    }

    public static synchronized MediaScanner getInstance() {
        synchronized (MediaScanner.class) {
            if (instance == null) {
                instance = new MediaScanner();
            }
            return instance;
        }
    }

    public void scanFiles(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
        ScanClient client = new ScanClient(paths, mimeTypes, listener);
        try {
            // Bound to the application context rather than the caller's.
            client.connection = new MediaScannerConnection(context.getApplicationContext(), client);
            client.connection.connect();
        } catch (Exception e) {
            // If creating or connecting fails, the error is printed and nothing is scanned.
            e.printStackTrace();
        }
    }
}
