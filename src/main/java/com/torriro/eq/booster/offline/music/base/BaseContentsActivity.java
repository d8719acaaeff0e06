/*
 * Base for activities that show a list of songs. Subclasses set recyclerView and, if they want
 * one, loadingLayout, then implement loadData and reload and pass the songs they load to
 * showMusics. The adapter's click handlers drive PlayerController, the song-list database and
 * MediaScanner, and each of them reads musicList. Any request kept in disposable is disposed in
 * onDestroy, so its result is not delivered after the activity is destroyed.
 */
package com.torriro.eq.booster.offline.music.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickWithViewListener;
import com.torriro.eq.booster.offline.music.adapter.MusicAdapter;
import com.torriro.eq.booster.offline.music.bean.Music;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;
import com.torriro.eq.booster.offline.music.dialog.InputDialog;
import com.torriro.eq.booster.offline.music.dialog.ResultCallback;
import com.torriro.eq.booster.offline.music.dialog.SonglistSelectDialog;
import com.torriro.eq.booster.offline.music.player.PlayerController;
import com.torriro.eq.booster.offline.music.util.AppUtil;
import com.torriro.eq.booster.offline.music.mediascan.MediaScanner;
import com.torriro.eq.booster.offline.music.util.menu.MusicMenu;
import com.torriro.eq.booster.offline.music.util.observer.SonglistObserver;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseContentsActivity extends BaseActivity {
    /**
     * Null until the first showMusics call. Whether it is null decides if showMusics builds a new
     * adapter or only updates the existing one.
     */
    protected BaseListAdapter adapter;
    /**
     * Holds a subclass's running request; disposeRequest disposes it and clears it.
     */
    protected Disposable disposable;
    protected FrameLayout loadingLayout;
    protected RecyclerView recyclerView;
    /**
     * The list currently shown. The click handlers read it at click time, so it must stay in step
     * with the adapter's items.
     */
    protected ArrayList<Music> musicList;

    public BaseContentsActivity() {
        this.adapter = null;
        this.disposable = null;
    }

    @Override
    protected void onDestroy() {
        // The pending request is cancelled before the superclass tears the activity down.
        this.disposeRequest();
        super.onDestroy();
    }

    protected void setLoading(final boolean loading) {
        if (this.loadingLayout != null) {
            // Does nothing if no loading layout was set.
            this.loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    protected void disposeRequest() {
        // A null or already disposed request is skipped. After a dispose the field is nulled, so a
        // second call does nothing.
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    /**
     * The first call builds the adapter and binds it to recyclerView, which must be set by then.
     * Its click handlers act on musicList, the list shown. Later calls only replace the adapter
     * items.
     */
    protected void showMusics(final ArrayList<Music> musics) {
        this.musicList = musics;
        if (this.adapter == null) {
            this.adapter = new MusicAdapter(musics);
            this.adapter.setListener(new ItemClickWithViewListener<Music>() {
                @Override
                public void onItemClickWithView(final Music music, final int position, final View view) {
                    // The menu is built from the clicked row's context and shown anchored to that
                    // row's view.
                    new MusicMenu().init(view.getContext()).setListener(new MusicMenu.SongActionListener() {
                        @Override
                        public void onAddToQueue() {
                            PlayerController.getInstance().addToQueue(music);
                        }

                        @Override
                        public void onAddToSonglist() {
                            // Picking an existing song list adds the song to it. Cancelling the
                            // picker opens a name prompt for a new list instead.
                            new SonglistSelectDialog(BaseContentsActivity.this).setCallback(new ResultCallback<Songlist>() {
                                @Override
                                public void onCancel() {
                                    new InputDialog(BaseContentsActivity.this).setCallback(new ResultCallback<String>() {
                                        @Override
                                        public void onCancel() {
                                        }

                                        @Override
                                        public void onResult(final String s) {
                                            // A null or empty name shows the same toast and
                                            // creates nothing. Any other name, even one made only
                                            // of spaces, inserts a list with an id from
                                            // AppUtil.generateId; only the list is created, and
                                            // this song is not added to it.
                                            if (s == null) {
                                                BaseContentsActivity.this.showToast(R.string.playlist_not_null);
                                            }
                                            else if (s.length() == 0) {
                                                BaseContentsActivity.this.showToast(R.string.playlist_not_null);
                                            }
                                            else {
                                                DatabaseManager.getInstance().insertSonglist(App.getInstance(), AppUtil.generateId(), s);
                                                SonglistObserver.getInstance().notifyChanged();
                                            }
                                        }
                                    }).show();
                                }

                                @Override
                                public void onResult(final Songlist songlist) {
                                    // The song is stored under the picked list's id, and observers
                                    // are notified only after that call returns.
                                    DatabaseManager.getInstance().addMusicToSonglist(App.getInstance(), songlist.id, music);
                                    SonglistObserver.getInstance().notifyChanged();
                                }
                            }).show();
                        }

                        @Override
                        public void onDelete() {
                            try {
                                // Deletes the file, then removes the row at position, then
                                // rescans the path. A file that is still there keeps its row.
                                // Any exception skips the remaining steps and is only printed.
                                new File(music.url).delete();
                                if (new File(music.url).exists()) {
                                    return;
                                }
                                BaseContentsActivity.this.musicList.remove(music);
                                // position is the row index captured when the menu was opened.
                                // Only that row is announced as removed, rather than the whole
                                // list being rebound.
                                BaseContentsActivity.this.adapter.notifyItemRemoved(position);
                                MediaScanner.getInstance().scanFiles(App.getInstance(), new String[] { music.url }, null, null);
                            }
                            catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        @Override
                        public void onPlay() {
                            // The whole shown list becomes the playlist, and playback starts at
                            // position.
                            PlayerController.getInstance().setPlaylist(BaseContentsActivity.this.musicList);
                            PlayerController.getInstance().play(position);
                        }

                        @Override
                        public void onPlayNext() {
                            // Unlike onPlay, the current playlist is not replaced; only this one
                            // song is handed to the controller.
                            PlayerController.getInstance().playNext(music);
                        }

                        @Override
                        public void onShare() {

                            AppUtil.shareMusic( App.getInstance(),music);
                        }
                    }).show(view);
                }

                @Override
                public void onItemClick(final Music music, final int position) {
                    // A plain tap does the same as the menu's play entry. For example, tapping the
                    // third row sets musicList as the playlist and plays index 2.
                    PlayerController.getInstance().setPlaylist(BaseContentsActivity.this.musicList);
                    PlayerController.getInstance().play(position);
                }
            });
            // The layout manager and adapter are attached only once; later calls take the setItems
            // path below.
            final LinearLayoutManager layout = new LinearLayoutManager(this);
            this.recyclerView.setLayoutManager(layout);
            this.recyclerView.setAdapter(this.adapter);
            return;
        }
        // The adapter is kept and only its items change; musicList already points at the new list.
        this.adapter.setItems(musics);
    }

    /**
     * The meaning of key is left to each subclass.
     */
    protected abstract void loadData(final String key);

    protected abstract void reload();
}
