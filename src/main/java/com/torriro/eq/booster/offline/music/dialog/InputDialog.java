/*
 * Shows a one-field text input dialog. The positive button passes the typed text to the inherited
 * callback's onResult, the negative button calls onCancel, and both then dismiss it.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.torriro.eq.booster.offline.music.R;

public final class InputDialog extends BaseDialog {
    private EditText inputField;

    public InputDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutRes() {
        return R.layout.input_dialog;
    }

    @Override
    void setupViews() {
        inputField = (EditText) findViewById(R.id.edittext);
        // Clears every flag on the field's text Paint, so any anti-alias or underline flag set on
        // it is dropped.
        inputField.getPaint().setFlags(0);
        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The text is read when the button is pressed, so an empty field gives an
                    // empty string here, not null.
                    callback.onResult(inputField.getText().toString());
                }
                dismiss();
            }
        });
    }
}
