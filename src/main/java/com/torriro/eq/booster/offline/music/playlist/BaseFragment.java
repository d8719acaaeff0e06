/*
 * Base for the list tabs. It inflates a shared layout holding a RecyclerView, a loading overlay
 * and a floating button, and hands these to subclasses. Each subclass implements loadData and
 * keeps its Rx subscription in disposable. onDestroyView disposes that subscription, so no results
 * arrive once the view is gone.
 */
package com.torriro.eq.booster.offline.music.playlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.torriro.eq.booster.offline.music.R;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
    protected Disposable disposable;
    protected ImageView floatButton;
    protected FrameLayout loadingLayout;
    protected View rootView;
    protected RecyclerView recyclerView;

    public BaseFragment() {
        this.disposable = null;
    }

    /**
     * Package-private, so only classes in this package can implement or call it.
     */
    abstract void loadData();

    @Override
    @Nullable
    public View onCreateView(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, @Nullable final Bundle bundle) {
        // Inflated without attaching; the fragment framework adds the returned root to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.fragment_common, viewGroup, false);
        this.recyclerView = (RecyclerView)this.rootView.findViewById(R.id.recyclerView);
        this.loadingLayout = (FrameLayout)this.rootView.findViewById(R.id.loadingLayout);
        this.floatButton = (ImageView)this.rootView.findViewById(R.id.floatBtn);
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        this.disposeRequest();
        super.onDestroyView();
    }

    protected void setLoading(final boolean loading) {
        // loadingLayout is null before onCreateView has run, and in that case nothing happens.
        if (this.loadingLayout != null) {
            this.loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    protected void disposeRequest() {
        if (this.disposable != null && !this.disposable.isDisposed()) {
            this.disposable.dispose();
            this.disposable = null;
        }
    }

    protected void showToast(final int resId) {
        Toast.makeText(this.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
