/*
 * Opens ReportActivity on click, started from the activity of the holder's adapter, with
 * EXTRA_STR_TYPE set to "REPORT".
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.ReportActivity;

/**
 * 举报点击
 */
public final class ReportClickListener implements View.OnClickListener {

    /**
     * 宿主
     */
    public final MessageViewHolder host;

    /**
     * 构建函数
     *
     * @param host 宿主
     */
    public ReportClickListener(MessageViewHolder host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // The host's adapter and activity are read at click time, not when the listener is built.
        Intent intent = new Intent(this.host.adapter.activity, ReportActivity.class);
        intent.putExtra("EXTRA_STR_TYPE", "REPORT");
        this.host.adapter.activity.startActivity(intent);
    }
}
