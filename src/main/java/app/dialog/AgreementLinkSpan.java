/*
 * Clickable text span that starts PrivacyActivity with the extra "type" set to 1 and paints its
 * text in the colour passed in.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obvetro.memoir.ui.PrivacyActivity;

public final class AgreementLinkSpan extends ClickableSpan {
    // 我的父容器
    public final Activity activity;
    // 我的文本颜色
    public final int color;

    // 构造函数
    public AgreementLinkSpan(Activity activity, int color) {
        this.activity = activity;
        this.color = color;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(activity, PrivacyActivity.class);
        // The value 1 is what sets this span apart from PolicyLinkSpan, which starts the same
        // activity with 0.
        intent.putExtra("type", 1);
        activity.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the link colour and underline; setting color afterwards replaces
        // only the colour, so the underline stays.
        super.updateDrawState(ds);
        // 设置文字颜色
        ds.setColor(color);
    }
}
