/*
 * Handles the add button on a reference outline chapter row. The guide counts as active only when
 * the fragment's parent is a HomeFragment whose guide is at step 2. In that case tracking is
 * skipped and the chapter at the clicked position opens directly. Otherwise the click is tracked,
 * a logged-out user is sent to WXLoginActivity, and a logged-in user gets a confirmation dialog
 * whose listener carries the row position.
 */
package app.ui.misc;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.common.AppUtils;
import app.dialog.WarningDialog;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.obvetro.memoir.ui.WXLoginActivity;

/**
 * 参考大纲添加章节点击
 */
public final class ChapterAddClickListener implements View.OnClickListener {

    public final OutlineChapterAdapter holder;

    public ChapterAddClickListener(OutlineChapterAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        boolean guideActive;
        GuideController guideHelper;
        OutlineChapterAdapter self = holder;
        androidx.fragment.app.Fragment fragment = self.fragment;
        String refreshActionCopy = OutlineReferFragment.ACTION_REFRESH_GRAY;
        // 如果新手指引显示中，则屏蔽埋点
        androidx.fragment.app.Fragment parent = fragment.getParentFragment();
        if (parent instanceof HomeFragment) {
            guideHelper = ((HomeFragment) parent).guideHelper;
        } else {
            guideHelper = null;
        }
        if (guideHelper == null || guideHelper.step != 2) {
            guideActive = false;
        } else {
            guideActive = true;
        }
        // 未开新手指引记录添加新目录的点击
        if (!guideActive) {
            // Event 12 is tracked as CLICK only outside the guide.
            ViewUtils.trackEvent(12, "CLICK");
        }
        // 未登录时跳转登录
        if (!AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
            // The logged-out branch tracks NOTLOGIN even during the guide. It runs before the
            // position lookup, so the redirect happens even when the row can't be resolved.
            ViewUtils.trackEvent(12, "NOTLOGIN");
            OutlineReferFragment fragment2 = self.fragment;
            fragment2.startActivity(new Intent(fragment2.getContext(), WXLoginActivity.class));
            return;
        }
        // 从列表中找指定项位置
        View parent2 = AppUtils.findParentViewById(view, R.id.ll_parent);
        if (parent2 == null) {
            return;
        }
        OutlineReferFragment fragment3 = self.fragment;
        int position = fragment3.chapterList.getChildAdapterPosition(parent2);
        if (position < 0) {
            return;
        }
        // During the guide the confirmation is skipped and openChapter gets true as its third
        // argument.
        if (guideActive) {
            OutlineChapterAdapter.openChapter(self, position, true);
            return;
        }
        // 确认对话框
        String msg = fragment3.getString(R.string.home_add_chapter_confirm_message);
        String title = fragment3.getString(R.string.home_add_chapter_confirm_title);
        String ok = fragment3.getString(R.string.warning_ok);
        String cancel = fragment3.getString(R.string.warning_cancel);
        WarningDialog dialog = new WarningDialog(fragment3.getContext(), title, msg, ok, cancel);
        // The close icon is hidden; the dialog's listener object is built from the position, 7 and
        // this click listener.
        dialog.setCloseVisible(false);
        dialog.listener = new androidx.appcompat.app.i_2(position, 7, this);
        dialog.show();
    }
}
