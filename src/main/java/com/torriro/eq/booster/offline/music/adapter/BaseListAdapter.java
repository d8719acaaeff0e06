/*
 * Holds the item list and click listener that the list adapters share, and reports the list size
 * as the row count.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected ArrayList<T> items = null;
    protected ItemClickListener listener = null;

    public BaseListAdapter(ArrayList<T> items) {
        // The list is kept by reference, so release later empties the caller's list too.
        this.items = items;
    }

    public void setItems(ArrayList<T> items){
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void release(){
        listener = null;
        if(items!=null){
            items.clear();
        }

        items = null;
    }

    @Override
    public int getItemCount() {
        // A released or null list gives zero rows.
        return items==null ? 0 : items.size();
    }
}
