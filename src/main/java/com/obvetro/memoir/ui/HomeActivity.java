/*
 * Hosts a three-tab bottom navigation (home outline, article reader, profile) whose fragments live
 * in three frame containers, plus an action bar that merges, renames or deletes the chapters
 * selected in the home fragment. onCreate looks up the views, styles icons and labels with
 * state-keyed drawables and colors, registers a broadcast receiver, and then opens tab 0 through
 * switchTab. switchTab hides the previous tab's fragment and caps it at STARTED. It adds the
 * target fragment on first visit, seeding it with values read from the home fragment, and then
 * resumes it. Clicking the current tab again scrolls that tab's content back to the top, and each
 * chapter button checks the home fragment's selection before it opens a dialog. Back press first
 * closes the outline guide or leaves selection modes 2 and 3, and only then finishes.
 */
package com.obvetro.memoir.ui;

import app.crypto.OutlineMergeCallback;

import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.media.session.k_2;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.c0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import app.common.ColorUtils;
import app.common.PermissionHelper;
import app.common.AppSettings;
import app.common.SystemUtils;

import com.obvetro.memoir.R;

import app.dialog.WarningDialog;
import app.dialog.InputDialog;
import app.dialog.ToastHelper;

import app.article.render.ArticleRenderer;

import callbacks.RenameChapterListener;

import java.util.ArrayList;

import app.model.ArticleNode;
import app.model.Outline;

public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener{

    /**
     * Index of the home tab; used as the first tab shown by onCreate and as the starting value of
     * the target in onClick.
     */
    public static final int DEFAULT_TAB = 0;

    /**
     * Registered in onCreate for the skin change, font size change and sync actions, and
     * unregistered in onDestroy.
     */
    public c0_2 skinChangeReceiver;
    public LinearLayout parentLayout;

    public FrameLayout homeContainer;
    public FrameLayout articleContainer;
    public FrameLayout profileContainer;

    public LinearLayout homeTab;
    public ImageView homeIcon;
    public TextView homeLabel;

    public LinearLayout articleTab;
    public ImageView articleIcon;
    public TextView articleLabel;

    public LinearLayout profileTab;
    public ImageView profileIcon;
    public TextView profileLabel;

    public LinearLayout botMenu;
    public LinearLayout hiddenBottomMenu;
    public LinearLayout mergeChapterButton;
    public TextView mergeLabel;
    public LinearLayout renameChapterButton;
    public TextView renameLabel;
    public TextView deleteLabel;

    /**
     * Maps a tab index to its container: 0 gives child1, 1 gives child2, 2 gives child3. Any other
     * value, including the -1 from getSelectedTab, falls back to child1, so callers guard against
     * -1 themselves.
     */
    public static int getContainerId(int tab) {
        switch (tab) {
            case 0: return R.id.child1;
            case 1: return R.id.child2;
            case 2: return R.id.child3;
            default: return R.id.child1;
        }
    }

    /**
     * Derives the current tab from the selected state of the three tab layouts, which switchTab
     * keeps to at most one; returns -1 before the first switchTab, when none is selected yet.
     */
    public final int getSelectedTab() {
        if (profileTab.isSelected()) return 2;
        if (homeTab.isSelected()) return 0;
        if (articleTab.isSelected()) return 1;
        return -1;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home);
        super.onCreate(savedInstanceState);

        // The receiver is built around this activity and covers three actions; registration goes
        // through the SystemUtils compat helper rather than the activity directly.
        skinChangeReceiver = new c0_2(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SKIN_CHANGE");
        filter.addAction(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);
        filter.addAction(ArticlePreviewActivity.ACTION_SYN);
        SystemUtils.registerReceiverCompat(skinChangeReceiver, filter);

        ColorUtils.getThemeColor();
        parentLayout = (LinearLayout) findViewById(R.id.ll_parent);

        // The three containers have the same ids that getContainerId returns, so fragment lookups
        // by container id find whatever switchTab added there.
        homeContainer = (FrameLayout) findViewById(R.id.child1);
        articleContainer = (FrameLayout) findViewById(R.id.child2);
        profileContainer = (FrameLayout) findViewById(R.id.child3);

        homeTab = (LinearLayout) findViewById(R.id.ll_home);
        homeTab.setOnClickListener(this);
        homeIcon = (ImageView) findViewById(R.id.iv_home);
        homeLabel = (TextView) findViewById(R.id.tv_home);

        articleTab = (LinearLayout) findViewById(R.id.ll_article);
        articleTab.setOnClickListener(this);
        articleIcon = (ImageView) findViewById(R.id.iv_article);
        articleLabel = (TextView) findViewById(R.id.tv_article);

        profileTab = (LinearLayout) findViewById(R.id.ll_wo);
        profileTab.setOnClickListener(this);
        profileIcon = (ImageView) findViewById(R.id.iv_wo);
        profileLabel = (TextView) findViewById(R.id.tv_wo);

        botMenu = (LinearLayout) findViewById(R.id.ll_botMenu);
        // 顶部两角为圆角的白色背景
        float r = ViewUtils.dpToPx(20.0F);
        // The eight values are four radius pairs; the first two pairs are 20dp and the last two
        // are zero, which keeps the lower corners square.
        float[] radii = new float[]{r, r, r, r, 0, 0, 0, 0};
        GradientDrawable bottomCornerBg = ViewUtils.createRoundedRect(0xFFFFFFFF, radii);
        botMenu.setBackground(bottomCornerBg);
        botMenu.setVisibility(View.VISIBLE);
        // The chapter action bar starts gone while the tab bar is shown, so the merge, rename and
        // delete buttons are not reachable at launch.
        hiddenBottomMenu = (LinearLayout) findViewById(R.id.ll_bottom_menu);
        hiddenBottomMenu.setVisibility(View.GONE);
        mergeChapterButton = (LinearLayout) findViewById(R.id.ll_merge_chapter);
        mergeChapterButton.setOnClickListener(this);
        ImageView mergeIcon = (ImageView) findViewById(R.id.iv_merge);
        // Icon and label of each action button use the same color pair keyed on the pressed state,
        // so they change together when the button is touched.
        mergeIcon.setImageDrawable(ViewUtils.createStateDrawable(0xFF666666, Color.TRANSPARENT, R.drawable.home_merge_chapter, R.drawable.home_merge_chapter, android.R.attr.state_pressed));
        mergeLabel = (TextView) findViewById(R.id.tv_merge);
        mergeLabel.setTextColor(ViewUtils.createStateColorList(0xFF666666, Color.TRANSPARENT, android.R.attr.state_pressed));
        renameChapterButton = (LinearLayout) findViewById(R.id.ll_rename_chapter);
        renameChapterButton.setOnClickListener(this);
        ImageView renameIcon = (ImageView) findViewById(R.id.iv_rename);
        renameIcon.setImageDrawable(ViewUtils.createStateDrawable(0xFF666666, Color.TRANSPARENT, R.drawable.home_rename, R.drawable.home_rename, android.R.attr.state_pressed));
        renameLabel = (TextView) findViewById(R.id.tv_rename);
        renameLabel.setTextColor(ViewUtils.createStateColorList(0xFF666666, Color.TRANSPARENT, android.R.attr.state_pressed));
        LinearLayout deleteChapterButton = (LinearLayout) findViewById(R.id.ll_delete_chapter);
        deleteChapterButton.setOnClickListener(this);
        ImageView deleteIcon = (ImageView) findViewById(R.id.iv_delete);
        // The delete button writes its transparent color as 0x00FFFFFF instead of
        // Color.TRANSPARENT; both have zero alpha.
        deleteIcon.setImageDrawable(ViewUtils.createStateDrawable(0xFF666666, 0x00FFFFFF, R.drawable.home_delete, R.drawable.home_delete, android.R.attr.state_pressed));
        deleteLabel = (TextView) findViewById(R.id.tv_delete);
        deleteLabel.setTextColor(ViewUtils.createStateColorList(0xFF666666, 0x00FFFFFF, android.R.attr.state_pressed));

        // Sizes and colors are applied before the first switchTab, whose setSelected calls then
        // pick the selected-state tints; from is -1 so no source fragment is hidden.
        setTabTextSizes();
        applyTabTheme();
        switchTab(-1, DEFAULT_TAB);
    }

    /**
     * Returns early while parentLayout is still null, that is before onCreate has looked up the
     * views. The theme color is read on every call, so calling it again re-tints all six tab views
     * with the current color.
     */
    public final void applyTabTheme() {
        if (parentLayout == null) {
            return;
        }
        int themeColor = ColorUtils.getThemeColor();

        // Each tab's icon and label use 0xFF999999 and the theme color keyed on state_selected, so
        // the tint follows the setSelected calls made in switchTab.
        StateListDrawable wo = ViewUtils.createStateDrawable(0xFF999999, themeColor, R.drawable.home_self, R.drawable.home_self, android.R.attr.state_selected);
        profileIcon.setImageDrawable(wo);

        StateListDrawable article = ViewUtils.createStateDrawable(0xFF999999, themeColor, R.drawable.home_read, R.drawable.home_read, android.R.attr.state_selected);
        articleIcon.setImageDrawable(article);

        StateListDrawable home = ViewUtils.createStateDrawable(0xFF999999, themeColor, R.drawable.home_main, R.drawable.home_main, android.R.attr.state_selected);
        homeIcon.setImageDrawable(home);

        ColorStateList homeLabelColors = ViewUtils.createStateColorList(0xFF999999, themeColor, android.R.attr.state_selected);
        homeLabel.setTextColor(homeLabelColors);

        ColorStateList labelColors2 = ViewUtils.createStateColorList(0xFF999999, themeColor, android.R.attr.state_selected);
        articleLabel.setTextColor(labelColors2);

        ColorStateList labelColors3 = ViewUtils.createStateColorList(0xFF999999, themeColor, android.R.attr.state_selected);
        profileLabel.setTextColor(labelColors3);
    }

    /**
     * 对底部 tab 文案与章节菜单文案应用文字缩放。
     */
    public final void setTabTextSizes() {
        // Tab labels use 2.2 and the three chapter action labels use 2.3.
        ViewUtils.setTextSizeScale(homeLabel, 2.2f);
        ViewUtils.setTextSizeScale(profileLabel, 2.2f);
        ViewUtils.setTextSizeScale(articleLabel, 2.2f);
        ViewUtils.setTextSizeScale(mergeLabel, 2.3f);
        ViewUtils.setTextSizeScale(renameLabel, 2.3f);
        ViewUtils.setTextSizeScale(deleteLabel, 2.3f);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // Delete always reads the selection from the HomeFragment in child1, whatever tab is
            // showing. If that fragment is missing or not ready, the same toast as for an empty
            // selection is shown.
            case R.id.ll_delete_chapter:
                ViewUtils.trackEvent(16, "CLICK");
                HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
                if (homeFragment != null && homeFragment.isReady) {
                    ArrayList<Outline> selectedItems = homeFragment.getCurrentChapters();
                    if (selectedItems.isEmpty()) {
                        ToastHelper.showToast(getString(R.string.home_pls_select_chapters_to_delete));
                    } else {
                        String message;
                        // A single item gets a message naming its type (article for ArticleNode,
                        // directory otherwise) and its title, plus a cascade warning for
                        // directories; several items get one generic message that carries the
                        // cascade warning.
                        if (selectedItems.size() == 1) {
                            Outline selectedItem = selectedItems.get(0);
                            String itemType = (selectedItem instanceof ArticleNode) ? "文章" : "目录";
                            message = "确定要删除" + itemType + "\"" + selectedItem.title + "\"吗？";
                            if (!(selectedItem instanceof ArticleNode)) {
                                message = message + "\n注意：删除目录将同时删除其下所有子章节和文章。";
                            }
                        } else {
                            message = "确定要删除选中的章节吗？\n注意：如果选中的章节包含目录，将同时删除其下所有子章节和文章。";
                        }

                        // The dialog has an empty title and takes its confirm and cancel labels
                        // from resources.
                        WarningDialog dialog = new WarningDialog(this, "", message
                                , getString(R.string.warning_ok), getString(R.string.warning_cancel));
                        dialog.show();
                        dialog.setMessageGravity(false);
                        // The listener is built from this activity, the selected list, the
                        // fragment and 15.
                        dialog.listener = new k_2(this, selectedItems, homeFragment, 15);
                        dialog.show();
                    }
                } else {
                    ToastHelper.showToast(getString(R.string.home_pls_select_chapters_to_delete));
                }
                break;

            case R.id.ll_rename_chapter:
                // Rename is tracked as event 17 on every click, before any check, just as delete
                // is tracked as 16.
                ViewUtils.trackEvent(17, "CLICK");

                HomeFragment renameFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
                if (renameFragment != null && renameFragment.isReady) {
                    ArrayList<Outline> renameItems = renameFragment.getCurrentChapters();
                    // Exactly one selected item is required; an empty selection and a selection of
                    // several items get different toasts.
                    if (renameItems.isEmpty()) {
                        ToastHelper.showToast(getString(R.string.home_pls_select_chapter_to_rename));
                    } else if (renameItems.size() > 1) {
                        ToastHelper.showToast(getString(R.string.home_can_only_rename_one));
                    } else {
                        Outline renameTarget = renameItems.get(0);
                        String currentTitle = renameTarget.title;
                        // The input dialog is prefilled with the current title, and its listener
                        // gets both that old title and the target node together with the fragment.
                        InputDialog renameDialog = new InputDialog(
                                this, getString(R.string.drenamechapter_title),
                                getString(R.string.drenamechapter_hint), currentTitle, true);
                        renameDialog.show();
                        renameDialog.listener = new RenameChapterListener(this, currentTitle, renameTarget, renameFragment, 5);
                    }
                } else {
                    ToastHelper.showToast(getString(R.string.home_pls_select_chapter_to_rename));
                }
                break;

            case R.id.ll_merge_chapter:
                // Merge checks run in order: a ready fragment, a non-empty selection, only
                // ArticleNode items, then one shared bookId. Event 14 is tracked only after all
                // checks pass.
                HomeFragment mergeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
                if (mergeFragment != null && mergeFragment.isReady) {
                    ArrayList<Outline> mergeItems = mergeFragment.getCurrentChapters();
                    if (mergeItems.isEmpty()) {
                        ToastHelper.showToast(getString(R.string.home_pls_select_chapters_to_merge));
                    } else {
                        // 只允许合并文章
                        boolean allArticle = true;
                        for (Outline item : mergeItems) {
                            if (!(item instanceof ArticleNode)) {
                                allArticle = false;
                                break;
                            }
                        }
                        if (!allArticle) {
                            ToastHelper.showToast(getString(R.string.home_can_only_merge_articles));
                        } else {
                            // 检查所有选中项是否属于同一父节点（同章节）
                            long expectedParentId = mergeItems.get(0).bookId;
                            boolean allSameParent = true;
                            for (Outline item : mergeItems) {
                                if (item.bookId != expectedParentId) {
                                    allSameParent = false;
                                    break;
                                }
                            }
                            
                            if (!allSameParent) {
                                ToastHelper.showToast(getString(R.string.home_can_only_merge_same_parent_articles));
                            } else {
                                // The name field starts empty, and the listener receives the
                                // shared bookId along with the validated list.
                                InputDialog mergeDialog = new InputDialog(
                                        this, getString(R.string.home_merge_chapter_title),
                                        getString(R.string.home_pls_input_merge_chapter_name), "", true);
                                mergeDialog.show();
                                ViewUtils.trackEvent(14, "CLICK");
                                mergeDialog.listener = new OutlineMergeCallback(this, mergeItems, expectedParentId, mergeFragment);
                            }
                        }
                    }
                } else {
                    ToastHelper.showToast(getString(R.string.home_pls_select_chapters_to_merge));
                }
                break;
            case R.id.ll_home:
            case R.id.ll_article:
            case R.id.ll_wo:
                // Only the three tab ids reach this branch, so to is always overwritten with 0, 1
                // or 2.
                int from = getSelectedTab();
                int to = DEFAULT_TAB;
                int id2 = v.getId();
                if (id2 == R.id.ll_home) {
                    to = 0;
                } else if (id2 == R.id.ll_article) {
                    to = 1;
                } else if (id2 == R.id.ll_wo) {
                    to = 2;
                }
                // from can be -1 only before any tab is selected, and to is never -1, so an equal
                // pair always means the current tab was clicked again.
                if (from == to) {
                    // 再次点击当前 tab 时回到顶部
                    int containerId = getContainerId(from);
                    if (from == 0) {
                        HomeFragment hf = (HomeFragment) getSupportFragmentManager().findFragmentById(containerId);
                        if (hf != null && hf.isReady) {
                            // The visible page is taken from the pager adapter at the pager's
                            // current index, and only the two outline fragment types are scrolled.
                            int pageIndex = hf.viewPager.getCurrentItem();
                            Fragment currentPage = hf.outlinePagerAdapter.getItem(
                                    pageIndex);
                            if (currentPage instanceof OutlineReferFragment) {
                                OutlineReferFragment ref = (OutlineReferFragment) currentPage;
                                if (ref.chapterList != null) {
                                    ref.chapterList.scrollToPosition(0);
                                }
                            } else if (currentPage instanceof OutlineFragment) {
                                OutlineFragment frag = (OutlineFragment) currentPage;
                                if (frag.chapterList != null) {
                                    frag.chapterList.scrollToPosition(0);
                                }
                            }
                        }
                    } else if (from == 1) {
                        ArticleFragment af = (ArticleFragment) getSupportFragmentManager().findFragmentById(containerId);
                        if (af != null && af.isAdded()
                                && af.bookPageView != null) {
                            ArticleRenderer bl = af.bookPageView.bookLayout;
                            if (bl != null) {
                                // selectedIndex is reset to 0 only when pages exist. The current
                                // page is refreshed either way once the renderer is present.
                                if (bl.pages.size() > 0) {
                                    bl.selectedIndex = 0;
                                }

                                af.bookPageView.refreshCurrentPage();
                            }
                        }
                    } else if (from == 2) {
                        // The profile tab scrolls its nested scroll view back to the origin,
                        // provided the fragment is added and the view exists.
                        ProfileFragment pf = (ProfileFragment) getSupportFragmentManager().findFragmentById(containerId);
                        if (pf != null && pf.isAdded()
                                && pf.nestedScrollView != null) {
                            pf.nestedScrollView.scrollTo(0, 0);
                        }
                    }
                } else {
                    switchTab(from, to);
                }
                break;
        }
    }

    public final void switchTab(int from, int to) {
        // All tabs are deselected and all containers hidden first, so that only the target ends up
        // visible. A to outside 0..2 matches no case and leaves everything hidden.
        homeTab.setSelected(false);
        articleTab.setSelected(false);
        profileTab.setSelected(false);

        homeContainer.setVisibility(View.GONE);
        articleContainer.setVisibility(View.GONE);
        profileContainer.setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A negative from, as in the first call from onCreate, skips the hiding step.
        if (from >= 0) {
            int soucouteid = getContainerId(from);
            Fragment sourceFragment = getSupportFragmentManager().findFragmentById(soucouteid);
            if (sourceFragment != null) {
                transaction.hide(sourceFragment);

                // The hidden fragment is capped at STARTED so it pauses while it stays attached;
                // the target is raised to RESUMED below.
                transaction.setMaxLifecycle(sourceFragment, Lifecycle.State.STARTED);
            }
        }

        int targetId = getContainerId(to);

        Fragment targetFragment = null;
        // One Bundle serves every case; it is attached only when a new fragment gets a valid user
        // id.
        Bundle args = new Bundle();
        switch (to) {
            case 0:
                // A fragment already in the container is reused; only the first visit to a tab
                // adds a new one.
                HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(targetId);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(targetId, homeFragment, null);
                }
                // 注入选择监听器，用于接收子 Fragment 的选中回调
                if (homeFragment.selectionListener == null) {
                    homeFragment.selectionListener = new ActionListener(7, this);
                }
                targetFragment = homeFragment;
                transaction.show(targetFragment);
                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
                homeTab.setSelected(true);
                homeContainer.setVisibility(View.VISIBLE);
                break;
            case 1:
                ArticleFragment articleFragment = (ArticleFragment) getSupportFragmentManager().findFragmentById(targetId);
                if (articleFragment == null) {
                    articleFragment = new ArticleFragment();
                    // Arguments are set only when the fragment is created, so later changes to the
                    // home fragment's values do not reach an existing article fragment.
                    HomeFragment homeFrag = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
                    if (homeFrag != null && homeFrag.isReady) {
                        long userId = -1;
                        try {
                            // Parsing "42" gives 42 and sets the argument. A null or non-numeric
                            // text throws NumberFormatException, which leaves -1, so no arguments
                            // are set.
                            userId = Long.parseLong(homeFrag.userIdText);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (userId >= 0) {
                            args.putLong("userId", userId);
                            articleFragment.setArguments(args);
                        }
                    }
                    transaction.add(targetId, articleFragment, null);
                }
                targetFragment = articleFragment;
                transaction.show(targetFragment);
                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
                articleTab.setSelected(true);
                articleContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
                ProfileFragment profileFragment = (ProfileFragment) getSupportFragmentManager().findFragmentById(targetId);
                if (profileFragment == null) {
                    profileFragment = new ProfileFragment();
                    HomeFragment homeFrag = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
                    if (homeFrag != null && homeFrag.isReady) {
                        long userId = -1;
                        String mobPhone = "";
                        // pendingInput is read only after the parse succeeds; on failure phone
                        // stays empty, but no arguments are set in that case anyway.
                        try {
                            userId = Long.parseLong(homeFrag.userIdText);
                            mobPhone = homeFrag.pendingInput;
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        if (userId >= 0) {
                            args.putLong("userId", userId);
                            args.putString("phone", mobPhone);
                            profileFragment.setArguments(args);
                        }
                    }
                    transaction.add(targetId, profileFragment, null);
                }
                targetFragment = profileFragment;
                transaction.show(targetFragment);
                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED);
                profileTab.setSelected(true);
                profileContainer.setVisibility(View.VISIBLE);
                break;
        }
        // Commits even after the activity state is saved, which avoids IllegalStateException; the
        // cost is that the change may not survive a state restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregistering through the application context and then nulling the field means a
        // repeated onDestroy skips the unregister call.
        if (skinChangeReceiver != null) {
            getApplicationContext().unregisterReceiver(skinChangeReceiver);
            skinChangeReceiver = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and permission names are handed to PermissionHelper; the grant
        // results are not passed on.
        PermissionHelper.requestPermissions(this, requestCode, permissions);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 is acted on; the result code and data are not read.
        if (requestCode == 0) {
            PermissionHelper.handleDenied(this, requestCode);
        }
    }

    /**
     * 处理 Android 返回手键（返回按钮被按下时调用）。
     */
    @Override
    public final void onBackPressed() {
        // Back press is handled in three stages: the outline guide, then selection mode, then
        // finishing. The first two apply only on the home tab with a ready fragment.
        HomeFragment homeFragment = (HomeFragment) getSupportFragmentManager().findFragmentById(R.id.child1);
        int currentTab = getSelectedTab();

        if (homeFragment != null && homeFragment.isReady && currentTab == 0) {
            // 处理章节管理引导逻辑
            if (homeFragment.guideHelper != null) {
                boolean isGuideCancelled = AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_CANCELLED");
                boolean isGuideOutlineCompleted = AppSettings.getInstance().getBoolean("KEY_BOL_GUIDE_OUTLINE_COMPLETED");

                // 检查引导是否已取消或完成
                if (!isGuideCancelled && !isGuideOutlineCompleted) {
                    if (homeFragment.guideHelper.guideView != null
                            && homeFragment.guideHelper.closeButton != null
                            && homeFragment.guideHelper.closeButton.getVisibility() == View.VISIBLE) {
                        ViewUtils.trackEvent(32, "back_step" + homeFragment.guideHelper.step);
                        AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_CANCELLED", true);
                        homeFragment.guideHelper.dismissGuide();
                        homeFragment.guideHelper.removeCloseButton();
                        return;
                    }
                }
            }

            // 处理章节选择模式
            if (homeFragment.selectButton.getVisibility() == View.VISIBLE) {
                int pageIndex = homeFragment.viewPager.getCurrentItem();
                Fragment currentPage = homeFragment.outlinePagerAdapter.getItem(pageIndex);

                // 选择模式 3 或 2 时退回到模式 1
                if (homeFragment.selectMode == 3
                        || homeFragment.selectMode == 2) {
                    homeFragment.selectMode = 1;
                    homeFragment.updateSelectIcon();

                    // The new mode is pushed into an OutlineFragment page, and the selection views
                    // are refreshed from its chapters. An OutlineReferFragment page gets only the
                    // fragment-level mode change and icon update.
                    if (currentPage instanceof OutlineFragment) {
                        OutlineFragment of = (OutlineFragment) currentPage;
                        of.setMode(homeFragment.selectMode);
                        if (homeFragment.selectionListener != null) {
                            homeFragment.selectionListener.updateSelectionViews(of.getSelectedChapters());
                        }
                    }
                    return;
                }
            }
        }

        // 在 finish 之前禁用过渡动画
        overridePendingTransition(0, 0);
        finish();
    }
}
