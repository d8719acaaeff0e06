/*
 * Receives the tapped row's item and its adapter position.
 */
package com.torriro.eq.booster.offline.music.adapter;

public interface ItemClickListener<T> {
    public void onItemClick(T item, int position);
}
