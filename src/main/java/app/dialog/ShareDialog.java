/*
 * Share dialog that slides up from the bottom. The constructor builds four platform entries, each
 * a TripleIndex of platform id, icon and title string. It picks a column count from the number of
 * entries and hands them to a PlatformGridAdapter. Taps on the background go to a
 * CallbackClickListener and taps on the cancel text to a ControllerClickListener, both holding
 * this dialog.
 */
package app.dialog;

import app.common.Logger;
import app.ui.misc.UiUtils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;

import java.util.ArrayList;

public final class ShareDialog {
    public final Dialog dialog;
    public final GridView platformGrid;
    public final ArrayList platforms = new ArrayList();
    /**
     * The constructor leaves this null.
     */
    public ShareAction callback;

    public ShareDialog(Context activity) {
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setGravity(Gravity.BOTTOM);
        dlgWindow.setContentView(R.layout.dialog_share_mix);
        dlgWindow.setWindowAnimations(R.style.DialogAnimFromBot);
        dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams dlgAttr = dlgWindow.getAttributes();
        dlgAttr.width = UiUtils.getScreenWidth();
        // A dim amount of 0 leaves the content behind the full-width bottom window fully visible.
        dlgAttr.dimAmount = 0.0f;
        dlgWindow.setAttributes(dlgAttr);

        int titleStrId[] = {R.string.share_wechat, R.string.share_wechat_moment,
                R.string.share_qq, R.string.share_qq_zone};
        int imgResId[] = {R.mipmap.ssdk_oks_classic_wechat, R.mipmap.ssdk_oks_classic_wechatmoments,
                R.mipmap.ssdk_oks_classic_qq, R.mipmap.ssdk_oks_classic_qzone};
        // These are parallel arrays: index i in each describes the same platform, so all three
        // must keep the same order and at least four entries for the loop. The ids run 1, 3, 2, 4
        // rather than in sequence.
        int mobNamePlatformId[] = {1, 3, 2, 4};

        for (int i = 0; i < 4; i++) {
            TripleIndex info = new TripleIndex();
            info.lowIndex = mobNamePlatformId[i];
            info.midIndex = imgResId[i];
            info.highIndex = titleStrId[i];
            platforms.add(info);
        }

        RelativeLayout rlParent = dlgWindow.findViewById(R.id.rl_parent);
        rlParent.setOnClickListener(new CallbackClickListener(this));

        platformGrid = dlgWindow.findViewById(R.id.gv_platforms);
        int count = platforms.size();
        // Columns by entry count: 0 or fewer gives 0, 1 to 3 gives 3, exactly 4 gives 4, 5 or 6
        // give 3, and more than 6 give 4. With the four entries built above, the grid has 4
        // columns.
        platformGrid.setNumColumns(count <= 0 ? 0 : count < 4 ? 3 : count == 4 ? 4 : count <= 6 ? 3 : 4);
        platformGrid.setAdapter(new PlatformGridAdapter(this));

        TextView tvCancel = dlgWindow.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new ControllerClickListener(this));
        UiUtils.applyFontScale(tvCancel, 2.4f);
    }

    public final void dismiss() {
        Dialog dlg = dialog;
        if (dlg == null)
            return;
        try {
            // Only a dialog that is showing is dismissed; any exception is logged rather than
            // thrown.
            if (dlg.isShowing())
                dlg.dismiss();
        } catch (Exception e) {
            Logger.logError("error", "关闭分享对话框失败", e);
        }
    }
}
