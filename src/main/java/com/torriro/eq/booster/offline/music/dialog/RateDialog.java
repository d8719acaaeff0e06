/*
 * Five-star rating dialog. Tapping a star stores its zero-based index in rating and selects that
 * star and every star before it. Tapping the fifth star, or pressing positive after it, opens the
 * rating page through AppUtil with this package name and closes. Negative just closes.
 */
package com.torriro.eq.booster.offline.music.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torriro.eq.booster.offline.music.R;
import com.torriro.eq.booster.offline.music.util.AppUtil;

public final class RateDialog extends BaseDialog {
    /**
     * View ids in star order; stars[i] holds the view found for starIds[i].
     */
    private int[] starIds = new int[] {R.id.star_1, R.id.star_2, R.id.star_3, R.id.star_4, R.id.star_5};
    private ImageView[] stars = new ImageView[5];
    /**
     * Zero-based star index, so 0 means both the first star and no tap yet; pressing positive
     * without tapping a star behaves as a one-star rating.
     */
    private int rating = 0;

    public RateDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    int getLayoutRes() {
        return R.layout.layout_parse;
    }

    @Override
    void setupViews() {
        for (int i = 0; i < 5; ++i) {
            stars[i] = (ImageView) findViewById(starIds[i]);
            final int starIndex = i;
            stars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rating = starIndex;
                    for (int i = 0; i < 5; ++i) {
                        // Example: tapping the third star (index 2) selects stars 0 to 2 and
                        // deselects stars 3 and 4.
                        if (i <= starIndex) {
                            if (stars[i] != null) {
                                stars[i].setSelected(true);
                            }
                        } else {
                            if (stars[i] != null) {
                                stars[i].setSelected(false);
                            }
                        }
                    }

                    // Index 4 is the fifth star
                    if (rating == 4) {
                        AppUtil.rateApp(getContext(), getContext().getPackageName());
                        dismiss();
                    }
                }
            });
        }

        findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without opening the rating page or showing the toast.
                dismiss();
            }
        });

        findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a five-star rating opens the rating page through AppUtil. Any other rating
                // shows a thank-you toast, and both paths close the dialog.
                if (rating == 4) {
                    AppUtil.rateApp(getContext(), getContext().getPackageName());
                    dismiss();
                } else {
                    Toast.makeText(getContext(), " Thank You For Your Support", Toast.LENGTH_LONG).show();
                    dismiss();
                }
            }
        });
    }
}
