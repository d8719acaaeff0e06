/*
 * Shows albums from the list held by BaseListAdapter as rows with name, author and a round cover.
 * onCreateViewHolder inflates a row, and its holder caches the row's views. onBindViewHolder fills
 * those views from the album at that position and sends a row tap to the listener set on the base
 * class.
 */
package com.torriro.eq.booster.offline.music.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.bean.Album;
import com.torriro.eq.booster.offline.music.util.ImageLoader;

import java.util.ArrayList;

public final class AlbumAdapter extends BaseListAdapter<Album> {
    public AlbumAdapter(ArrayList<Album> items) {
        super(items);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item_album,
                parent, false);

        RecyclerView.ViewHolder viewHolder = new AlbumViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates AlbumViewHolder.
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        final Album album = items.get(position);
        viewHolder.titleText.setText(album.name);
        viewHolder.subtitleText.setText(album.author);
        // The cover goes through loadCircleImage with album.pic and ic_cover_album.
        // ic_cover_album_background is then set as the view's background, which draws behind the
        // image.
        ImageLoader.loadCircleImage(viewHolder.coverImage.getContext(), viewHolder.coverImage, album.pic, R.mipmap.ic_cover_album);
        viewHolder.coverImage.setBackgroundResource(R.mipmap.ic_cover_album_background);
        // Album rows never use the overflow button, so every bind hides it.
        viewHolder.overflowButton.setVisibility(View.GONE);

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // The position passed is the one captured at this bind, not one re-read at tap
                    // time.
                    listener.onItemClick(album, position);
                }
            }
        });
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public ImageView overflowButton;
        public TextView  titleText;
        public TextView subtitleText;

        /**
         * Each child is looked up once here, so binds need no findViewById calls.
         */
        public AlbumViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }
}
