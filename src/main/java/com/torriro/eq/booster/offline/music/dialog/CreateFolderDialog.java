/*
 * Dialog that lists saved songlists and files the currently playing song into the one tapped.
 * Songlists are read from DatabaseManager on an RxJava io thread and handed to showSonglists on
 * the main thread; the subscription is kept so dismiss can dispose it. The positive button opens a
 * name prompt that inserts a new songlist, and the item menu renames or deletes one. Each insert
 * or add notifies SonglistObserver of the change.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.CreateFolderAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.util.menu.SonglistMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;

import io.reactivex.Observable;

import java.util.ArrayList;

public final class CreateFolderDialog extends BaseDialog {
    /**
     * Built on the first showSonglists call; rename and delete update it in place.
     */
    private BaseListAdapter adapter = null;
    /**
     * Song that a tapped songlist receives; setupViews captures it from the player, and it may be
     * null.
     */
    private Music music = null;
    /**
     * Handle of the songlist query, disposed in dismiss.
     */
    private io.reactivex.disposables.Disposable subscription = null;
    private RecyclerView recyclerView;

    class NegativeClickListener implements View.OnClickListener {
        NegativeClickListener() {
        }

        @Override
        public void onClick(View view) {
            CreateFolderDialog.this.dismiss();
        }
    }

    class PositiveClickListener implements View.OnClickListener {
        PositiveClickListener() {
        }

        @Override
        public void onClick(View view) {
            // The prompt is shown and this dialog is dismissed at once, so the new songlist is
            // stored and announced but not listed here.
            new InputDialog(CreateFolderDialog.this.getContext()).setCallback(new ResultCallback<String>() {
                @Override
                public void onResult(String value) {
                    // Null and empty names are both refused with the same toast. Any other text,
                    // even blanks only, becomes a songlist with a fresh id.
                    if (value == null) {
                        Toast.makeText(CreateFolderDialog.this.getContext(), R.string.playlist_not_null, Toast.LENGTH_SHORT).show();
                    } else if (value.length() == 0) {
                        Toast.makeText(CreateFolderDialog.this.getContext(), R.string.playlist_not_null, Toast.LENGTH_SHORT).show();
                    } else {
                        DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtil.generateId(), value);
                        SonglistObserver.getInstance().notifyChanged();
                    }
                }

                @Override
                public void onCancel() {
                }
            }).show();
            CreateFolderDialog.this.dismiss();
        }
    }

    class SonglistItemListener implements ItemClickWithViewListener<Songlist> {
        /**
         * The list passed to the adapter when it was created; delete removes entries from it.
         */
        private final ArrayList<Songlist> songlists;

        SonglistItemListener(ArrayList<Songlist> songlists) {
            this.songlists = songlists;
        }

        @Override
        public void onItemClick(Songlist songlist, int position) {
            DatabaseManager.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, CreateFolderDialog.this.music);
            SonglistObserver.getInstance().notifyChanged();
            CreateFolderDialog.this.dismiss();
        }

        @Override
        public void onItemClickWithView(Songlist songlist, int position, View anchor) {
            // Menu anchored at the tapped view; its actions work on the songlist and position
            // captured from this call.
            new SonglistMenu().init(anchor.getContext()).setListener(new SonglistMenu.SonglistActionListener() {
                @Override
                public void onRename() {
                    new RenameDialog(CreateFolderDialog.this.getContext()).setCallback(new ResultCallback<String>() {
                        @Override
                        public void onResult(String value) {
                            // Null or empty names are ignored without a message. Otherwise the
                            // database title and the in-memory item both change, and only that row
                            // redraws.
                            if (value == null) {
                            } else if (value.length() == 0) {
                            } else {
                                DatabaseManager.getInstance().updateSonglistTitle(App.getInstance(), songlist.id, value);
                                songlist.title = value;
                                CreateFolderDialog.this.adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    }).show();
                }

                @Override
                public void onDelete() {
                    // If the database delete throws, the list and adapter stay as they were and
                    // the error is only printed.
                    try {
                        DatabaseManager.getInstance().deleteSonglist(App.getInstance(), songlist.id);
                        songlists.remove(songlist);
                        CreateFolderDialog.this.adapter.notifyItemRemoved(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).show(anchor);
        }
    }

    class SonglistQuery implements io.reactivex.functions.Function {
        SonglistQuery() {
        }

        @Override
        public Object apply(Object value) throws Exception {
            // The emitted string is ignored; it only triggers one database read.
            return querySonglists((String) value);
        }

        public ArrayList<Songlist> querySonglists(String parameter) throws Exception {
            return DatabaseManager.getInstance().querySonglists(App.getInstance());
        }
    }

    class SonglistConsumer implements io.reactivex.functions.Consumer {
        SonglistConsumer() {
        }

        @Override
        public void accept(Object songlists) throws Exception {
            // Runs on the main thread because loadSonglists observes on it.
            handleSonglists((ArrayList) songlists);
        }

        public void handleSonglists(ArrayList<Songlist> songlists) throws Exception {
            try {
                // A NullPointerException from showSonglists is printed here, so it does not reach
                // ErrorConsumer.
                CreateFolderDialog.this.showSonglists(songlists);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    class ErrorConsumer implements io.reactivex.functions.Consumer {
        ErrorConsumer() {
        }

        @Override
        public void accept(Object throwable) throws Exception {
            handleError((Throwable) throwable);
        }

        /**
         * Errors leave the list as it was and say so.
         */
        public void handleError(Throwable parameter) throws Exception {
            Toast.makeText(CreateFolderDialog.this.getContext(), R.string.songlists_not_loaded, Toast.LENGTH_SHORT).show();
        }
    }

    public CreateFolderDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    void setupViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The current song is read once, when the views are set up.
        this.music = PlayerController.getInstance().getCurrentMusic();
        if (this.music != null) {
            isMusicInSonglist();
        }
        findViewById(R.id.negative).setOnClickListener(new NegativeClickListener());
        findViewById(R.id.positive).setOnClickListener(new PositiveClickListener());
        loadSonglists();
    }

    @Override
    public void dismiss() {
        // A songlist query still running is dropped with the dialog.
        if (this.subscription != null) {
            this.subscription.dispose();
        }
        // BaseDialog.dismiss then clears the callback.
        super.dismiss();
    }

    private boolean isMusicInSonglist() {
        return DatabaseManager.getInstance().containsMusic(App.getInstance(), "0x0x0x0x0x0x0x0x", this.music.id);
    }

    void loadSonglists() {
        // Observable.just emits one item. map runs the query on the io scheduler, and the results
        // arrive on the main thread, at SonglistConsumer on success or ErrorConsumer on failure.
        // The Disposable is stored so dismiss can stop delivery to a closed dialog.
        this.subscription = Observable.just("songlist").map(new SonglistQuery()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SonglistConsumer(), new ErrorConsumer());
    }

    private void showSonglists(ArrayList<Songlist> songlists) throws NullPointerException {
        // The first result builds the adapter, its item listener and a vertical
        // LinearLayoutManager; later results only swap the adapter's items.
        if (this.adapter == null) {
            this.adapter = new CreateFolderAdapter(songlists);
            this.adapter.setListener(new SonglistItemListener(songlists));
            LinearLayoutManager lm = new LinearLayoutManager(getContext());
            this.recyclerView.setLayoutManager(lm);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        this.adapter.setItems(songlists);
    }

    @Override
    int getLayoutRes() {
        return R.layout.layout_createfolder;
    }
}
