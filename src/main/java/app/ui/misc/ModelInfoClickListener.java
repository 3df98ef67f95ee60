/*
 * Shows a fixed information dialog about the generation model when a row of the filing info list
 * is tapped.
 */
package app.ui.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.WarningDialog;

import com.obvetro.memoir.R;

public final class ModelInfoClickListener implements View.OnClickListener {
    public final FilingInfoAdapter holder;

    public ModelInfoClickListener(FilingInfoAdapter view) {
        this.holder = view;
    }

    @Override
    public void onClick(View v) {
        this.holder.activity.recyclerView.getClass();
        // A negative position means the row is no longer bound, so the tap is ignored.
        if (this.holder.activity.recyclerView.getChildAdapterPosition(v) >= 0) {
            // The message uses <br> for line breaks; the title and second button text are empty.
            WarningDialog dialog = new WarningDialog(this.holder.activity, "",
                    "模型名称：豆包企业版大模型算法<br>算法类型：生成合成类（深度合成）<br>互联网信息服务算法备案号：网信算备110108823483901230065号<br>备案时间：2024年1月8日<br>",
                    this.holder.activity.getString(R.string.warning_i_know), "");
            dialog.setMessageGravity(false);
            dialog.show();
        }
    }
}
