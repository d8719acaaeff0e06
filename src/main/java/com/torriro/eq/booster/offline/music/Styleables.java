package com.torriro.eq.booster.offline.music;

/**
 * Attribute arrays for obtainStyledAttributes, one per custom view.
 */
public final class Styleables {
    private Styleables() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        /**
         * MyTextView's attributes; index 0 is fontName.
         */
        public static final int[] TypefaceEditText = {R.attr.fontName};
    }
}
