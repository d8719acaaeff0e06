/*
 * Common base for the app's activities: it passes lifecycle events and activity results on to
 * AdManager, and it offers a back handler and a short toast helper. AdManager.init runs in
 * onCreate, before any of the later lifecycle calls reach AdManager, and subclasses supply
 * initContent.
 */
package com.torriro.eq.booster.offline.music.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.android.client.AdManager;
import com.torriro.eq.booster.offline.music.util.AppUtil;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Takes a View so it can be bound as a layout onClick handler; all it does is close the
     * activity.
     */
    public void onButtonBack(View v) {
        this.finish();
    }

    protected abstract void initContent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.init(BaseActivity.this,new AdManager.Config());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A full-screen ad is requested each time the activity becomes visible, as long as
        // AppUtil enables it.
        if (AppUtil.isFullAdEnabled()){
            AdManager.showAd("full_ad");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManager.onResume(BaseActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdManager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdManager.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // AdManager sees the result before the superclass handles it.
        AdManager.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
