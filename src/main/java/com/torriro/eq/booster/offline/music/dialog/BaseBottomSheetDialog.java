/*
 * Base for bottom-sheet dialogs. onCreate inflates the subclass layout from getLayoutRes.
 * setContentView then strips the title, sizes the window to the full screen width, centres it and
 * clears its background. It ends by calling setupViews, so subclasses can bind views that now
 * exist.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.torriro.eq.booster.offline.music.util.ScreenUtil;

public abstract class BaseBottomSheetDialog extends BottomSheetDialog {
    /**
     * Subclasses may keep a result listener here; dismiss drops it.
     */
    protected ResultCallback callback = null;

    public BaseBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
    }

    /**
     * Layout resource the subclass shows; onCreate reads it once.
     */
    abstract int getLayoutRes();

    @Override
    public void setContentView(int layoutResID) {
        // The no-title feature has to be requested before the content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(layoutResID);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The dialog spans the full screen width.
        layoutParams.width = ScreenUtil.getScreenWidth(getContext());
        layoutParams.gravity = Gravity.CENTER;
        getWindow().setAttributes(layoutParams);
        // Only the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Runs last, so lookups in setupViews find the inflated views.
        setupViews();
    }

    @Override
    public void dismiss() {
        this.callback = null;
        super.dismiss();
    }

    abstract void setupViews();
}
