/*
 * Runs the home screen: a header with tutorial and invite buttons, a horizontal strip of six
 * hot-topic entries, and a two-tab pager whose pages come from HomeTabHolder and are outline
 * fragments. onCreate prepares a loading dialog, a message handler and a broadcast receiver for
 * login, skin and font-size changes, and onCreateView builds the views and starts a
 * TabRefreshThread. onClick dispatches by view id: fold posts a message to the current page's
 * handler, select cycles selectMode through 1, 2 and 3, and add and the invite buttons first check
 * the stored login flag. removeOutlineChapters deletes chapters and their descendants from the
 * current outline page, renumbers the remaining siblings through WritingDao and starts
 * SyncService. The per-page state is held in fields shared across these methods: selectMode, the
 * fold maps keyed by pager index, and userIdText, which gates the shared-images dialog.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ArrowTagAdapter;
import app.ui.misc.ChapterComparator;
import app.ui.misc.GuideController;
import app.ui.misc.HomeMenuListener;
import app.ui.misc.HomeMessageHandler;
import app.ui.misc.HomePagerListener;
import app.ui.misc.HomeTabClickListener;
import app.ui.misc.HomeTabHolder;
import app.ui.misc.HotTopicAdapter;
import app.ui.misc.InviteTask;
import app.ui.misc.MediaEntry;
import app.ui.misc.TabRefreshThread;
import app.ui.misc.ActionListener;
import app.ui.misc.TrackedFragment;
import app.ui.misc.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.callback.CouponCallback;

import app.common.AppSettings;
import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.PermissionHelper;
import app.common.SystemUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.slider.PagerSlider;

import app.dialog.ArticleSelectDialog;
import app.dialog.GuideDialog;
import app.dialog.InputDialog;
import app.dialog.LoadingDialog;
import app.dialog.MiddleMenuDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.support.ArticleSource;

import app.writing.WritingDao;

import app.model.MediaItem;
import app.model.Outline;

import slider.SliderClickListener;

public class HomeFragment extends TrackedFragment implements View.OnClickListener {

    /**
     * The action string is prefixed with the fully qualified class name, so it cannot equal an
     * action built the same way by another class.
     */
    public static final String OUTLINE_CHANGE_ACTION = com.obvetro.memoir.ui.HomeFragment.class.getName() + ".ACTION_OUTLINE_CHANGE";

    /**
     * Filled in onCreateView with six entries, each an icon resource, a label string and an
     * integer third argument; it is cleared first so that re-creating the view does not add the
     * entries twice.
     */
    public final ArrayList<MediaEntry> hotTopics = new ArrayList<MediaEntry>();
    public final ArrayList pendingList = new ArrayList();
    public LoadingDialog dataHelper;
    public LinearLayout hideTopicsLayout;
    public View titleBackground;
    public PagerSlider pagerSlider;
    public ImageView addButton;
    public ImageView foldButton;
    public ActionListener selectionListener;
    public ImageView tutorialButton;
    public ImageView inviteAcceptButton;
    public ImageView inviteButton;
    /**
     * Holds only 1, 2 or 3 in the shown code: the iv_select click cycles 1 to 2 to 3 and back to
     * 1, while removeOutlineChapters and onOwnerChanged reset it to 1. updateSelectIcon draws
     * nothing for any other value.
     */
    public int selectMode = 1;
    public String pendingInput;
    public RecyclerView hotTopicsView;
    public boolean isReady = false;
    public boolean autoRefresh = false;
    public HomeTabHolder outlinePagerAdapter;
    public ImageView hideTopicsIcon;
    public LinearLayout hotTopicsLayout;
    public TextView titleView;
    public TextView hotTitleView;
    public TextView hideTextView;
    public ImageView selectButton;
    public ViewPager viewPager;
    public HomeMessageHandler handler;
    public MyBroadcastReceiver receiver;
    /**
     * Must hold a decimal user id for showAddImagesDialog to go past parsing. onResume opens that
     * dialog only while this is non-empty.
     */
    public String userIdText;

    /**
     * Both maps are keyed by the pager index of the page that was current when the fold button was
     * clicked. foldStates gets true when the button was selected before the click and false
     * otherwise, and each click writes false into foldOverrides for that page.
     */
    public final HashMap<Integer, Boolean> foldStates = new HashMap<Integer, Boolean>();
    public final HashMap<Integer, Boolean> foldOverrides = new HashMap<Integer, Boolean>();
    /**
     * Mirrors whether hotTopicsView is visible; it is flipped only by the ll_hide_topics click,
     * together with the icon state and the label text.
     */
    public boolean topicsVisible = true;
    public GuideController guideHelper;
    /** 引导第一步已完成 */
    public boolean guideStep1Done = false;

    /**
     * Sends SyncService an explicit intent with type 8, the item's localId as contentId, and the
     * user id. When the fragment is not attached, getContext returns null and nothing is sent.
     */
    public static void startContentSync(HomeFragment fragment, MediaItem item, long userId) {
        if (fragment.getContext() != null) {
            Intent serviceIntent = new Intent(fragment.getContext(), SyncService.class);
            serviceIntent.putExtra("type", 8);
            serviceIntent.putExtra("contentId", item.localId);
            serviceIntent.putExtra("userId", userId);
            fragment.getContext().startService(serviceIntent);
        }
    }

    /**
     * Request 1 reads the "qrcode_result" extra and request 2 reads the "invite_code" extra;
     * either value, when non-empty, goes to a new background thread running InviteTask with
     * argument 0, so the UI thread never waits for it. Request 0 goes to
     * PermissionHelper.handleDenied whatever the result code is.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String qrResult = data.getStringExtra("qrcode_result");
            if (!TextUtils.isEmpty(qrResult)) {
                new Thread(new InviteTask(this, qrResult, 0)).start();
            }
        } else if (requestCode == 2 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String inviteCode = data.getStringExtra("invite_code");
            if (!TextUtils.isEmpty(inviteCode)) {
                new Thread(new InviteTask(this, inviteCode, 0)).start();
            }
        } else if (requestCode == 0) {
            PermissionHelper.handleDenied(this, requestCode);
        }
    }

    /**
     * The handler and the receiver are created here, before onCreateView, so they exist by the
     * time the views and onResume use them. The receiver is registered for three actions and
     * unregistered in onDestroy, and the guide callback is an ActionListener with code 8 that
     * onDestroy later clears.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        dataHelper = new LoadingDialog(getContext());
        handler = new HomeMessageHandler(this);
        receiver = new MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter(LoginActivity.ACTION_LOGIN);
        filter.addAction("ACTION_SKIN_CHANGE");
        filter.addAction(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);
        SystemUtils.registerReceiverCompat(receiver, filter);
        guideHelper = new GuideController(getActivity());
        guideHelper.callback = new ActionListener(8, this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View contentView = inflater.inflate(R.layout.fragment_home, container, false);

        ColorUtils.getThemeColor();

        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        // The typeface is read from the app's assets again each time the view is created and is
        // applied only to the title.
        Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "Alibaba_PuHuiTi_2.0_95_ExtraBold_95_ExtraBold.ttf");
        titleView.setTypeface(boldTypeface);

        titleBackground = contentView.findViewById(R.id.v_title_bg);

        tutorialButton = (ImageView) contentView.findViewById(R.id.iv_tutorial);
        // The same image resource is used for both states, so only the two colour arguments tell
        // the pressed state apart; the inviteAccept, invite and add buttons are built the same
        // way.
        StateListDrawable tutorialDrawable = ViewUtils.createStateDrawable(-16777216, 16777215, R.drawable.home_tutorial, R.drawable.home_tutorial, android.R.attr.state_pressed);
        tutorialButton.setImageDrawable(tutorialDrawable);
        tutorialButton.setOnClickListener(this);

        inviteAcceptButton = (ImageView) contentView.findViewById(R.id.iv_inviteAccept);
        StateListDrawable inviteAcceptDrawable = ViewUtils.createStateDrawable(-16777216, 16777215, R.drawable.home_invite_accept, R.drawable.home_invite_accept, android.R.attr.state_pressed);
        inviteAcceptButton.setImageDrawable(inviteAcceptDrawable);
        inviteAcceptButton.setOnClickListener(this);

        inviteButton = (ImageView) contentView.findViewById(R.id.iv_invite);
        StateListDrawable inviteDrawable = ViewUtils.createStateDrawable(-16777216, 16777215, R.drawable.home_invite, R.drawable.home_invite, android.R.attr.state_pressed);
        inviteButton.setImageDrawable(inviteDrawable);
        inviteButton.setOnClickListener(this);

        hotTopicsLayout = (LinearLayout) contentView.findViewById(R.id.ll_hot_topics);
        hideTopicsLayout = (LinearLayout) contentView.findViewById(R.id.ll_hide_topics);
        hideTopicsLayout.setOnClickListener(this);

        hotTitleView = (TextView) contentView.findViewById(R.id.tv_hotTitle);
        hideTextView = (TextView) contentView.findViewById(R.id.tv_hide);

        hideTopicsIcon = (ImageView) contentView.findViewById(R.id.iv_hide_topics);
        // The icon switches images on the selected state, and onClick sets that state to true
        // while the hot topics are hidden.
        StateListDrawable hideIconDrawable = ViewUtils.createStateDrawable(0, -1, R.mipmap.home_hide, R.mipmap.articleedit_eye, android.R.attr.state_selected);
        hideTopicsIcon.setImageDrawable(hideIconDrawable);

        hotTopicsView = (RecyclerView) contentView.findViewById(R.id.rcv_hot_topics);
        // Horizontal and not reversed, so the topics scroll sideways in the order they are added
        // below.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        hotTopicsView.setLayoutManager(layoutManager);

        HotTopicAdapter hotTopicAdapter = new HotTopicAdapter(this);
        hotTopics.clear();
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_childhood_, getString(R.string.home_hot_childhood), 6));
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_work, getString(R.string.home_hot_work), 8));
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_marriage, getString(R.string.home_hot_marriage), 9));
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_unforgetable, getString(R.string.home_hot_unforgetable), 30));
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_wisdom, getString(R.string.home_hot_wisdom), 46));
        hotTopics.add(new MediaEntry(R.mipmap.home_hot_interest, getString(R.string.home_hot_interest), 42));
        hotTopicsView.setAdapter(hotTopicAdapter);

        pagerSlider = (PagerSlider) contentView.findViewById(R.id.pager_slider);
        viewPager = (ViewPager) contentView.findViewById(R.id.view_pager);

        // Tab 0 gets the reference-outline title and tab 1 the user's own outline title; the
        // font-size branch of the receiver relies on there being exactly two tabs.
        ArrayList<String> tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.home_outline_refer));
        tabTitles.add(getString(R.string.home_outline_mine));

        ArrowTagAdapter tabStyle = new ArrowTagAdapter(this);
        pagerSlider.setTabViewProvider(tabStyle);
        pagerSlider.setFillViewport(false);

        // Rebuild one tab view per title, each forwarding clicks to the tab listener
        HomeTabClickListener tabClickListener = new HomeTabClickListener(this);
        // tabCount is set from the title list before the loop, so this loop and the weight loop
        // below both walk the same number of children.
        ViewGroup tabsContainer = pagerSlider.tabsContainer;
        tabsContainer.removeAllViews();
        pagerSlider.tabCount = tabTitles.size();
        for (int i = 0; i < pagerSlider.tabCount; i++) {
            View tabView = pagerSlider.tabViewProvider.createView(pagerSlider.getContext(), i, tabTitles.get(i));
            tabView.setOnClickListener(new SliderClickListener(pagerSlider, tabClickListener));
            // The layout params are WRAP_CONTENT width and MATCH_PARENT height; the next loop then
            // gives each tab weight 1, so the two tabs split the width equally.
            tabsContainer.addView(tabView, i, new LinearLayout.LayoutParams(-2, -1));
        }
        // Must run after all tab views are added, because it restyles the children that are
        // already in tabsContainer.
        pagerSlider.updateTabViews();

        for (int i = 0; i < pagerSlider.tabCount; ++i) {
            View tabView = pagerSlider.tabsContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            params.weight = 1.0f;
            // The text is set to fake bold only when the active provider is the slider's own
            // tabStyle and the tab contains a TextView with the id tv_content.
            if (pagerSlider.tabViewProvider == pagerSlider.tabStyle && tabView.findViewById(R.id.tv_content) instanceof TextView) {
                ((TextView) tabView.findViewById(R.id.tv_content)).getPaint().setFakeBoldText(true);
            }
        }

        // With the line indicator off and both dimensions set to 0 dp, the indicator occupies no
        // space, so the colour set next has no visible effect.
        pagerSlider.setLineIndicator(false);
        pagerSlider.setIndicatorHeight(ViewUtils.dpToPx(0.0f));
        pagerSlider.setIndicatorWidth(ViewUtils.dpToPx(0.0f));
        pagerSlider.setIndicatorColor(0xFF0000);
        pagerSlider.setTextSize(2.9f);
        pagerSlider.setTextColor(-16777216);
        pagerSlider.setSelectedTextColor(-16777216);

        // The child fragment manager makes the pager's pages belong to this fragment, so they are
        // restored and destroyed along with it.
        outlinePagerAdapter = new HomeTabHolder(this, getChildFragmentManager());
        viewPager.setAdapter(outlinePagerAdapter);
        viewPager.addOnPageChangeListener(new HomePagerListener(this));

        foldButton = (ImageView) contentView.findViewById(R.id.iv_foldOrUnFold);
        StateListDrawable foldDrawable = ViewUtils.createStateDrawable(0, 0, R.drawable.home_unfold, R.drawable.home_fold, android.R.attr.state_selected);
        foldButton.setImageDrawable(foldDrawable);
        foldButton.setOnClickListener(this);

        selectButton = (ImageView) contentView.findViewById(R.id.iv_select);
        selectButton.setOnClickListener(this);
        // The select button starts hidden, and updateSelectIcon still runs next so that its icon
        // already matches selectMode 1; that call needs selectButton to be assigned first.
        selectButton.setVisibility(View.GONE);

        updateSelectIcon();

        addButton = (ImageView) contentView.findViewById(R.id.iv_add);
        StateListDrawable addDrawable = ViewUtils.createStateDrawable(-13421773, 16777215, R.mipmap.home_add, R.mipmap.home_add, android.R.attr.state_pressed);
        addButton.setImageDrawable(addDrawable);
        addButton.setOnClickListener(this);
        addButton.setVisibility(View.GONE);

        // Both calls depend on what was set up above: refreshTextSizes does nothing until
        // hotTopicsView has an adapter, and applyThemeColors dereferences hideTopicsLayout,
        // pagerSlider and titleBackground.
        refreshTextSizes();
        applyThemeColors();

        AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");

        // Started with this fragment and argument 0; it runs on its own thread rather than on the
        // UI thread.
        TabRefreshThread tabRefreshThread = new TabRefreshThread(this, 0);
        tabRefreshThread.start();

        // The pager and its pages exist from here on; HomeActivity's menus wait for this.
        isReady = true;
        return contentView;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onDestroy() {
        // Unregistering goes through the application context, which must match the context
        // registerReceiverCompat used.
        super.onDestroy();
        if (receiver != null) {
            getContext().getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        // Dismissing the guide and nulling its callback releases the ActionListener that holds
        // this fragment.
        if (guideHelper != null) {
            guideHelper.dismissGuide();
            guideHelper.removeCloseButton();
            guideHelper.callback = null;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 0) {
            PermissionHelper.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Record the guide step the user left at while the guide was still showing
        if (guideHelper != null && guideHelper.guideView != null && guideHelper.closeButton != null && guideHelper.closeButton.getVisibility() == View.VISIBLE) {
            // The step number is appended to the event label, so leaving at step 2 logs
            // "exit_step2" under code 32.
            int stepCode = 32;
            ViewUtils.trackEvent(stepCode, "exit_step" + guideHelper.step);
        }
    }

    /**
     * Pending shared images are offered only once a user id is known; message 12 is sent to the
     * handler on every resume, whether or not the dialog opened.
     */
    @Override
    public final void onResume() {
        super.onResume();

        if (!TextUtils.isEmpty(userIdText)) {
            showAddImagesDialog();
        }
        handler.sendEmptyMessage(12);
    }

    /**
     * The stored comma-separated list is cleared as soon as a non-empty value is read, before
     * userIdText is checked, so any one stored list is handed to at most one dialog. For example,
     * "a.jpg,b.jpg" becomes a list of two paths; split drops trailing empty entries but keeps
     * empty ones in the middle.
     */
    public final void showAddImagesDialog() {
        String imagePathsStr = AppSettings.getInstance().getStringSetting("KEY_STR_ADD_IMGS");
        if (!TextUtils.isEmpty(imagePathsStr)) {
            AppSettings.getInstance().setString("KEY_STR_ADD_IMGS", "");
            List<String> imagePaths = Arrays.asList(imagePathsStr.split(","));

            if (!TextUtils.isEmpty(userIdText)) {
                long userId = 0;
                try {
                    // A non-numeric id becomes -1, which the next check treats as "no user", so no
                    // dialog is shown.
                    userId = Long.parseLong(userIdText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    userId = -1L;
                }

                if (userId != -1L) {
                    ArticleSelectDialog dialog = new ArticleSelectDialog(userId, getActivity(), new ArticleSource(this, imagePaths, userId));
                    try {
                        // The dialog's inner dialog may be null, and any exception thrown while
                        // showing it is printed and ignored.
                        if (dialog.dialog != null) {
                            dialog.dialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The outline owner changed: a running selection belonged to the old outline and ends, and
     * images shared in while no owner was known are offered now.
     */
    public final void onOwnerChanged() {
        selectMode = 1;
        updateSelectIcon();
        showAddImagesDialog();
    }

    /**
     * Returns the selected chapters only when the current page is an OutlineFragment; for any
     * other page it returns a new empty list.
     */
    public final ArrayList getCurrentChapters() {
        int currentPos = viewPager.getCurrentItem();
        Fragment p = outlinePagerAdapter.getFragment(currentPos);
        return p instanceof OutlineFragment ? ((OutlineFragment) p).getSelectedChapters() : new ArrayList();
    }

    /**
     * Reads the theme colour once. The hide-topics pill gets a 20 dp radius in the full colour,
     * and the title background gets a 5 dp radius in the same colour with its alpha scaled by 0.5.
     * It runs from onCreateView and again on every skin-change broadcast.
     */
    public final void applyThemeColors() {
        int themeColor = ColorUtils.getThemeColor();

        GradientDrawable topicsBg = ViewUtils.createRoundedBackground(ViewUtils.dpToPx(20.0f), themeColor);
        hideTopicsLayout.setBackground(topicsBg);
        pagerSlider.updateTabViews();

        int bgColor = ColorUtils.scaleAlpha(0.5f, themeColor);
        GradientDrawable titleBg = ViewUtils.createRoundedBackground(ViewUtils.dpToPx(5.0f), bgColor);
        titleBackground.setBackground(titleBg);
    }

    /**
     * Does nothing until the hot-topics adapter is attached; after that it rebinds the topic items
     * and re-applies sizes to the three header texts. The font-size broadcast calls it.
     */
    public final void refreshTextSizes() {
        if (hotTopicsView != null && hotTopicsView.getAdapter() != null) {
            hotTopicsView.getAdapter().notifyDataSetChanged();
            ViewUtils.applyTextSize(titleView, 3.5f);
            ViewUtils.applyTextSize(hotTitleView, 2.8f);
            ViewUtils.applyTextSize(hideTextView, 2.7f);
        }
    }

    /**
     * Works only when the current page is an OutlineFragment. With a non-empty list and a user id,
     * it collects every chapter id with its descendant ids and every distinct bookId; for example,
     * chapter 5 with children 7 and 8 in book 2 gives chapter ids [5, 7, 8] and book ids [2]. It
     * then drops those rows from the adapter list, renumbers the rest and requests a sync.
     */
    public final void removeOutlineChapters(List chapters) {
        selectMode = 1;
        updateSelectIcon();

        int currentPos = viewPager.getCurrentItem();
        Fragment p = outlinePagerAdapter.getFragment(currentPos);
        if (p instanceof OutlineFragment) {
            OutlineFragment outlineFragment = (OutlineFragment) p;

            if (!chapters.isEmpty() && !TextUtils.isEmpty(outlineFragment.userId)) {
                long userId = Long.parseLong(outlineFragment.userId);
                ArrayList bookIds = new ArrayList();
                ArrayList chapterIds = new ArrayList();

                for (Object obj : chapters) {
                    Outline chapter = (Outline) obj;
                    // chapter.localId is autoboxed to Long, so contains compares by value against
                    // the Long entries stored here.
                    if (!chapterIds.contains(chapter.localId)) {
                        chapterIds.add(Long.valueOf(chapter.localId));
                    }
                    long bookId = chapter.bookId;
                    if (!bookIds.contains(bookId)) {
                        bookIds.add(Long.valueOf(bookId));
                    }
                    outlineFragment.collectDescendantIds(chapter.localId, chapterIds);
                }

                ArrayList outlines = outlineFragment.items;
                // The loop walks backwards so that removing index i does not shift the indexes
                // still waiting to be checked; after each removal, the adapter is told about the
                // removed row and about its neighbours that still lie within the shortened list.
                for (int i = outlines.size() - 1; i >= 0; i--) {
                    if (chapterIds.contains(((Outline) outlines.get(i)).localId)) {
                        outlines.remove(i);
                        outlineFragment.outlineAdapter.notifyItemRemoved(i);
                        if (i > 0) {
                            outlineFragment.outlineAdapter.notifyItemChanged(i - 1);
                        }
                        if (i < outlines.size() - 1) {
                            outlineFragment.outlineAdapter.notifyItemChanged(i + 1);
                        }
                    }
                }

                // The database stays open for the whole renumbering loop and is closed right after
                // it.
                WritingDao dao = new WritingDao(outlineFragment.getContext());
                dao.openDatabase();

                // Renumber the remaining siblings of each affected parent
                for (Object bookIdObj : bookIds) {
                    long bookId = (Long) bookIdObj;
                    // Children are sorted with ChapterComparator mode 2 and numbered from 1, and
                    // only rows whose stored position differs are written. For example, remaining
                    // positions 1, 3, 4 leave the first row untouched and rewrite the others as 2
                    // and 3, each with the current time and pushed set to 0.
                    ArrayList bookChapters = dao.queryChildChapters(bookId, userId);
                    Collections.sort(bookChapters, new ChapterComparator(2, outlineFragment));

                    long position = 1L;
                    for (Object obj : bookChapters) {
                        Outline chapter = (Outline) obj;
                        if (chapter.position != position) {
                            ContentValues values = new ContentValues();
                            values.put("orderNum", position);
                            values.put("updateTime", System.currentTimeMillis());
                            values.put("pushed", Integer.valueOf(0));
                            dao.updateChapter(chapter.localId, values, userId);

                            for (int i = 0; i < outlines.size(); i++) {
                                Outline outline = (Outline) outlines.get(i);
                                if (outline.localId == chapter.localId) {
                                    // The matching in-memory outline is updated to the same
                                    // position, its depth is reset to 0, and only its row is
                                    // redrawn; the search stops at the first match.
                                    outline.position = position;
                                    outline.depth = 0;
                                    outlineFragment.outlineAdapter.notifyItemChanged(i);
                                    break;
                                }
                            }
                        }
                        position++;
                    }
                }

                dao.close();
                // The selection is cleared only after all database writes, so refreshSelection
                // sees the list without the deleted chapters.
                outlineFragment.selectedIds.clear();
                outlineFragment.refreshSelection();

                if (!bookIds.isEmpty()) {
                    Intent serviceIntent = new Intent(outlineFragment.getContext(), SyncService.class);
                    serviceIntent.putExtra("type", 7);
                    serviceIntent.putExtra("userId", userId);
                    AppUtils.startServiceSafely(outlineFragment.getContext(), serviceIntent);
                }

                // Besides setting the mode field directly, setMode(1) is also called. The two app
                // broadcasts then tell the reference-outline and outline-edit receivers that the
                // outline changed.
                outlineFragment.mode = 1;
                outlineFragment.setMode(1);
                SystemUtils.sendAppBroadcast(new Intent(OutlineReferFragment.ACTION_REFRESH_GRAY));
                SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
            }

            // This runs even when nothing was deleted, so the selection views always reflect the
            // page's current selection.
            if (selectionListener != null) {
                selectionListener.updateSelectionViews(outlineFragment.getSelectedChapters());
            }
        }
    }

    /**
     * Mode 1 tints home_select with a fixed colour and asks the listener to hide the home views;
     * mode 2 uses home_select_none in the theme colour and mode 3 uses home_select in the theme
     * colour, and both of these show the views. selectButton must already be assigned.
     */
    public final void updateSelectIcon() {
        if (selectMode == 1) {
            Drawable drawable = ViewUtils.tintDrawable(R.drawable.home_select, -16777216);
            selectButton.setImageDrawable(drawable);
            if (selectionListener != null) {
                selectionListener.setHomeViewsVisible(false);
            }
        } else if (selectMode == 2) {
            Drawable drawable = ViewUtils.tintDrawable(R.drawable.home_select_none, ColorUtils.getThemeColor());
            selectButton.setImageDrawable(drawable);
            if (selectionListener != null) {
                selectionListener.setHomeViewsVisible(true);
            }
        } else if (selectMode == 3) {
            Drawable drawable = ViewUtils.tintDrawable(R.drawable.home_select, ColorUtils.getThemeColor());
            selectButton.setImageDrawable(drawable);
            if (selectionListener != null) {
                selectionListener.setHomeViewsVisible(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        // Each click flips between hidden and shown, and the icon's selected state and the
        // show/hide label change together with it.
        if (viewId == R.id.ll_hide_topics) {
            if (topicsVisible) {
                hotTopicsView.setVisibility(View.GONE);
                hideTopicsIcon.setSelected(true);
                hideTextView.setText(R.string.home_show);
                topicsVisible = false;
            } else {
                hotTopicsView.setVisibility(View.VISIBLE);
                hideTopicsIcon.setSelected(false);
                hideTextView.setText(R.string.home_hide);
                topicsVisible = true;
            }
        } else if (viewId == R.id.iv_foldOrUnFold) {
            int page = viewPager.getCurrentItem();
            Fragment p = outlinePagerAdapter.getFragment(page);
            int actionCode;

            // The selected state is flipped first, and everything below reads the new state.
            if (foldButton.isSelected()) {
                foldButton.setSelected(false);
                foldStates.put(page, true);
            } else {
                foldButton.setSelected(true);
                foldStates.put(page, false);
            }

            foldOverrides.put(page, false);
            // The button is disabled here, and nothing in this method enables it again.
            foldButton.setEnabled(false);

            // Fold sends message 3 carrying a copy of the page's list, so the handler does not see
            // later changes to that list; unfold sends the empty message 5. Both page types are
            // handled the same way.
            if (p instanceof OutlineReferFragment) {
                OutlineReferFragment referFragment = (OutlineReferFragment) p;
                if (foldButton.isSelected()) {
                    ArrayList copy = new ArrayList();
                    copy.addAll(referFragment.visibleChapters);
                    Message msg = referFragment.delayHandler.obtainMessage();
                    msg.what = 3;
                    msg.obj = copy;
                    referFragment.delayHandler.sendMessage(msg);
                } else {
                    referFragment.delayHandler.sendEmptyMessage(5);
                }

                // Tracking is skipped while the guide is at step 1; the reference page logs code 2
                // or 3 and the own-outline page logs code 4 or 5.
                if (guideHelper == null || guideHelper.step != 1) {
                    actionCode = foldButton.isSelected() ? 2 : 3;
                    ViewUtils.trackEvent(actionCode, "CLICK");
                }
            } else if (p instanceof OutlineFragment) {
                OutlineFragment fragment = (OutlineFragment) p;
                if (foldButton.isSelected()) {
                    ArrayList copy = new ArrayList();
                    copy.addAll(fragment.items);
                    Message msg = fragment.handler.obtainMessage();
                    msg.what = 3;
                    msg.obj = copy;
                    fragment.handler.sendMessage(msg);
                } else {
                    fragment.handler.sendEmptyMessage(5);
                }

                actionCode = foldButton.isSelected() ? 4 : 5;
                ViewUtils.trackEvent(actionCode, "CLICK");
            }
        } else if (viewId == R.id.iv_select) {
            int page = viewPager.getCurrentItem();
            Fragment p = outlinePagerAdapter.getFragment(page);

            // The mode cycles 1 to 2, 2 to 3, and 3 back to 1.
            int oldMode = selectMode;
            if (oldMode == 1) {
                selectMode = 2;
            } else if (oldMode == 2) {
                selectMode = 3;
            } else if (oldMode == 3) {
                selectMode = 1;
            }

            updateSelectIcon();

            // Only an OutlineFragment receives the new mode; on the reference page only the icon
            // changes.
            if (p instanceof OutlineFragment) {
                OutlineFragment fragment = (OutlineFragment) p;
                fragment.setMode(selectMode);
                if (selectionListener != null) {
                    selectionListener.updateSelectionViews(fragment.getSelectedChapters());
                }
            }
        } else if (viewId == R.id.iv_add) {
            ViewUtils.trackEvent(11, "CLICK");

            // When the user is not logged in, the pager jumps back to tab 0, the login screen
            // opens, and no chapter is created.
            boolean isLoggedIn = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
            if (!isLoggedIn) {
                viewPager.setCurrentItem(0);
                startActivity(new Intent(getContext(), WXLoginActivity.class));
                return;
            }

            int page = viewPager.getCurrentItem();
            Fragment p = outlinePagerAdapter.getFragment(page);
            // Adding a chapter works only on an OutlineFragment page; on any other page the click
            // only logs the event.
            OutlineFragment fragment = p instanceof OutlineFragment ? (OutlineFragment) p : null;
            if (fragment == null) {
                return;
            }

            InputDialog dialog = new InputDialog(getContext(), getString(R.string.drenamechapter_create_title), getString(R.string.drenamechapter_pls_input_chapter_name), "", true);
            dialog.show();
            // The listener is attached after show(); it receives this fragment, the outline page
            // and code 28 to handle the entered name.
            dialog.listener = new CouponCallback(this, fragment, 28);
        } else if (viewId == R.id.iv_inviteAccept) {
            ViewUtils.trackEvent(29, "CLICK");

            boolean isLoggedIn = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
            if (!isLoggedIn) {
                ViewUtils.trackEvent(29, "NOT LOGIN");
                startActivity(new Intent(getContext(), WXLoginActivity.class));
                return;
            }

            // The menu offers two string resources, scan and manual input, and HomeMenuListener
            // handles the choice.
            ArrayList options = new ArrayList();
            options.add(R.string.home_middlemenu_scan);
            options.add(R.string.home_middlemenu_input);

            MiddleMenuDialog menuDialog = new MiddleMenuDialog(options, getActivity());
            menuDialog.show();
            menuDialog.callback = new HomeMenuListener(this);
        } else if (viewId == R.id.iv_tutorial) {
            ViewUtils.trackEvent(30, "CLICK");

            // Showing the dialog is skipped when its inner dialog is null, and any exception it
            // throws is printed and ignored.
            GuideDialog guideDialog = new GuideDialog(getContext());
            try {
                if (guideDialog.dialog != null) {
                    guideDialog.dialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (viewId == R.id.iv_invite) {
            ViewUtils.trackEvent(28, "CLICK");

            // Unlike iv_add, a logged-out user here leaves the pager tab unchanged and is only
            // sent to the login screen.
            boolean isLoggedIn = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
            if (!isLoggedIn) {
                startActivity(new Intent(getContext(), WXLoginActivity.class));
                ViewUtils.trackEvent(28, "NOT LOGIN");
                return;
            }

            Intent intent = new Intent(getActivity(), InviteActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Handles the three actions registered in onCreate and ignores a null intent or an empty
     * action. A login sends message 2 to the handler, a skin change repaints with
     * applyThemeColors, and a font change re-sizes the header texts, fetches both pages from the
     * adapter and restyles the tabs.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals(LoginActivity.ACTION_LOGIN)) {
                handler.sendEmptyMessage(2);
            } else if (action.equals("ACTION_SKIN_CHANGE")) {
                applyThemeColors();
            } else if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
                refreshTextSizes();

                if (outlinePagerAdapter != null) {
                    // The pager always holds two tabs
                    int i = 0;
                    while (i < 2) {
                        outlinePagerAdapter.getFragment(i);
                        i++;
                    }
                }
                pagerSlider.updateTabViews();
            }
        }
    }
}
