/*
 * Adds a tap callback that also receives the view that was tapped.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.view.View;

public interface ItemClickWithViewListener<T> extends ItemClickListener<T> {
    void onItemClickWithView(T item, int position, View view);
}
