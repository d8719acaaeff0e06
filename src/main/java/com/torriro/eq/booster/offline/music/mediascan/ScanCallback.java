/*
 * Lets a caller veto a music scan and follow its progress.
 */
package com.torriro.eq.booster.offline.music.mediascan;

public interface ScanCallback {
    boolean canStart();

    void onFileScanned(String path, int count);

    void onFinish();

    void onStart();
}
