/*
 * Runs the home screen's message-driven updates. It holds the fragment only weakly and drops
 * messages once the fragment is gone, detached or being removed. Codes 0 and 1 settle whose
 * outline the screen shows: they record the chosen id, persist it as KEY_STR_USERID_MODIFY,
 * broadcast OUTLINE_CHANGE_ACTION, and refresh the outline pages and tab titles. Other codes react
 * to the login state, scroll to a chapter after a delay, show a one-time coupon dialog or start a
 * background load. Code 2 always queues code 12, and code 3 re-posts itself until the outline page
 * is attached.
 */
package app.ui.misc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.callback.CouponCallback;
import app.common.AppSettings;
import app.common.StringUtils;
import app.common.SystemUtils;
import app.dialog.CouponDialog;
import app.dialog.WarningDialog;
import app.model.Coupon;
import app.model.Invitation;
import app.task.BackgroundTask;
import app.writing.WritingDao;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 首页消息处理器
 */
public final class HomeMessageHandler extends Handler {

    /**
     * The weak reference lets the fragment be garbage-collected while messages for it are still
     * queued.
     */
    public final WeakReference<HomeFragment> fragmentRef;

    public HomeMessageHandler(HomeFragment fragment) {
        fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        HomeFragment fragment = fragmentRef.get();
        if (fragment == null || fragment.isDetached() || fragment.isRemoving()) {
            return;
        }
        // This is the default display name for the owner. It is replaced by an inviter's phone
        // number only when a stored owner is matched below.
        String phoneNumber = "我";
        switch (msg.what) {
            case 0:
                // msg.obj is cast to the invitation list. When it is null or empty, all invitation
                // handling is skipped and the owner stays the signed-in user.
                List<Invitation> invitations = (List<Invitation>) msg.obj;
                ArrayList<Invitation> pendingInvitations = new ArrayList<>();
                ArrayList<Long> seenUserIds = new ArrayList<>();
                String currentUserIdStr = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
                // The signed-in id is parsed here so the user's own entries can be skipped. A
                // missing or non-numeric stored id throws NumberFormatException.
                long _myId = Long.parseLong(currentUserIdStr);

                if (invitations != null && invitations.size() > 0) {
                    for (Invitation inv : invitations) {
                        // Each status-1 invitation gets its own accept/refuse dialog at once.
                        // Status-2 ones are collected once per inviter, skipping the signed-in
                        // user; for example, two status-2 entries from user 7 yield one pending
                        // entry.
                        if (inv.status == 1) {
                            String maskedNumber = StringUtils.maskPhone(inv.phoneNumber);
                            if (TextUtils.isEmpty(maskedNumber)) {
                                // Falls back to the numeric inviter id when the masked phone is
                                // empty.
                                maskedNumber = String.valueOf(inv.fromUserId);
                            }
                            String msgText = fragment.getResources().getString(R.string.warning_invite_message, maskedNumber);
                            WarningDialog dialog = new WarningDialog(fragment.getContext(), fragment.getString(R.string.warning_invite_title), msgText, fragment.getString(R.string.warning_invite_accept), fragment.getString(R.string.warning_invite_refuse));
                            dialog.listener = new android.support.v4.media.session.k_2(this, inv, fragment, 0x10);
                            dialog.show();
                        } else if (inv.status == 2 && !seenUserIds.contains(inv.fromUserId) && inv.fromUserId != _myId) {
                            pendingInvitations.add(inv);
                            seenUserIds.add(inv.fromUserId);
                        }
                    }

                    // The fragment's list is replaced, not merged, so inviters missing from this
                    // reply disappear from the tabs.
                    fragment.pendingList.clear();
                    fragment.pendingList.addAll(pendingInvitations);
                    fragment.pagerSlider.updateTabViews();

                    Iterator pendingIterator = pendingInvitations.iterator();

                    while (pendingIterator.hasNext()) {
                        Invitation pending = (Invitation) pendingIterator.next();
                    }

                    AppSettings prefs = AppSettings.getInstance();
                    // A previously selected owner is kept only while it still appears as a
                    // status-2 inviter. Otherwise the screen reverts to the signed-in user; for
                    // example, a stored id 42 with no matching entry leaves currentUserIdStr as
                    // the user's own id.
                    String ownerId = prefs.getStringSetting("KEY_STR_USERID_MODIFY");
                    if (!TextUtils.isEmpty(ownerId)) {
                        boolean foundMatch = false;
                        for (Invitation candidate : invitations) {
                            if (Long.parseLong(ownerId) == candidate.fromUserId && candidate.status == 2) {
                                foundMatch = true;
                                phoneNumber = candidate.phoneNumber;
                                break;
                            }
                        }
                        if (foundMatch) {
                            currentUserIdStr = ownerId;
                        }
                    }
                }

                // All the refresh work below runs only when the resolved owner differs from the
                // one the fragment already shows, so repeated identical replies send no broadcast.
                if (!currentUserIdStr.equals(fragment.userIdText)) {
                    fragment.userIdText = currentUserIdStr;
                    fragment.pendingInput = phoneNumber;
                    fragment.onOwnerChanged();

                    // Persisting the choice lets the next invitation reply restore it through the
                    // lookup above.
                    AppSettings.getInstance().setString("KEY_STR_USERID_MODIFY", currentUserIdStr);

                    Intent intent = new Intent(HomeFragment.OUTLINE_CHANGE_ACTION);
                    intent.putExtra("userId", Long.parseLong(fragment.userIdText));
                    intent.putExtra("phone", fragment.pendingInput);
                    SystemUtils.sendAppBroadcast(intent);

                    // Page 1 holds the outline and page 0 the reference list. Either may not exist
                    // yet, hence the instanceof checks.
                    androidx.fragment.app.Fragment outlineFragment = fragment.outlinePagerAdapter.getFragment(1);
                    if (outlineFragment instanceof OutlineFragment) {
                        ((OutlineFragment) outlineFragment).setUserId(currentUserIdStr);
                    }

                    androidx.fragment.app.Fragment referFragment = fragment.outlinePagerAdapter.getFragment(0);
                    if (referFragment instanceof OutlineReferFragment) {
                        OutlineReferFragment referFrag = (OutlineReferFragment) referFragment;
                        if (referFrag.chapterAdapter != null) {
                            referFrag.chapterAdapter.notifyDataSetChanged();
                        }
                    }

                    fragment.pagerSlider.updateTabViews();
                    String tabDisplayName;
                    // The second tab reads as the user's own outline when the owner is the
                    // signed-in user. Otherwise it names the inviter by masked phone, and it stays
                    // empty if that inviter is not in the pending list.
                    if (!AppSettings.getInstance().getStringSetting("KEY_STR_USERID").equals(currentUserIdStr)) {
                        tabDisplayName = "";
                        Iterator iterator = pendingInvitations.iterator();
    
                        while (iterator.hasNext()) {
                            Invitation invitation = (Invitation) iterator.next();
                            if (String.valueOf(invitation.fromUserId).equals(currentUserIdStr)) {
                                String maskedPhone = StringUtils.maskPhone(invitation.phoneNumber);
                                if (TextUtils.isEmpty(maskedPhone)) {
                                    maskedPhone = String.valueOf(invitation.fromUserId);
                                }
                                tabDisplayName = fragment.getResources().getString(R.string.home_outline_other_simplify, maskedPhone);
                                break;
                            }
                        }
                    } else {
                        tabDisplayName = fragment.getString(R.string.home_outline_mine);
                    }
                    fragment.pagerSlider.setSecondTabText(tabDisplayName);

                    // Only when the message carries the init flag does a database query fetch the
                    // owner's child chapters of id 0. If any exist, the view pager moves to the
                    // outline page.
                    if (msg.getData().getBoolean("BUNDLE_BOL_INIT")) {
                        WritingDao writingDao = new WritingDao(fragment.getContext());
                        writingDao.openDatabase();
                        ArrayList chapters = writingDao.queryChildChapters(0L, Long.parseLong(fragment.userIdText));
                        writingDao.close();
                        if (chapters.size() > 0) {
                            fragment.viewPager.setCurrentItem(1);
                        }
                    }
                }
                break;
            case 1:
                // Shows the text carried in msg.obj, then switches back to the signed-in user's
                // outline if another owner was being shown.
                new WarningDialog(fragment.getContext(), "", (String) msg.obj, fragment.getString(R.string.warning_i_know), "").show();
                String newUserId = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
                if (!newUserId.equals(fragment.userIdText)) {
                    fragment.userIdText = newUserId;
                    // Resets the name to the same default used for the user's own outline.
                    fragment.pendingInput = "我";
                    fragment.onOwnerChanged();

                    Intent intent = new Intent(HomeFragment.OUTLINE_CHANGE_ACTION);
                    intent.putExtra("userId", Long.parseLong(fragment.userIdText));
                    intent.putExtra("phone", fragment.pendingInput);
                    SystemUtils.sendAppBroadcast(intent);

                    AppSettings.getInstance().setString("KEY_STR_USERID_MODIFY", newUserId);

                    androidx.fragment.app.Fragment outlineFragment = fragment.outlinePagerAdapter.getFragment(1);
                    if (outlineFragment instanceof OutlineFragment) {
                        ((OutlineFragment) outlineFragment).setUserId(newUserId);
                    }

                    fragment.pagerSlider.updateTabViews();
                    String simplifiedTitle = fragment.getString(R.string.home_outline_mine);
                    fragment.pagerSlider.setSecondTabText(simplifiedTitle);
                }
                break;
            case 2:
                // When logged in, the tabs are refreshed on a separate thread. When logged out,
                // the owner is cleared, the first page is shown and pending inviters are dropped.
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED")) {
                    new TabRefreshThread(fragment).start();
                } else {
                    fragment.userIdText = null;
                    fragment.pendingInput = null;

                    if (fragment.viewPager.getCurrentItem() != 0) {
                        fragment.viewPager.setCurrentItem(0);
                    }
                    fragment.pendingList.clear();
                    fragment.pagerSlider.updateTabViews();
                }
                // In both cases code 12 is queued next, and it may start the background load.
                sendEmptyMessage(12);
                break;
            case 3:
                // msg.obj must be a Long; it becomes the outline's lastChapterId and the scroll
                // target.
                long targetTime = (Long) msg.obj;
                boolean jumpToDetail = msg.getData().getBoolean("BUNDLE_BOL_GUIDE");
                androidx.fragment.app.Fragment currentFragment = fragment.outlinePagerAdapter.getFragment(1);

                if (!(currentFragment instanceof OutlineFragment) || !((OutlineFragment) currentFragment).isAdded()) {
                    // 大纲页尚未就绪，稍后重试
                    Message _msg = obtainMessage();
                    _msg.what = 3;
                    _msg.obj = (long) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("BUNDLE_BOL_GUIDE", jumpToDetail);
                    _msg.setData(bundle);
                    // Retries after 20 ms (0x14) with the same target and guide flag, for as long
                    // as page 1 is not an attached OutlineFragment.
                    sendMessageDelayed(_msg, 0x14L);
                    break;
                }

                OutlineFragment outline = (OutlineFragment) currentFragment;
                outline.lastChapterId = targetTime;
                outline.pendingGuide = jumpToDetail;
                OutlineFragment.scrollToChapter(outline, targetTime);
                break;
            case 10:
                Coupon coupon = (Coupon) msg.obj;
                String action = HomeFragment.OUTLINE_CHANGE_ACTION;

                if (fragment.getActivity() != null) {
                    CouponDialog couponDialog = new CouponDialog(fragment.getActivity(), coupon);
                    couponDialog.target = new CouponCallback(fragment, coupon, 0x1b);
                    try {
                        // The coupon dialog is shown at most once: the flag is set only after show
                        // succeeds, and any exception from showing is printed and swallowed.
                        if (!AppSettings.getInstance().getBoolean("KEY_BOL_COUPON_SHOWN")) {
                            Dialog dialog = couponDialog.dialog;
                            if (dialog != null) {
                                dialog.show();
                                AppSettings.getInstance().setBoolean("KEY_BOL_COUPON_SHOWN", true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is set even when the dialog was not shown. While it is true, code 12
                    // does not start BackgroundTask.
                    fragment.autoRefresh = true;
                }
                break;
            case 12: {
                String changeAction = HomeFragment.OUTLINE_CHANGE_ACTION;
                // Starts the background load only for a logged-in user, and only when the coupon
                // path has not set autoRefresh.
                if (AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED") && !fragment.autoRefresh) {
                    new BackgroundTask(fragment).start();
                }
                break;
            }
        }
    }
}
