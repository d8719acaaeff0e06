/*
 * Binds rows exactly like SonglistAdapter, then hides the overflow button on every row, including
 * rows the parent made visible, so only whole-row clicks remain.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torriro.eq.booster.offline.music.bean.Songlist;

import java.util.ArrayList;

public final class PlainSonglistAdapter extends SonglistAdapter {

    public PlainSonglistAdapter(ArrayList<Songlist> items) {
        super(items);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ((SonglistHolder) holder).overflowButton.setVisibility(View.GONE);
    }
}
