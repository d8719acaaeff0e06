/*
 * Dialog that lets the user pick a song list. setupViews starts an RxJava query of the song lists
 * on the io scheduler and shows the result on the main thread in a PlainSonglistAdapter. Tapping a
 * row hands that Songlist to the inherited callback's onResult and closes the dialog, while the
 * layoutCreate row reports onCancel instead. dismiss disposes the pending query and detaches and
 * releases the adapter, so a late result cannot reach the list after the dialog closes.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.adapter.BaseListAdapter;
import com.torriro.eq.booster.offline.music.adapter.ItemClickListener;
import com.torriro.eq.booster.offline.music.adapter.PlainSonglistAdapter;
import com.torriro.eq.booster.offline.music.base.App;
import com.torriro.eq.booster.offline.music.bean.Songlist;
import com.torriro.eq.booster.offline.music.db.DatabaseManager;

import io.reactivex.Observable;

import java.util.ArrayList;

public class SonglistSelectDialog extends BaseDialog {
    private RecyclerView recyclerView;
    /**
     * Set by loadSonglists; disposed and nulled in dismiss.
     */
    private io.reactivex.disposables.Disposable subscription = null;
    /**
     * Null until the first result arrives and again after dismiss; showSonglists creates an
     * adapter only when this is null and otherwise calls setItems.
     */
    private BaseListAdapter adapter = null;

    public SonglistSelectDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutRes() {
        return R.layout.songlist_select_dialog;
    }

    @Override
    void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        findViewById(R.id.layoutCreate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the create row goes through onCancel, not onResult, so the caller
                // receives no Songlist.
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });
        loadSonglists();
    }

    @Override
    public void dismiss() {
        if (subscription != null) {
            // Disposing keeps a query result that is still pending from being delivered to
            // showSonglists once the dialog is gone.
            if (!subscription.isDisposed()) {
                subscription.dispose();
            }
            subscription = null;
        }
        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        if (adapter != null) {
            adapter.release();
        }
        adapter = null;
        super.dismiss();
    }

    private void loadSonglists() {
        // Query the song lists in the background and show them on the main thread
        subscription = Observable
                .just("songlist")
                .map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object s) throws Exception {
                        // Runs on an io thread because of subscribeOn; in RxJava 2 a null return
                        // here becomes a NullPointerException sent to the error consumer.
                        return DatabaseManager.getInstance().querySonglists(App.getInstance());
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object songlists) throws Exception {
                        try {
                            showSonglists((ArrayList<Songlist>) songlists);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }, new io.reactivex.functions.Consumer() {
                    @Override
                    public void accept(Object throwable) throws Exception {}
                });
    }

    private void showSonglists(ArrayList<Songlist> musicLists) throws NullPointerException {
        if (adapter == null) {
            adapter = new PlainSonglistAdapter(musicLists);
            adapter.setListener(new ItemClickListener<Songlist>() {
                @Override
                public void onItemClick(Songlist data, int position) {
                    if (callback != null) {
                        callback.onResult(data);
                    }
                    dismiss();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.setItems(musicLists);
        }
    }
}
