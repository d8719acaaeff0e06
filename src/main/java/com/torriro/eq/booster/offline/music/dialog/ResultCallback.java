/*
 * Delivers a dialog's typed result, or notice that it was cancelled.
 */
package com.torriro.eq.booster.offline.music.dialog;

public interface ResultCallback<T> {
    void onCancel();

    void onResult(T t);
}
