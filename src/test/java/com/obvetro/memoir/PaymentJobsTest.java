/*
 * Drives the membership purchase against the test server. Each test logs in a fresh phone number,
 * reaches the Me tab, opens the payment dialog, and then checks three things: what the dialog
 * shows, the server's order list, and the profile's member status. The helpers must run in order:
 * loginToProfile comes first because the upgrade button lives on the profile, and payment comes
 * next. orders narrows the server's orders to one user, so counts never include other numbers'
 * orders.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppSettings;
import com.alipay.sdk.app.PayTask;
import com.obvetro.memoir.ui.HomeActivity;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The payment dialog, coupons, membership on the profile, the VIP agreement page. */
public class PaymentJobsTest extends AppTestBase {

	/** Logs in, closes the one-time coupon offer, opens the Me tab; returns the user id. */
	static long loginToProfile(HomeActivity home, String phone) throws Exception {
		long id = login(home, R.id.iv_invite, phone);
		// The coupon flag is set when the one-time offer shows, so waiting for it makes sure the
		// dialog dismissed next is that offer and not an earlier one.
		waitUntil("the coupon offer", () -> AppSettings.getInstance().getBoolean("KEY_BOL_COUPON_SHOWN"));
		latestDialog().dismiss();
		click(home.getWindow().getDecorView(), R.id.ll_wo);
		// The profile fills the member status text only after loading, so an empty text means the
		// Me tab is not ready yet.
		waitUntil("the membership card", () -> !memberStatus(home).isEmpty());
		return id;
	}

	/** Opens the payment dialog from the profile's upgrade button and waits for the packages. */
	static Dialog payment(HomeActivity home) {
		click(home.getWindow().getDecorView(), R.id.tv_upgrade_member);
		Dialog dialog = latestDialog();
		// Checking for the yearly package text, not just the list's visibility, waits until the
		// packages have actually been bound.
		waitUntil("the packages", () -> dialog.findViewById(R.id.rv_packages).isShown()
				&& visibleText(dialog.getWindow().getDecorView()).contains("年度会员"));
		return dialog;
	}

	static List<JSONObject> orders(long userId) {
		List<JSONObject> orders = server.getOrders();
		// optLong reads a missing userId as 0, so such orders drop out unless the id asked for is
		// 0.
		orders.removeIf(o -> o.optLong("userId") != userId);
		return orders;
	}

	static String memberStatus(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.tv_member_status)).getText().toString();
	}

	/** The VIP agreement opens from the dialog; Alipay pays the yearly package; the poll finds the membership, the profile shows its end. */
	@Test
	public void alipayBuysMembership() throws Exception {
		HomeActivity home = home();
		long id = loginToProfile(home, "13900000001");
		assertEquals("您还不是会员", memberStatus(home));
		Dialog dialog = payment(home);
		String text = visibleText(dialog.getWindow().getDecorView());
		// 198 is the total for the package selected when the dialog opens, with no coupon taken
		// off.
		assertTrue(text, text.contains("月度会员") && text.contains("合计：198元") && text.contains("PDF导出"));
		// 敬请期待 on the two coming-soon rows and on no other
		RecyclerView features = dialog.findViewById(R.id.rv_features);
		assertEquals(8, features.getChildCount());
		for (int i = 0; i < features.getChildCount(); i++) {
			String name = ((TextView) features.getChildAt(i).findViewById(R.id.tv_feature_name)).getText().toString();
			// For every row, the coming-soon mark must be shown exactly when the name is one of
			// the two listed, so a mark on any other row fails too.
			assertEquals(name, name.equals("AI配图") || name.equals("AI生成封面"), features.getChildAt(i).findViewById(R.id.tv_coming_soon).isShown());
		}
		click(dialog.getWindow().getDecorView(), R.id.tv_user_agreement);
		Activity agreement = next();
		assertEquals("http://apphost.example/scanner_vip_service.html", shadowOf((WebView) agreement.findViewById(R.id.wv_help)).getLastLoadedUrl());
		// Finishing the agreement page returns to the still-open payment dialog for the next taps.
		agreement.finish();

		click(dialog.getWindow().getDecorView(), R.id.ll_alipay);
		// Queues the answer the Alipay SDK gives for the next payment, so it must come before the
		// tap on pay.
		PayTask.answerNextPaymentForTest("9000");
		click(dialog.getWindow().getDecorView(), R.id.tv_pay);
		waitUntil("the order", () -> orders(id).size() == 1);
		JSONObject order = orders(id).get(0);
		assertEquals("ALIPAY", order.optString("channel"));
		assertEquals(198.0, order.optDouble("amount"), 0.001);
		// The client only learns of the membership by polling, so the order is marked paid on the
		// server, and the welcome dialog appears once a poll sees it.
		server.markPaid(order.optString("orderNo"));

		waitUntil("the welcome", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("会员有效期至"));
		// Keeps the first ten characters of the expiry, which both the welcome dialog and the
		// profile must show; if the field is missing, optString gives "" and substring throws.
		String expiry = server.getUser(id).optString("vipExpireTime").substring(0, 10);
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("会员有效期至：" + expiry));
		assertTrue(memberStatus(home), memberStatus(home).startsWith("会员到期日：" + expiry));
	}

	/** Alipay paid, but the membership never comes: "付款成功，但充值失败", whose "联系客服" opens the contact dialog. */
	@Test
	public void paidButNotToppedUpContactsSupport() throws Exception {
		HomeActivity home = home();
		long id = loginToProfile(home, "13900000005");
		Dialog dialog = payment(home);
		click(dialog.getWindow().getDecorView(), R.id.ll_alipay);
		PayTask.answerNextPaymentForTest("9000");
		// The close button's listener carries its owning PaymentDialog, which gives the test a
		// handle on the poll handler and its start time.
		app.dialog.PaymentDialog pay = ((app.dialog.RefreshClickListener) shadowOf((View) dialog.findViewById(R.id.iv_close)).getOnClickListener()).owner;
		click(dialog.getWindow().getDecorView(), R.id.tv_pay);
		// Waits until the poll has recorded its start time, so the shift below moves a value that
		// is already set.
		waitUntil("the order", () -> orders(id).size() == 1 && pay.handler.paymentStartTime > 0);
		// 支付宝说已付，服务端却一直没有开通会员：轮询满一分钟后放弃（把开始时间往前拨一分钟）
		pay.handler.paymentStartTime -= 60000;
		waitUntil("the top-up failure", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("付款成功，但充值失败"));
		Dialog failure = latestDialog();
		click(failure.getWindow().getDecorView(), R.id.tv_ok);
		// A new dialog must replace the failure dialog, and it must hold the feedback row.
		assertTrue(latestDialog() != failure && latestDialog().isShowing() && latestDialog().findViewById(R.id.ll_feedback) != null);
	}

	/** Payment failures: Alipay answers unpaid (the failure dialog, no membership); WeChat Pay without WeChat orders nothing. */
	@Test
	public void unpaidAndWechatMissing() throws Exception {
		HomeActivity home = home();
		long id = loginToProfile(home, "13900000002");
		Dialog dialog = payment(home);
		// No channel has been tapped yet, so the pay button uses the dialog's default channel,
		// WeChat Pay, which the toast reports as not installed.
		click(dialog.getWindow().getDecorView(), R.id.tv_pay);
		assertEquals(home.getString(R.string.shareutil_wx_app_not_installed), ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_message)).getText().toString());
		// Gives any request a pause to land before checking that no order exists.
		idle(500);
		assertEquals(0, orders(id).size());

		click(dialog.getWindow().getDecorView(), R.id.ll_alipay);
		click(dialog.getWindow().getDecorView(), R.id.tv_pay);
		// No answer was queued for the Alipay SDK this time, so the payment comes back failed.
		waitUntil("the failure", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("支付失败"));
		assertTrue(visibleText(latestDialog().getWindow().getDecorView()).contains("支付宝支付不可用"));
		assertEquals("UNPAID", orders(id).get(0).optString("status"));
		assertEquals("", server.getUser(id).optString("vipExpireTime"));
		assertEquals("您还不是会员", memberStatus(home));
	}

	/** Home offers the coupon once; claiming it opens the payment dialog with 20 off the 100+ package, which can be toggled; it comes off one paid order. */
	@Test
	public void couponClaimedAndApplied() throws Exception {
		HomeActivity home = home();
		long id = login(home, R.id.iv_invite, "13900000003");
		waitUntil("the coupon offer", () -> AppSettings.getInstance().getBoolean("KEY_BOL_COUPON_SHOWN"));
		Dialog offer = latestDialog();
		click(offer.getWindow().getDecorView(), R.id.tv_achieve);
		waitUntil("the payment dialog", () -> latestDialog() != offer && latestDialog().isShowing()
				&& visibleText(latestDialog().getWindow().getDecorView()).contains("年度会员"));
		Dialog dialog = latestDialog();
		View root = dialog.getWindow().getDecorView();
		// The coupon is applied from the start: 198 - 20 = 178.
		assertTrue(visibleText(root), visibleText(root).contains("满100减20") && visibleText(root).contains("合计：178元"));
		click(root, R.id.csl_discount);
		assertTrue(visibleText(root).contains("合计：198元"));
		// A second tap turns the coupon back on, so the order below is placed at 178.
		click(root, R.id.csl_discount);

		click(root, R.id.ll_alipay);
		click(root, R.id.tv_pay);
		waitUntil("the order", () -> orders(id).size() == 1);
		assertEquals(178.0, orders(id).get(0).optDouble("amount"), 0.001);
		assertTrue(orders(id).get(0).optLong("userGetCouponId") > 0);

		// once that order is paid the coupon is used: the next order with it is refused
		server.markPaid(orders(id).get(0).optString("orderNo"));
		// The dialog stays open with the coupon still chosen, so this second pay tap asks for a
		// new order with the used coupon.
		click(root, R.id.tv_pay);
		waitUntil("the refusal", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("优惠券不可用"));
		assertEquals(1, orders(id).size());
	}
}
