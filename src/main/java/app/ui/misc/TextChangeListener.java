/*
 * Reacts to text edits for two screens, selected by kind. Kind 0 reads the watched text as a
 * number and restyles the album screen's selection count badge. It shows a fixed small badge for 1
 * to 9, a padded rounded one for larger counts, and hides it for zero or less. Any other kind
 * treats the target as the area code search screen. It starts a new search task after each edit
 * and shows the delete button only while text remains.
 */
package app.ui.misc;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import app.task.BackgroundTask;
import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.BaseActivity;
import com.obvetro.memoir.ui.SearchAreaCodeActivity;

/** Dispatches TextWatcher callbacks to the matching activity helper. */
public final class TextChangeListener implements TextWatcher {

    public final BaseActivity target;
    public final int kind;

    public TextChangeListener(BaseActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    @Override
public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
public void onTextChanged(CharSequence s, int start, int before,
                                            int count) {
        switch (kind) {
            case 0:
                // The text must parse as an integer, and a non-numeric value throws
                // NumberFormatException from this callback.
                int length = Integer.parseInt(s.toString());
                // A single digit fits a fixed 15 dp square with no padding and a solid red
                // background.
                if (length > 0 && length <= 9) {
                    ViewGroup.LayoutParams params = ((AlbumActivity) target).selectCountView
                            .getLayoutParams();
                    params.width = ViewUtils.dpToPx(15.0F);
                    params.height = ViewUtils.dpToPx(15.0F);
                    ((AlbumActivity) target).selectCountView.setLayoutParams(params);
                    ((AlbumActivity) target).selectCountView.setPadding(0, 0, 0, 0);
                    GradientDrawable gd = ViewUtils.solidDrawable(Color.RED);
                    ((AlbumActivity) target).selectCountView.setBackground(gd);
                    ((AlbumActivity) target).selectCountView.setVisibility(View.VISIBLE);
                } else if (length <= 0) {
                    ((AlbumActivity) target).selectCountView.setVisibility(View.GONE);
                } else {
                    // Two or more digits, such as 12, use wrapped size, 5 dp of horizontal padding
                    // and a red rounded background built with 10 dp, so the badge widens to fit.
                    int h = ViewUtils.dpToPx(10.0F);
                    ViewGroup.LayoutParams params = ((AlbumActivity) target).selectCountView
                            .getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    ((AlbumActivity) target).selectCountView.setLayoutParams(params);
                    int p = ViewUtils.dpToPx(5.0F);
                    int p2 = ViewUtils.dpToPx(0.0F);
                    ((AlbumActivity) target).selectCountView.setPadding(p, p2, p, p2);
                    GradientDrawable gd = ViewUtils.roundedDrawable(h, Color.RED);
                    ((AlbumActivity) target).selectCountView.setBackground(gd);
                    ((AlbumActivity) target).selectCountView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
public void afterTextChanged(Editable editable) {
        switch (kind) {
            case 0:
                break;
            default:
                SearchAreaCodeActivity activity = (SearchAreaCodeActivity) target;
                // A new BackgroundTask starts on every edit, so several can be running when the
                // user types quickly.
                new BackgroundTask(activity).start();
                // afterTextChanged sees the final text, so the delete button follows whether any
                // text remains.
                if (editable.length() == 0) {
                    activity.deleteButton.setVisibility(View.GONE);
                } else {
                    activity.deleteButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
