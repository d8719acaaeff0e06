/*
 * Background task that walks external storage and hands non-empty files with a music extension to
 * MediaScanner, one file per request. The walk recurses through MusicFileFilter.accept, which
 * scans subdirectories and files as a side effect of File.list, and it stops descending once the
 * task is cancelled. A ScanCallback can refuse the start and receives each path with a running
 * count. It gets onFinish whether the walk completes or is cancelled.
 */
package com.torriro.eq.booster.offline.music.mediascan;

import android.os.AsyncTask;
import android.os.Environment;

import com.torriro.eq.booster.offline.music.base.App;

import java.io.File;
import java.io.FilenameFilter;

public final class MusicScanTask extends AsyncTask {
    private ScanCallback listener;
    /**
     * Running total of files sent to the scanner; the first one reports 1.
     */
    private int scannedCount;

    // Walks a directory recursively; always returns false since the listing itself is not needed.
    class MusicFileFilter implements FilenameFilter {
        MusicFileFilter() {
        }

        @Override
        public boolean accept(File dir, String fileName) {
            if (MusicScanTask.this.isCancelled()) {
                return false;
            }
            // Names starting with a dot, and folders or files named android in any case, are
            // skipped along with their contents.
            if (fileName.startsWith(".") || fileName.toLowerCase().equals("android") || fileName.toLowerCase().equals(".nomedia")) {
                return false;
            }
            File f = new File(dir.getAbsolutePath(), fileName);
            if (f.isDirectory()) {
                MusicScanTask.this.scanDirectory(f);
            } else if (MusicScanTask.this.isMusicFile(f.getAbsolutePath()) && f.length() > 0) {
                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{f.getAbsolutePath()}, null, null);
                MusicScanTask.this.scannedCount = MusicScanTask.this.scannedCount + 1;
                if (MusicScanTask.this.listener != null) {
                    // Called on the background thread, from inside the walk.
                    MusicScanTask.this.listener.onFileScanned(f.getAbsolutePath(), MusicScanTask.this.scannedCount);
                }
            }
            return false;
        }
    }

    public MusicScanTask(ScanCallback listener) {
        this.listener = null;
        this.scannedCount = 0;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Without a listener the scan just runs. A refused start cancels the walk, and onCancelled
        // reports onFinish without onStart.
        if (this.listener == null || this.listener.canStart()) {
            if (this.listener != null) {
                this.listener.onStart();
            }
            return;
        }
        cancel(false);
    }

    /**
     * Runs on the background thread; failures are printed and the task still ends normally.
     */
    protected Void scanStorage(Void... params) {
        try {
            scanDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void finishScan(Void aVoid) {
        // Runs on the main thread after a walk that was not cancelled.
        super.onPostExecute(aVoid);
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    @Override
    protected void onCancelled() {
        // Takes the place of onPostExecute for cancelled tasks, so onFinish is reported once
        // either way.
        super.onCancelled();
        if (this.listener != null) {
            this.listener.onFinish();
        }
    }

    private void scanDirectory(File directory) {
        if (directory.isDirectory()) {
            directory.list(new MusicFileFilter());
        } else if (!isCancelled() && isMusicFile(directory.getAbsolutePath()) && directory.length() > 0) {
            MediaScanner.getInstance().scanFiles(App.getInstance(), new String[]{directory.getAbsolutePath()}, null, null);
            this.scannedCount++;
            if (this.listener != null) {
                this.listener.onFileScanned(directory.getAbsolutePath(), this.scannedCount);
            }
        }
    }

    private boolean isMusicFile(String filePath) {
        try {
            String s = filePath.toLowerCase();
            // Case-insensitive: Song.MP3 matches .mp3.
            if (s.endsWith(".mp3") || s.endsWith(".wav") || s.endsWith(".ogg") || s.endsWith(".aac") || s.endsWith(".ape") || s.endsWith(".flac") || s.endsWith(".m4a")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw-typed AsyncTask entry points forward to scanStorage and finishScan.
        return scanStorage((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        finishScan((Void) result);
    }
}
