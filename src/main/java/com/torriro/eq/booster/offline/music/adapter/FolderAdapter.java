/*
 * Turns a map from folder path to its songs into rows by copying the map's keys into an array. A
 * row position picks a key, and the key picks the song list. The key array is taken in the
 * constructor and in setFolders, and row order follows the map's key-set iteration order.
 * onCreateViewHolder and onBindViewHolder only delegate to the typed helpers.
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
import com.torriro.eq.booster.offline.music.bean.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

/**
 * Adapter for folders. Each row is one key of the map, a folder path shown by its last name with
 * the number of songs in that folder.
 */
public final class FolderAdapter extends RecyclerView.Adapter {
    private Map<String, ArrayList<Music>> folders = null;
    /**
     * A snapshot of the keys of folders. Bind reads paths from it by position, so it has to be
     * rebuilt whenever folders is replaced.
     */
    private Object[] folderKeys = null;
    /**
     * A raw listener type. A tap hands it the full folder path string, not a Music list.
     */
    protected ItemClickListener listener = null;

    public FolderAdapter(Map<String, ArrayList<Music>> folders) {
        this.folders = folders;
        if(folders != null){
            folderKeys = folders.keySet().toArray();
        }
    }

    public void setFolders(Map<String, ArrayList<Music>> folders){
        this.folders = folders;
        if(folders != null){
            folderKeys = folders.keySet().toArray();
        }
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void release(){
        listener = null;
        if(folders !=null){
            // This clears the map the caller passed in, since the adapter holds it by reference.
            folders.clear();
        }

        folders = null;
        folderKeys = null;
    }

    @NonNull
    public FolderViewHolder createFolderViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.local_common_item,
                parent, false);

        FolderViewHolder viewHolder = new FolderViewHolder(view);

        return viewHolder;
    }

    public void bindFolderViewHolder(@NonNull FolderViewHolder viewHolder, final int position) {
        final String folderName = (String)folderKeys[position];
        // Only the last path element is shown, so a key of /storage/Music/Rock appears as Rock.
        viewHolder.titleText.setText(new File(folderName).getName());
        // The song count is joined directly to the scan_footer text with no format call, so 7
        // songs give 7 followed by that text.
        viewHolder.subtitleText.setText(folders.get(folderName).size() + viewHolder.subtitleText.getContext().getString(R.string.scan_footer));
        viewHolder.coverImage.setImageResource(R.mipmap.ic_cover_folder);
        viewHolder.overflowButton.setVisibility(View.GONE);

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onItemClick(folderName, position);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from createFolderViewHolder, so the cast matches.
        bindFolderViewHolder((FolderViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createFolderViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // The map size equals the key array length when both come from the same map.
        return folders==null ? 0 : folders.size();
    }

    class FolderViewHolder extends RecyclerView.ViewHolder{

        public RelativeLayout rootLayout;
        public ImageView coverImage;
        public ImageView overflowButton;
        public TextView titleText;
        public TextView subtitleText;

        public FolderViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rootView);
            coverImage = (ImageView) itemView.findViewById(R.id.cover);
            overflowButton = (ImageView) itemView.findViewById(R.id.overflow);
            titleText = (TextView) itemView.findViewById(R.id.title);
            subtitleText = (TextView) itemView.findViewById(R.id.subtitle);
        }
    }

}
