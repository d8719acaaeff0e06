/*
 * Base for centred pop-up dialogs. onCreate inflates getLayoutRes, and setContentView drops the
 * title, sets the width, clears the window background and then calls setupViews. Callers attach a
 * ResultCallback, which dismiss clears.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torriro.eq.booster.offline.music.util.ScreenUtil;

public abstract class BaseDialog extends Dialog {
    protected ResultCallback callback = null;

    public BaseDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
    }

    abstract int getLayoutRes();

    @Override
    public void setContentView(int layoutResID) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Width is 80 percent of the screen, truncated: a 1080-pixel screen gives 864.
        layoutParams.width = (int) (((float) ScreenUtil.getScreenWidth(getContext())) * 0.8f);
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setupViews();
    }

    /**
     * Returns this so the setup can chain, as in setCallback(...).show().
     */
    public BaseDialog setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void dismiss() {
        this.callback = null;
        super.dismiss();
    }

    /**
     * Hook called from setContentView after the layout is inflated and the window is configured.
     */
    abstract void setupViews();
}
