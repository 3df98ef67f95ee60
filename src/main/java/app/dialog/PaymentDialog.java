/*
 * Bottom-sheet membership checkout. show() opens the sheet and loads packages on a worker thread,
 * handing the result to PaymentHandler as message 0 (the list) or message 1 (the error text).
 * selectedIndex, memberInfo, payType and agreeCheck's selected flag are the shared choice state,
 * which refreshPayButton turns into the shown total and the pay-button state. startPayment arms
 * the WeChat result receiver before starting the BackgroundTask, and that receiver reports back
 * through the same handler with messages 2, 3 or 4. release() must run when the sheet is done, to
 * stop the animator, drop pending messages and unregister the receiver.
 */
package app.dialog;

import app.common.ColorUtils;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.StringUtils;
import app.common.SystemUtils;
import app.model.Coupon;
import app.model.VipPackage;
import app.ui.misc.BackgroundTask;
import app.ui.misc.ViewUtils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.PrivacyActivity;
import com.obvetro.memoir.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

/**
 * 会员支付弹窗：加载套餐、选择套餐、优惠券满减、微信或支付宝支付，支付后轮询账户。
 * mode 是打开弹窗的入口（1 AI润色、2 AI引导、3 AI生成、4 语音转文字、5 个人中心升级、6 优惠券、7 PDF导出），
 * 下单时作为 orderFromAddInfo 发给服务器。
 */
public final class PaymentDialog {

    // 调用者所在的活动
    public final Activity activity;
    // 打开弹窗的入口
    public final int mode;
    // 弹窗对象
    public final Dialog dialog;
    // 支付结果处理
    public final PaymentHandler handler;
    // 支付中的加载框
    public final ProgressDialog2 loadingDialog;
    // 微信接口
    public final IWXAPI wxApi;

    // 套餐列表
    public final ArrayList<VipPackage> packages = new ArrayList<>();
    public PackageListAdapter packageAdapter;
    // 选中的套餐
    public int selectedIndex = 0;
    // 已领取的优惠券
    public Coupon memberInfo;
    // 支付方式：1 支付宝，2 微信
    public int payType = 2;
    // 微信支付已发起，等待结果
    public boolean busy = false;
    // 价格动画
    public ValueAnimator animator;

    /**
     * These views are looked up once in the constructor. refreshPayButton, updateMemberPrice and
     * show() write to them, so those methods must run on the main thread.
     */
    public final RecyclerView packageList;
    public final View progressView;
    public final View discountLayout;
    public final TextView discountText;
    // 是否使用优惠券
    public final ImageView agreeCheck;
    public final TextView totalText;
    public final TextView payButton;

    // 微信支付结果的接收器，只在微信支付发起后注册
    public MyBroadcastReceiver payReceiver;

    // 构造函数
    public PaymentDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
        // Created first because both the loading thread and the pay receiver post to it.
        handler = new PaymentHandler(this);
        loadingDialog = new ProgressDialog2(activity, "正在支付...", false, true);
        wxApi = WXAPIFactory.createWXAPI(activity, WXPayEntryActivity.appId, true);
        // The WeChat SDK needs the app id registered before it can launch WeChat for a payment.
        wxApi.registerApp(WXPayEntryActivity.appId);

        // 创建弹窗，从底部弹出
        dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setContentView(R.layout.dialog_payment);
        window.setWindowAnimations(R.style.DialogAnimFromBot);
        WindowManager.LayoutParams params = window.getAttributes();
        // The sheet is full screen width, and dimAmount 0.6 darkens the activity behind it.
        params.width = ViewUtils.getScreenWidth();
        params.dimAmount = 0.6f;
        window.setAttributes(params);

        int themeColor = ColorUtils.getThemeColor();
        ConstraintLayout parentLayout = window.findViewById(R.id.csl_parent);
        float radius = ViewUtils.dp(12f);
        // Only the first four radii are set. In GradientDrawable's corner order these are the
        // top-left and top-right pairs, so only the top edge is rounded.
        parentLayout.setBackground(ViewUtils.createGradientDrawable(Color.WHITE, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));

        ImageView closeView = window.findViewById(R.id.iv_close);
        closeView.setImageDrawable(ViewUtils.createStateDrawable(Color.BLACK, 0, R.mipmap.close, R.mipmap.close, android.R.attr.state_pressed));
        closeView.setOnClickListener(new RefreshClickListener(this));
        ViewUtils.setScaledTextSize((TextView) window.findViewById(R.id.tv_payment_title), 3.2f);
        ViewUtils.setScaledTextSize((TextView) window.findViewById(R.id.tv_packages_title), 2.8f);

        // 套餐列表，横向排列
        packageList = window.findViewById(R.id.rv_packages);
        packageList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        progressView = window.findViewById(R.id.progress_packages);

        // 会员权益，四列
        RecyclerView featureList = window.findViewById(R.id.rv_features);
        featureList.setLayoutManager(new FourColumnGridLayoutManager(featureList));
        // Eight fixed benefit tiles; the last two share the same icon.
        ArrayList<LabelIdPair> features = new ArrayList<>();
        features.add(new LabelIdPair("AI引导写作", R.mipmap.payment_ai_guide));
        features.add(new LabelIdPair("AI访谈", R.mipmap.payment_ai_interview));
        features.add(new LabelIdPair("AI润色", R.mipmap.payment_ai_polish));
        features.add(new LabelIdPair("语音转文字", R.mipmap.payment_voice_to_text));
        features.add(new LabelIdPair("PDF导出", R.mipmap.payment_pdf_export));
        features.add(new LabelIdPair("云端存储", R.mipmap.payment_cloud_storage));
        features.add(new LabelIdPair("AI配图", R.mipmap.payment_more_unlocked));
        features.add(new LabelIdPair("AI生成封面", R.mipmap.payment_more_unlocked));
        featureList.setAdapter(new FeatureAdapter(features));

        // 优惠券满减，点击切换是否使用
        discountLayout = window.findViewById(R.id.csl_discount);
        discountText = window.findViewById(R.id.tv_discount);
        agreeCheck = window.findViewById(R.id.iv_agree);
        // Unselected shows agree_not and selected shows agree. The selected flag itself is the
        // use-coupon switch that refreshPayButton reads.
        agreeCheck.setImageDrawable(ViewUtils.stateList(
                ContextCompat.getDrawable(activity, R.mipmap.agree_not),
                ContextCompat.getDrawable(activity, R.mipmap.agree),
                android.R.attr.state_selected));
        discountLayout.setOnClickListener(new PriceToggleClickListener(this));
        // Hidden until refreshPayButton finds a received coupon whose threshold the selected
        // package reaches.
        discountLayout.setVisibility(View.GONE);

        // 支付方式
        window.findViewById(R.id.ll_alipay).setOnClickListener(new SelectModeOneListener(this, window));
        window.findViewById(R.id.ll_wechat).setOnClickListener(new SelectModeTwoListener(this, window));
        // Marks the default payType 2 (WeChat) before the user picks a payment method.
        updatePayTypeViews(window);

        totalText = window.findViewById(R.id.tv_total);
        payButton = window.findViewById(R.id.tv_pay);
        payButton.setBackground(ViewUtils.createRadiusDrawable(ViewUtils.dp(24f), themeColor));
        payButton.setOnClickListener(new SelectItemClickListener(this));
        // 会员服务协议
        window.findViewById(R.id.tv_user_agreement).setOnClickListener(v -> activity.startActivity(new Intent(activity, PrivacyActivity.class).putExtra("type", 6)));
        // With no packages loaded yet, this shows a total of "0" and disables the pay button until
        // the list arrives.
        refreshPayButton();
    }

    /**
     * 显示弹窗并在后台加载套餐，结果交给 handler（0 成功，1 失败）。
     */
    public final void show() {
        progressView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's space in the layout while the spinner shows.
        packageList.setVisibility(View.INVISIBLE);
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            // If the sheet cannot be shown, the method returns before starting the loading thread.
            return;
        }
        new Thread("PaymentPackages") {
            @Override
            public void run() {
                // Obtained from handler, so the message already targets it.
                Message msg = handler.obtainMessage();
                try {
                    msg.obj = MemoirApiClient.getInstance().getSellPackages();
                    msg.what = 0;
                } catch (MessageException e) {
                    Logger.logError("error", "load sell packages failed", e);
                    msg.what = 1;
                    msg.obj = e.getMessage();
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 关闭弹窗并停止一切未完成的动画、消息和接收器。
     */
    public final void release() {
        // Only a running animator is cancelled; a null or finished one is left alone.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // A null token removes every pending message and callback. A package list or payment
        // result still queued therefore cannot reach the closed sheet.
        handler.removeCallbacksAndMessages(null);
        // Unregistered before the dismiss, so a late WeChat broadcast is not delivered after
        // release.
        unregisterPayReceiver();
        try {
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 有已领取的优惠券时默认使用它，并刷新满减和合计。
     */
    public final void updateMemberPrice() {
        if (memberInfo != null && memberInfo.received) {
            // The threshold and the discount amount are appended by string concatenation, so they
            // print in the default text form of their field types.
            discountText.setText(activity.getString(R.string.member_discount_when_pay_enough)
                    + "：满" + memberInfo.targetAmount + "减" + memberInfo.preferentialAmount);
            // A received coupon is switched on by default; without one the switch is forced off.
            agreeCheck.setSelected(true);
        } else {
            agreeCheck.setSelected(false);
        }
        refreshPayButton();
    }

    /**
     * 按选中的套餐和是否使用优惠券刷新满减区域、合计和支付按钮。
     */
    public final void refreshPayButton() {
        // Any index outside packages counts as no selection, including 0 while the list is still
        // empty.
        VipPackage vipPackage = selectedIndex >= 0 && selectedIndex < packages.size() ? packages.get(selectedIndex) : null;
        if (vipPackage == null) {
            discountLayout.setVisibility(View.GONE);
            totalText.setText(activity.getString(R.string.member_total_pay, "0"));
            payButton.setEnabled(false);
            return;
        }
        // The coupon must be received, and this package's price must reach its threshold; only
        // then is the discount row shown.
        boolean discounted = memberInfo != null && memberInfo.received && isDiscounted(vipPackage, memberInfo);
        discountLayout.setVisibility(discounted ? View.VISIBLE : View.GONE);
        // A package with trailDays > 0 is charged its trialAmount, the same rule that isDiscounted
        // applies.
        double price = vipPackage.trailDays > 0 ? vipPackage.trialAmount : vipPackage.payAmount;
        if (discounted && agreeCheck.isSelected()) {
            // Example: payAmount 198, no trial, a coupon with threshold 100 and preferential 20,
            // switch on. 198 ≥ 100, so price becomes 178, and String.valueOf gives "178.0" before
            // trimTrailingZeros.
            price -= memberInfo.preferentialAmount;
        }
        totalText.setText(activity.getString(R.string.member_total_pay, StringUtils.trimTrailingZeros(String.valueOf(price))));
        payButton.setEnabled(true);
    }

    /**
     * 刷新两种支付方式的选中标记。
     */
    public final void updatePayTypeViews(Window window) {
        int themeColor = ColorUtils.getThemeColor();
        ImageView wechatCheck = window.findViewById(R.id.iv_wechat_check);
        ImageView alipayCheck = window.findViewById(R.id.iv_alipay_check);
        // Both icons are redrawn on every call. Exactly one is filled when payType is 1 or 2, and
        // both stay outlined for any other value.
        wechatCheck.setImageDrawable(payType == 2
                ? ViewUtils.getTintedDrawable(R.drawable.ic_check_circle, themeColor)
                : ViewUtils.getTintedDrawable(R.drawable.ic_check_circle_outline, 0xFFBBBBBB));
        alipayCheck.setImageDrawable(payType == 1
                ? ViewUtils.getTintedDrawable(R.drawable.ic_check_circle, themeColor)
                : ViewUtils.getTintedDrawable(R.drawable.ic_check_circle_outline, 0xFFBBBBBB));
    }

    /**
     * 套餐价格（有试用期时按试用价）达到优惠券门槛时可以满减。
     */
    public static boolean isDiscounted(VipPackage vipPackage, Coupon coupon) {
        // A missing package or coupon never qualifies.
        if (vipPackage == null || coupon == null) {
            return false;
        }
        double price = vipPackage.trailDays > 0 ? vipPackage.trialAmount : vipPackage.payAmount;
        // The threshold is inclusive: price 100 with targetAmount 100 returns true.
        return coupon.targetAmount <= price;
    }

    public static boolean isBlank(String s) {
        // Whitespace-only strings count as blank: "  " returns true and " a " returns false.
        return s == null || s.trim().isEmpty();
    }

    /**
     * 发起支付：微信支付要先有微信应用，下单和调起支付在后台任务（kind 4）里完成。
     */
    public static void startPayment(PaymentDialog dialog, VipPackage vipPackage) {
        // Every payType other than 1 takes the WeChat path.
        if (dialog.payType != 1) {
            // Checked before the receiver is registered, so returning here leaves nothing
            // registered.
            if (!dialog.wxApi.isWXAppInstalled()) {
                ToastHelper.showToast(dialog.activity.getString(R.string.shareutil_wx_app_not_installed));
                return;
            }
            // Registered before the task starts, so a result broadcast cannot arrive while no
            // receiver is listening.
            dialog.registerPayReceiver();
        }
        new BackgroundTask(dialog, vipPackage).start();
    }

    public final void registerPayReceiver() {
        // The null check makes repeated calls register only one receiver.
        if (payReceiver == null) {
            payReceiver = new MyBroadcastReceiver();
            // unregisterPayReceiver removes this receiver through the application context.
            SystemUtils.registerReceiverCompat(payReceiver, new IntentFilter(WXPayEntryActivity.payResultAction));
        }
    }

    public final void unregisterPayReceiver() {
        if (payReceiver != null) {
            // Android throws IllegalArgumentException for a receiver that is not registered on
            // that context; the exception is printed and ignored.
            try {
                activity.getApplicationContext().unregisterReceiver(payReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when unregistering failed, so the next registerPayReceiver creates a
            // fresh receiver.
            payReceiver = null;
        }
    }

    /**
     * 微信支付结果：0 成功开始轮询账户，-2 用户取消，其他为支付失败。
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -1 and falls into the failure branch.
            int errCode = intent.getIntExtra("payresult", -1);
            busy = false;
            // The receiver serves one payment: it removes itself on the first result.
            unregisterPayReceiver();
            if (errCode == 0) {
                handler.sendEmptyMessage(2);
            } else if (errCode == -2) {
                handler.sendEmptyMessage(4);
            } else {
                // Only the failure branch closes the loading dialog here; message 3 carries the
                // text to show.
                loadingDialog.dismiss();
                handler.sendMessage(handler.obtainMessage(3, "支付失败，请稍后重试"));
            }
        }
    }
}
