/*
 * Runs delayed steps of the outline screen's onboarding guide, with the mode choosing the step.
 * Mode 0 clears the outline selection and, when the guide waits at step 2 on the outline page,
 * moves it to step 3 on the add button. Mode 2 shows step 5 on the select button. Modes 1, 3 and 4
 * hand off to the fragment's guide helpers, and any other mode only refreshes the list. Anchor
 * views are looked up in the HomeFragment view and used only when attached to a window.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;

/**
 * 提纲引导任务 - 处理延迟的引导显示
 *
 */
public final class OutlineGuideTask implements Runnable {
    public final int mode;
    public final OutlineFragment fragment;

    public OutlineGuideTask(OutlineFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                int selected = this.fragment.outlineAdapter.selectedPosition;
                if (selected >= 0) {
                    // -1 means nothing is selected; the old row is redrawn so its highlight goes
                    // away.
                    this.fragment.outlineAdapter.selectedPosition = -1;
                    this.fragment.outlineAdapter.notifyItemChanged(selected);
                }

                // A full refresh follows anyway, so every row rebinds with the cleared selection.
                this.fragment.outlineAdapter.notifyDataSetChanged();

                // 准备进入第三步：点击右上角加号
                GuideController controller = this.fragment.getGuideController();
                if (controller != null && controller.step == 2) {
                    HomeFragment hf = this.fragment.getHomeFragment();
                    // The home pager must be on page 1, so the step is not shown while another
                    // page is visible; pendingGuide limits it to one showing.
                    if (hf != null && hf.viewPager != null && hf.viewPager.getCurrentItem() == 1 && fragment.pendingGuide) {
                        // The flag is cleared before the anchor check, so if the add button is not
                        // attached, this step is not retried from here.
                        fragment.pendingGuide = false;
                        GuideController gc = this.fragment.getGuideController();
                        HomeFragment home = this.fragment.getHomeFragment();
                        if (gc != null && home != null) {
                            View add = home.getView().findViewById(R.id.iv_add);
                            // A view that is not attached has no window position to point at, so
                            // the step is skipped.
                            if (add != null && add.isAttachedToWindow()) {
                                gc.showStep(3, add,
                                        fragment.getString(R.string.guide_step3_title),
                                        fragment.getString(R.string.guide_step3_description));
                            }
                        }
                    }
                }

                break;
            }
            case 1: {
                final String action = OutlineFragment.ACTION_OUTLINE_EDIT;
                this.fragment.showArticleGuide();
                break;
            }
            case 2: {
                final String action = OutlineFragment.ACTION_OUTLINE_EDIT;

                // 第五步：多选按钮
                GuideController gc = this.fragment.getGuideController();
                HomeFragment home = this.fragment.getHomeFragment();
                if (gc != null && home != null) {
                    View selectBtn = home.getView().findViewById(R.id.iv_select);
                    if (selectBtn != null && selectBtn.isAttachedToWindow()) {
                        gc.showStep(5, selectBtn,
                                fragment.getString(R.string.guide_step5_title),
                                fragment.getString(R.string.guide_step5_description));
                    }
                }
                break;
            }
            case 3: {
                OutlineFragment.showAddChapterGuide(this.fragment);
                break;
            }
            // Does the same as mode 3.
            case 4: {
                OutlineFragment.showAddChapterGuide(this.fragment);
                break;
            }
            default: {
                this.fragment.outlineAdapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
