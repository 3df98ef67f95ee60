/*
 * Main-thread step that fills the contact dialog from five loaded strings. Each non-empty value is
 * written into its TextView and made visible. Every row except the official-account line also gets
 * a click listener that receives this runnable.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.task.BackgroundTask;

/**
 * 客服联系方式加载完成后，在界面线程把它们填进联系客服弹窗（holder.target），空的一项保持隐藏。
 */
public final class ContactRunnable implements Runnable {
    // 加载联系方式的后台任务，target 是联系客服弹窗
    public final BackgroundTask holder;
    public final String qq;
    public final String qqGroup;
    public final String wechat;
    public final String phone;
    public final String email;

    // 构造函数
    public ContactRunnable(BackgroundTask holder, String qq, String qqGroup, String wechat, String phone, String email) {
        this.holder = holder;
        this.qq = qq;
        this.qqGroup = qqGroup;
        this.wechat = wechat;
        this.phone = phone;
        this.email = email;
    }

    @Override
    public final void run() {
        // holder.target must be the ContactDialog; an object of any other type fails this cast.
        ContactDialog dialog = (ContactDialog) holder.target;
        show(dialog.officialAccountText, wechat, null);
        show(dialog.emailText, email, new EmailClickListener(this));
        show(dialog.qqText, qq, new QqClickListener(this));
        show(dialog.qqGroupText, qqGroup, new ContactClickListener(this));
        show(dialog.phoneText, phone, new CallPermissionClickListener(this));
    }

    private static void show(TextView view, String value, View.OnClickListener listener) {
        // Null and "" both count as empty. An empty value leaves the view untouched, keeping
        // whatever text and visibility it already had.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        view.setText(value);
        view.setVisibility(View.VISIBLE);
        // A null listener, as passed for wechat, leaves the row display-only.
        if (listener != null) {
            view.setOnClickListener(listener);
        }
    }
}
