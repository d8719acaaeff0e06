/*
 * Text view that applies a typeface loaded from the app's assets. The attribute-set constructor
 * stores a fontName attribute but applies a fixed asset font file, while setTypeface(String) loads
 * and applies a named asset font and records its name.
 */
package com.torriro.eq.booster.offline.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torriro.eq.booster.offline.music.R;

public class MyTextView extends android.support.v7.widget.AppCompatTextView {

    String fontName = null;
    Context context;

    /**
     * This constructor skips loadAttributes, so the view keeps the default typeface until
     * setTypeface is called.
     */
    public MyTextView(Context context) {
        super(context, null);
        this.context = context;
    }

    public MyTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray customAttributes = context.obtainStyledAttributes(attrs, R.styleable.TypefaceEditText);
        fontName = customAttributes.getString(R.styleable.TypefaceEditText_fontName);
        customAttributes.recycle();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        setTypeface(typeface);
    }

    public void setTypeface(String fontName) {
        // A null or empty name leaves both fontName and the current typeface unchanged.
        if(!TextUtils.isEmpty(fontName)) {
            this.fontName = fontName;
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(typeface);
        }
    }
}
