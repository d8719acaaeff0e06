/*
 * Shows a rename dialog built from R.layout.rename_dialog with one text field. Positive sends the
 * field's text to callback.onResult, negative calls callback.onCancel, and either way the dialog
 * closes.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.torriro.eq.booster.offline.music.R;

public final class RenameDialog extends BaseDialog{
	private EditText inputField;
	
	public RenameDialog(@NonNull Context context) {
		super(context);
	}

	@Override
	int getLayoutRes() {
		return R.layout.rename_dialog;
	}

	@Override
	void setupViews() {
		inputField = (EditText) findViewById(R.id.edittext);
		// Setting the flags to 0 removes every Paint flag from the field's text rendering.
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
					// An empty field gives an empty string, not null.
					callback.onResult(inputField.getText().toString());
				}
				dismiss();
			}
		});
	}

}
