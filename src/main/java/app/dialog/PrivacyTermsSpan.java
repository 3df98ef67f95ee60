/*
 * A clickable text span that opens PrivacyActivity with type 0 and no transition animation, and
 * draws its text in gray.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class PrivacyTermsSpan extends ClickableSpan {

    public final Activity activity;

    public PrivacyTermsSpan(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        Intent in = new Intent(activity, PrivacyActivity.class);
        in.putExtra("type", 0);
        activity.startActivity(in);
        // Passing 0 for both the enter and exit animations turns off the transition.
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public final void updateDrawState(@NonNull TextPaint paint) {
        // super applies ClickableSpan's link styling, including the underline, and the color is
        // then replaced with gray 0xff666666.
        super.updateDrawState(paint);
        paint.setColor(0xff666666);
    }
}
