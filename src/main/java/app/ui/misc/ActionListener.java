package app.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;

import androidx.cardview.widget.CardView;

import app.auth.LoginCallback;
import app.chat.AiChatMode;
import app.common.Analytics;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.PhoneUtils;
import app.dialog.AlphaIndexCallback;
import app.dialog.DialogActionListener;
import app.dialog.PaymentDialog;
import app.dialog.PositionChangeListener;
import app.model.ArticleNode;
import app.model.Outline;
import app.model.UserInfo;
import app.task.BackgroundTask;
import app.task.RecordListener;
import app.util.FileNameUtils;

import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.AudioRecordActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.TextInputActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One object serves many unrelated callbacks; each one casts target to the host type it expects,
 * so an instance must only be registered where its target matches.
 */
public class ActionListener implements androidx.swiperefreshlayout.widget.k_2, d3.d_2, RecordListener, PositionChangeListener, AlphaIndexCallback, Refreshable, DialogActionListener, z.a_2, l.c_2 {

    // Selects which host the shared callbacks act on
    public final int mode;
    public final Object target;

    /**
     * target here is a RectF, so only callbacks that never cast target, such as the card drawable
     * methods, work on an instance built this way.
     */
    public ActionListener() {
        this.mode = 0;
        this.target = new RectF();
    }

    /**
     * Each request code must match the result handling in ArticleEditActivity, or the picked media
     * is ignored.
     */
    public void onPopupMenuClick(int actionId) {
        Analytics.getInstance().recordButtonClick("popup_menu_click");
        ArticleEditActivity activity = (ArticleEditActivity) target;
        switch (AiChatMode.ordinal(actionId)) {
            case 0: {
                ViewUtils.reportFunctionUsage(21, "CLICK");
                Intent intent = new Intent(activity, AlbumActivity.class);
                intent.putExtra(AlbumActivity.EXTRA_TYPE, "VIDEO");
                intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
                intent.putExtra("EXTRA_INT_VIDEO", 1);
                // The video length limit is in milliseconds, here 15 seconds.
                intent.putExtra("EXTRA_LON_MAX_DUR", 15000L);
                activity.startActivityForResult(intent, 1005);
                break;
            }

            case 1: {
                ViewUtils.reportFunctionUsage(19, "CLICK");
                Intent intent = new Intent(activity, AlbumActivity.class);
                intent.putExtra(AlbumActivity.EXTRA_TYPE, "PIC");
                intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
                intent.putExtra("EXTRA_INT_PIC", 5);
                activity.startActivityForResult(intent, 1001);
                break;
            }

            case 2: {
                ViewUtils.reportFunctionUsage(22, "CLICK");

                Intent intent = new Intent(activity, AudioEditActivity.class);
                // Only a unique path under the tmp directory is built here. No file is created.
                String speechFileName = FileNameUtils.uniqueName(new StringBuilder("audio_"), ".mp3");

                File outputFile = new File(ViewUtils.getExternalFilesSubDir("tmp"), speechFileName);
                intent.putExtra("path", outputFile.getAbsolutePath());
                activity.startActivityForResult(intent, 1008);
                break;
            }

            case 3: {

                ViewUtils.reportFunctionUsage(18, "CLICK");

                Intent intent = new Intent(activity, TextInputActivity.class);
                intent.putExtra("text", "");
                intent.putExtra("position", activity.insertPosition);
                intent.putExtra("article_id", activity.chapter.id);
                intent.putExtra("user_id", activity.userId);
                activity.startActivityForResult(intent, 1007);
                break;
            }

            case 4: {

                ViewUtils.reportFunctionUsage(20, "CLICK");

                ArrayList errorCodes = new ArrayList<>();
                UserInfo user = MemoirApiClient.getInstance().loadAccount(errorCodes, true);

                // Generation needs a non-empty VIP type. A null account, meaning the load failed,
                // also leads to the payment dialog.
                if (user != null && !TextUtils.isEmpty(user.getVipType())) {
                    Intent intent = new Intent(activity, GenArticleActivity.class);
                    intent.putExtra("article_id", activity.chapter.id);
                    intent.putExtra("user_id", activity.userId);
                    intent.putExtra("EXTRA_BOL_ISINVITER", activity.isInviter);
                    intent.putExtra("insertPosition", activity.insertPosition);
                    activity.startActivityForResult(intent, 1010);
                } else {
                    ViewUtils.reportFunctionUsage(20, "cancel:not_vip");
                    new PaymentDialog(activity, 3).show();
                }
                break;
            }
        }
    }

    public void setHomeViewsVisible(boolean show) {
        Object activity = this.target;

        // Exactly one of the two menus is visible after either branch.
        if (show) {
            ((HomeActivity) activity).hiddenBottomMenu.setVisibility(View.VISIBLE);
            ((HomeActivity) activity).botMenu.setVisibility(View.GONE);
        } else {
            ((HomeActivity) activity).hiddenBottomMenu.setVisibility(View.GONE);
            ((HomeActivity) activity).botMenu.setVisibility(View.VISIBLE);
        }
    }

    // The card background drawable held by the delegate
    public static l.e_2 getRoundRectDrawable(b1.f_2 delegate) {
        return (l.e_2) delegate.b;
    }

    public void updateCardPadding(b1.f_2 delegate) {
        Rect shadowPadding = new Rect();
        getRoundRectDrawable(delegate).getPadding(shadowPadding);

        // t and b each return a sum of two terms. With h 4, f 8 and a 2, t gives max(4, 8+2+2)*2 +
        // (4+2)*2 = 24 + 12 = 36.
        int minWidth = (int) Math.ceil(t(delegate));
        // With the same numbers, b scales elevation by 1.5: max(4, 8+2+3)*2 + (6+2)*2 = 26 + 16 =
        // 42.
        int minHeight = (int) Math.ceil(b(delegate));

        CardView cardView = (CardView) delegate.c;
        // The CardView call is made only when the computed value exceeds the current one, so these
        // values are only ever raised here.
        if (minWidth > cardView.c) {
            CardView.b(cardView, minWidth);
        }

        CardView cardView1 = (CardView) delegate.c;
        if (minHeight > cardView1.d) {
            CardView.c(cardView1, minHeight);
        }

        delegate.R(shadowPadding.left, shadowPadding.top, shadowPadding.right, shadowPadding.bottom);
    }

    @Override
    public ColorStateList k(b1.f_2 delegate) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        return drawable.k;
    }

    public void updateSelectionViews(final ArrayList<Outline> path) {

        final HomeActivity activity = (HomeActivity) this.target;
        if (null != activity.renameChapterButton) {

            // Rename is offered for an empty selection or a single item only.
            activity.renameChapterButton.setVisibility(path.size() == 1 || path.size() == 0 ? View.VISIBLE : View.GONE);
        }

        if (null != activity.mergeChapterButton) {
            // Shown unless exactly one item is selected; all items must be articles sharing one parent
            boolean sameParent = true;
            // An empty list skips the loop and leaves sameParent true, so merge is shown.
            if (path.size() == 1) {
                sameParent = false;
            } else {

                // -1 marks "no parent seen yet". An item whose parentId is -1 leaves the marker
                // unchanged, so the next item becomes the reference instead of being compared.
                long lastParentId = -1L;
                for (Outline wrapper : path) {

                    if (!(wrapper instanceof ArticleNode)) {
                        sameParent = false;
                        break;
                    }

                    if (lastParentId == -1L) {
                        lastParentId = wrapper.parentId;
                        continue;
                    }

                    sameParent = lastParentId == wrapper.parentId;
                    if (!sameParent) {
                        break;
                    }
                }
            }

            activity.mergeChapterButton.setVisibility(sameParent ? View.VISIBLE : View.GONE);
        }
    }

    public void clickItems(int from, int to) {

        // Both bounds are inclusive. Positions whose holder comes back null are skipped silently.
        for (int i = from;
             i <= to;
             i++) {

            AlbumItemHolder item = (AlbumItemHolder) (((AlbumActivity) this.target).recyclerView.I(i));
            if (null != item) {
                // Selection goes through the normal click path, so each item toggles exactly as a
                // user tap would.
                item.selectLayout.performClick();
            }
        }
    }

    @Override
    public void d() {
        // Mode 0 expects an OutlineFragment, mode 1 an OutlineReferFragment, and any other mode a
        // ProfileFragment.
        switch (this.mode) {
            case 0: {
                OutlineFragment fragment = (OutlineFragment) this.target;

                HomeTabUpdater tabUpdater = fragment.tabUpdater;
                if (tabUpdater != null) {
                    tabUpdater.refreshTab();
                }

                // Clearing before reloadData matters if the reload posts message 3 itself, since
                // clearing afterwards would drop it.
                fragment.handler.removeMessages(3);
                fragment.reloadData();
                break;
            }
            case 1: {
                OutlineReferFragment fragment1 = (OutlineReferFragment) this.target;
                HomeTabUpdater tabUpdater = fragment1.tabUpdater;
                if (tabUpdater != null) {
                    tabUpdater.refreshTab();
                }
                fragment1.handler.removeMessages(3);
                fragment1.reloadData();
                break;
            }
            default: {
                ProfileFragment profileFragment = (ProfileFragment) this.target;
                profileFragment.startDataLoad();
                profileFragment.startSync();
            }
        }
    }

    @Override
    public void r(d3.c_2 anr) {
        Logger.logError("anr", "anr", anr);
    }

    @Override
    public void onClose() {
        BackgroundTask task = new BackgroundTask((MoreActivity) this.target);
        task.start();
    }

    @Override
    public void u(b1.f_2 delegate, float radius) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        if (radius < 0.0f)
            throw new IllegalArgumentException("Invalid radius " + radius + ". Must be >= 0");
        // The cast truncates, and with radius >= 0 this rounds half up: 2.4 gives 2, 2.5 gives 3.
        float roundedRadius = (int) (radius + 0.5f);

        // The drawable is touched only on a real change, but padding below is recomputed either
        // way.
        if (drawable.f != roundedRadius) {
            drawable.f = roundedRadius;
            drawable.l = true;
            drawable.invalidateSelf();
        }
        updateCardPadding(delegate);
    }

    @Override
    public void f() {

        // This is a static slot, so every l.e_2 shares the wrapper most recently set here.
        l.e_2.r = new ActionListener(this, 2);
    }

    public androidx.fragment.app.d0_2 getChildFragmentManager() {
        return ((androidx.fragment.app.p_2) this.target).f;
    }

    @Override
    public void g(b1.f_2 delegate) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        drawable.o = ((CardView) delegate.c).getPreventCornerOverlap();
        drawable.invalidateSelf();
        updateCardPadding(delegate);
    }

    public void executePendingTransactions() {
        ((androidx.fragment.app.p_2) this.target).f.F();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void m(b1.f_2 delegate, Context context, ColorStateList backgroundColor,
                  float radius, float elevation, float maxElevation) {
        l.e_2 drawable = new l.e_2(context.getResources(), backgroundColor, radius, elevation, maxElevation);
        drawable.o = ((CardView) delegate.c).getPreventCornerOverlap();
        drawable.invalidateSelf();
        // This must be stored before updateCardPadding, which reads the drawable back from
        // delegate.b.
        delegate.b = drawable;

        ((CardView) delegate.c).setBackgroundDrawable(drawable);
        updateCardPadding(delegate);
    }

    @Override
    public void refresh() {
        ((LoginActivity) ((LoginCallback) this.target).owner).finish();
    }

    public ActionListener(ActionListener wrapped, int mode) {
        this.mode = mode;
        this.target = wrapped;
    }

    @Override
    public float i(b1.f_2 delegate) {
        return getRoundRectDrawable(delegate).h;
    }

    @Override
    public void onConfirm() {
    }

    @Override
    public float n(b1.f_2 delegate) {
        return getRoundRectDrawable(delegate).j;
    }

    @Override
    public void p(b1.f_2 delegate, float shadowSize) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        // The first argument of c is kept from j and the second is replaced; this path also
        // recomputes padding, while s does not.
        drawable.c(drawable.j, shadowSize);
        updateCardPadding(delegate);
    }

    public ActionListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void addRecordedSegment(String path) {

        AudioRecordActivity activity = (AudioRecordActivity) this.target;

        activity.recordPaths.add(path);

        // 声音片段录制完毕
        long elapsedTime = System.currentTimeMillis() - activity.segmentStartTime;
        // This list receives the segment's duration, not a path. It stays index-aligned with
        // recordPaths.
        activity.segmentPaths.add(elapsedTime);
        activity.elapsedMillis += elapsedTime;
    }

    @Override
    public void s(b1.f_2 delegate, float elevation) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        // The second argument is kept from h and the first is replaced; card padding is not
        // updated here.
        drawable.c(elevation, drawable.h);
    }

    @Override
    public float t(b1.f_2 delegate) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        float elevation = drawable.h;
        float radius = drawable.f;
        float padding = drawable.a;

        float minWidth = Math.max(elevation, radius + padding + elevation / 2.0f) * 2.0f;
        float minHeight = (elevation + padding) * 2.0f;

        return minWidth + minHeight;
    }

    @Override
    public void onCountryCodeSelected(HashMap params) {

        String countryCode = (String) params.get("country_code");
        String phoneCode = StringUtils.concat("+",
                countryCode);
        LoginActivity activity = (LoginActivity) this.target;

        activity.countryCodeView.setText(phoneCode);
        String phone = PhoneUtils.formatPhone(
                PhoneUtils.digitsOnly(activity.phoneInput.getText().toString()), countryCode);
        // The cursor is computed against the field before its text is replaced.
        int selectionPos = PhoneUtils.adjustCursor(phone, activity.phoneInput);
        activity.phoneInput.setText(phone);
        activity.phoneInput.setSelection(selectionPos);
    }

    @Override
    public void v(b1.f_2 delegate) {
    }

    @Override
    public float a(b1.f_2 delegate) {
        return getRoundRectDrawable(delegate).f;
    }

    @Override
    public float b(b1.f_2 delegate) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        float elevation = drawable.h;
        float radius = drawable.f;
        float padding = drawable.a;

        float maxWidth = Math.max(elevation, radius + padding + 1.5F * elevation / 2.0F) * 2.0F;
        float maxHeight = (1.5F * drawable.h + padding) * 2.0F;
        return maxWidth + maxHeight;
    }

    @Override
    public void c(b1.f_2 delegate, ColorStateList colorStateList) {
        l.e_2 drawable = getRoundRectDrawable(delegate);
        // A missing color falls back to transparent
        if (colorStateList == null) {
            colorStateList = ColorStateList.valueOf(0);
        }
        drawable.k = colorStateList;
        // drawable.k was just assigned, so the fallback is the new list's default color.
        int color = colorStateList.getColorForState(drawable.getState(), drawable.k.getDefaultColor());
        drawable.b.setColor(color);
        drawable.invalidateSelf();
    }

    @Override
    public void onCancel() {
        // Mode 0 expects an m_2 fragment, and any other mode a y0_2.
        switch (this.mode) {
            case 0: {
                androidx.fragment.app.m_2 fragment = (androidx.fragment.app.m_2) this.target;
                androidx.fragment.app.j_2 animationInfo = fragment.I;
                // With no animation info there is no view to stop, but b is still cleared below.
                View animatingView = (animationInfo == null) ? null : animationInfo.a;

                if (animatingView != null) {
                    (fragment.b()).a = null;
                    animatingView.clearAnimation();
                }

                // This runs whether or not an animation was cleared.
                fragment.b().b = null;
                break;
            }
            default:
                ((androidx.fragment.app.y0_2) this.target).a();
        }
    }
}
