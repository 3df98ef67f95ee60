/*
 * Runs on the payment dialog's handler and drives its UI by message code: 0 fills the package
 * list, 1 reports a load failure, 2 shows the loading dialog and schedules a status check, 3
 * reports a payment failure, 4 handles cancellation, 6 starts the background check, and 7 or 8 end
 * the flow. It holds the dialog weakly and ignores messages once the dialog is gone or hidden.
 * paymentStartTime is set on code 2 and cleared when the flow ends.
 */
package app.dialog;

import app.common.SystemUtils;
import app.model.Coupon;
import app.model.UserInfo;
import app.model.VipPackage;
import app.task.BackgroundTask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 支付结果处理Handler
 */
public final class PaymentHandler extends Handler {

	/**
	 * A weak reference lets the dialog be collected while messages are still queued.
	 */
	public final WeakReference<PaymentDialog> dialogRef;
	public long paymentStartTime;

	public PaymentHandler(PaymentDialog dialog) {
		dialogRef = new WeakReference<>(dialog);
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		PaymentDialog dialog = dialogRef.get();
		if (dialog == null) return;
		Dialog dialog1 = dialog.dialog;
		if (dialog1 == null || !dialog1.isShowing()) return;

		int what = msg.what;
		Activity activity = dialog.activity;

		View progressView = dialog.progressView;
		RecyclerView recyclerView = dialog.packageList;
		ProgressDialog2 loadingDialog = dialog.loadingDialog;
		switch (what) {
			case 0:
				@SuppressWarnings("unchecked")
				List<VipPackage> packages = (List<VipPackage>) msg.obj;
				// A null or empty list keeps the current packages, but the spinner is still hidden
				// below.
				if (packages != null && !packages.isEmpty()) {
					List<VipPackage> packages1 = dialog.packages;
					packages1.clear();
					packages1.addAll(packages);
					if (dialog.packageAdapter == null) {
						dialog.packageAdapter = new PackageListAdapter(dialog);
						recyclerView.setAdapter(dialog.packageAdapter);
					} else {
						dialog.packageAdapter.notifyDataSetChanged();
					}
					Coupon memberInfo = dialog.memberInfo;
					// Once a coupon is received, the first package that isDiscounted accepts
					// becomes the selection.
					if (memberInfo != null && memberInfo.received && !packages1.isEmpty()) {
						for (int i = 0; i < packages1.size(); i++) {
							VipPackage pkg = packages1.get(i);
							if (PaymentDialog.isDiscounted(pkg, dialog.memberInfo)) {
								dialog.selectedIndex = i;
								if (dialog.packageAdapter != null) {
									dialog.packageAdapter.notifyDataSetChanged();
								}
								break;
							}
						}
					}
					// Prices and the pay button are refreshed after selection so they reflect the
					// chosen package.
					dialog.updateMemberPrice();
					dialog.refreshPayButton();
				}
				if (progressView != null) progressView.setVisibility(View.GONE);
				if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
				break;

			case 1:
				if (progressView != null) progressView.setVisibility(View.GONE);
				if (recyclerView != null) recyclerView.setVisibility(View.VISIBLE);
				String message = msg.obj != null ? msg.obj.toString() : "无法加载套餐信息，请稍后重试";
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new WarningDialogRunnable(dialog, "加载失败", message));
				}
				break;

			case 2:
				if (loadingDialog != null) {
					loadingDialog.dialog.getWindow().getDecorView().getViewTreeObserver()
							.addOnWindowFocusChangeListener(new WindowFocusListener(dialog));
					// Showing can throw if the window is no longer valid; that case is ignored and
					// the check is still scheduled.
					try {
						loadingDialog.dialog.show();
					} catch (Exception ignored) {
					}
				}
				paymentStartTime = System.currentTimeMillis();
				// Message 6 arrives 3000 ms later and starts BackgroundTask with code 16 and this
				// handler.
				sendEmptyMessageDelayed(6, 3000L);
				break;

			case 3:
				message = msg.obj != null ? msg.obj.toString() : "支付失败，请稍后重试";
				if (activity != null && !activity.isFinishing()) {
					activity.runOnUiThread(new WarningDialogRunnable(dialog, "支付失败", message));
				}
				break;

			case 4:
				ToastHelper.showToast("用户取消");

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				break;

			case 6:
				new BackgroundTask(16, this).start();
				break;

			case 7:
			// Messages 7 and 8 end the flow. A membership expiry date counts as success and
			// triggers the broadcast; none shows the failure runnable.
			case 8:
				String nickname = "";
				try {
					UserInfo userInfo = (UserInfo) msg.obj;
					// The variable named nickname takes the member expiry, and only when the
					// account has a non-empty VIP type.
					if (userInfo != null && !TextUtils.isEmpty(userInfo.getVipType())) nickname = userInfo.getMemberExpiry();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// State is reset and the dialog released before any result UI is posted.
				if (loadingDialog != null) loadingDialog.dismiss();
				dialog.busy = false;
				paymentStartTime = 0;
				dialog.release();
				if (!TextUtils.isEmpty(nickname)) {
					SystemUtils.sendAppBroadcast(new Intent("com.obvetro.memoir.PAYMENT_SUCCESS"));
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new VipWelcomeRunnable(dialog, nickname));
					}
				} else {
					if (activity != null && !activity.isFinishing()) {
						activity.runOnUiThread(new PaymentFailRunnable(dialog));
					}
				}
				break;
		}
	}
}
