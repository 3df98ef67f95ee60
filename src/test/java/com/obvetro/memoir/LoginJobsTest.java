/*
 * Drives the app's account screens under Robolectric and checks each result against the server,
 * the stored settings and the .ACC file. Every test starts from the guest account that the first
 * start creates. The login paths then upgrade that same server user rather than making a new one,
 * since the asserts read server.getUser(guest). The one-key page's carrier is set through
 * PhoneNumberAuthHelper.setCarrier before home() starts, and noCarrier clears it after every test.
 * The login and more() helpers reach their screens by the same taps a user would make.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.common.AppSettings;
import app.common.OneKeyLoginManager;
import app.ui.misc.ViewUtils;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.MoreActivity;
import com.obvetro.memoir.ui.SearchAreaCodeActivity;
import com.obvetro.memoir.ui.SetActivity;
import com.obvetro.memoir.ui.WXLoginActivity;
import com.obvetro.memoir.wxapi.WXEntryActivity;
import com.obvetro.memoir.wxapi.WXPayEntryActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import java.util.ArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The guest account, WeChat, one-key and SMS login, log out, delete account (the push token: StartJobsTest, BackgroundJobsTest). */
public class LoginJobsTest extends AppTestBase {

	/**
	 * Static so that smsLogin and oneKeyPage can hand the login screen back to the tests, which
	 * later check it finishes or click its phone login again. It keeps the last screen set across
	 * tests.
	 */
	static WXLoginActivity wx;

	/** Home's invite button (a login gate), then the phone login: one-key is not to be had, so SMS login opens. */
	static LoginActivity smsLogin(HomeActivity home) throws Exception {
		// The invite button needs a login, so for a guest it opens the login screen instead.
		click(home.getWindow().getDecorView(), R.id.iv_invite);
		wx = (WXLoginActivity) next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		Activity sms = next();
		assertTrue(sms instanceof LoginActivity);
		idle(300);
		return (LoginActivity) sms;
	}

	/** Asks for a code for phone and enters the one the server sent (or other, if given). */
	static void enterCode(LoginActivity sms, String phone, String other) {
		((EditText) sms.findViewById(R.id.et_input)).setText(phone);
		// Requests a code for the number typed above; the server keeps it for server.getSmsCode to
		// read.
		click(sms.getWindow().getDecorView(), R.id.tv_achieveCode);
		// sent once its button counts down
		waitUntil("the SMS code", () -> sms.codeButton.getText().toString().endsWith(" S"));
		((EditText) sms.findViewById(R.id.et_put_identify)).setText(other != null ? other : server.getSmsCode(phone));
	}

	/** Me tab, settings, the last row: the "more" screen. */
	static MoreActivity more(HomeActivity home) throws Exception {
		click(home.getWindow().getDecorView(), R.id.ll_wo);
		idle(500);
		click(home.getWindow().getDecorView(), R.id.iv_settings);
		SetActivity set = (SetActivity) next();
		RecyclerView rows = set.findViewById(R.id.recycler_view);
		// The settings row at adapter position 5 opens the "more" screen. findViewByPosition
		// returns null if that row is not laid out.
		rows.getLayoutManager().findViewByPosition(5).performClick();
		return (MoreActivity) next();
	}

	/** The start makes a guest account on the server from the device's params; the next start logs that guest in again. */
	@Test
	public void guestAccountMadeAtStartAndKept() throws Exception {
		home();
		String id = AppSettings.getInstance().getStringSetting("KEY_STR_USERID");
		JSONObject user = server.getUser(Long.parseLong(id));
		assertNotNull(user);
		assertEquals(Build.MODEL, user.optString("model"));
		assertEquals("com.obvetro.memoir", user.optString("packageId"));
		// The .ACC file holds the account as JSON, and its obj.id must match the stored user id.
		assertEquals(id, new JSONObject(ViewUtils.readFile(".ACC")).optJSONObject("obj").optString("id"));
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_SYS_LOADED"));
		// The guest has an account but counts as not logged in.
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));

		// A second launch; next() takes the screen it moves on to, after which the same guest id
		// must still be stored.
		start(LauncherActivity.class, new Intent());
		next();
		assertEquals(id, AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
		assertTrue(AppSettings.getInstance().getBoolean("KEY_BOL_ACC_LOADED"));
	}

	/** One-key falls back to SMS login; the area code picked by pinyin search goes with the number. */
	@Test
	public void smsLoginWithAreaCodeFoundByPinyin() throws Exception {
		HomeActivity home = home();
		// The guest's id is kept because the SMS login must write the phone number onto this same
		// server user.
		long guest = userId();
		LoginActivity sms = smsLogin(home);
		// the locale's country (en_US) found in the seeded countrycode table
		assertEquals("+1", sms.countryCodeView.getText().toString());

		click(sms.getWindow().getDecorView(), R.id.ll_countryInfo);
		Dialog picker = latestDialog();
		ListView countries = picker.findViewById(R.id.lv_menu);
		// More than 200 rows shows the full country list has loaded, not just part of it.
		waitUntil("the country list", () -> countries.getAdapter() != null && countries.getAdapter().getCount() > 200);
		// Tapping the picker's title opens the area-code search screen.
		picker.findViewById(R.id.tv_title).performClick();
		SearchAreaCodeActivity search = (SearchAreaCodeActivity) next();
		((EditText) search.findViewById(R.id.et_search)).setText("riben");
		ListView found = search.findViewById(R.id.lv_searchResult);
		waitUntil("the search result", () -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
		View row = found.getAdapter().getView(0, null, found);
		assertEquals("日本", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("81", ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
		// Choosing a result closes both the search screen and the picker, and fills in the code
		// with a leading +.
		row.performClick();
		idle(300);
		assertTrue(search.isFinishing());
		assertFalse(picker.isShowing());
		assertEquals("+81", sms.countryCodeView.getText().toString());

		enterCode(sms, "9012345678", null);
		click(sms.getWindow().getDecorView(), R.id.btn_next);
		// not agreed yet: the agreement dialog, whose OK logs in
		clickOk(latestDialog());
		waitUntil("the login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(300);
		JSONObject user = server.getUser(guest);
		// The server stores the number with + and the area code, while the setting keeps the bare
		// code "81".
		assertEquals("+819012345678", user.optString("phoneNumber"));
		assertEquals("81", AppSettings.getInstance().getStringSetting("KEY_STR_COUNTRY_CODE"));
		assertEquals(user.optString("token"), new JSONObject(ViewUtils.readFile(".ACC")).optString("token"));
		assertTrue(sms.isFinishing());
		// Both the SMS screen and the login screen it came from close on success.
		assertTrue(wx.isFinishing());
	}

	/** SMS login's checks on a phone set to China: a short +86 number asks for no code; a wrong code is refused with the server's word. */
	@Test
	@Config(qualifiers = "zh-rCN")
	public void smsLoginRefusesShortNumberAndWrongCode() throws Exception {
		HomeActivity home = home();
		LoginActivity sms = smsLogin(home);
		assertEquals("+86", sms.countryCodeView.getText().toString());
		((EditText) sms.findViewById(R.id.et_input)).setText("1380000000");
		click(sms.getWindow().getDecorView(), R.id.tv_achieveCode);
		idle(500);
		assertEquals(sms.getString(R.string.login_phone_number_wrong), toastText());
		assertNull(server.getSmsCode("1380000000"));

		enterCode(sms, "13800000009", "1234");
		// Ticking the agreement first means btn_next goes straight to the server, with no
		// agreement dialog in between.
		click(sms.getWindow().getDecorView(), R.id.ll_agreement);
		click(sms.getWindow().getDecorView(), R.id.btn_next);
		// The refusal dialog shows the server's own message, and the user stays logged out on the
		// SMS screen.
		waitUntil("the refusal", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("验证码错误"));
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		assertFalse(sms.isFinishing());
	}

	/** The agreement first; then WeChat, which is not installed here; its auth reply logs the guest in. */
	@Test
	public void wechatLogin() throws Exception {
		HomeActivity home = home();
		long guest = userId();
		click(home.getWindow().getDecorView(), R.id.iv_invite);
		WXLoginActivity wx = (WXLoginActivity) next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginWX);
		// The agreement dialog comes before the install check; its OK leads to the not-installed
		// toast.
		clickOk(latestDialog());
		assertEquals("未安装微信应用，请先安装微信", toastText());

		// A cancelled reply only shows a toast that starts with its error code, and logs nobody
		// in.
		start(WXEntryActivity.class, wechatReply(BaseResp.ErrCode.ERR_USER_CANCEL, null));
		idle(300);
		assertEquals("-2用户取消授权", toastText());
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));

		start(WXEntryActivity.class, wechatReply(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
		waitUntil("the login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(300);
		// The code from the successful reply is stored on the guest's server record as wxKey, and
		// a token is issued.
		assertEquals("wx-code-1", server.getUser(guest).optString("wxKey"));
		assertFalse(server.getUser(guest).optString("token").isEmpty());
		assertTrue(wx.isFinishing());
	}

	/** WeChat's reply to the auth request, in the form its SDK hands to the app's entry screen. */
	static Intent wechatReply(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		// The content names the app's WeChat appId, and the checksum extra is built from that same
		// string.
		String content = "weixin://sendresp?appid=" + WXPayEntryActivity.appId;
		return new Intent().putExtras(bundle)
				.putExtra("wx_token_key", "com.tencent.mm.openapi.token")
				.putExtra("_mmessage_content", content)
				.putExtra("_mmessage_sdkVersion", 0x28000000)
				.putExtra("_mmessage_appPackage", "com.tencent.mm")
				.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x28000000, "com.tencent.mm"));
	}

	/** Home's invite button (a login gate), the WeChat login screen's phone login: the one-key page with the app's title bar. */
	static Dialog oneKeyPage(HomeActivity home) throws Exception {
		click(home.getWindow().getDecorView(), R.id.iv_invite);
		wx = (WXLoginActivity) next();
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		// The one-key page is a dialog over the login screen, not an activity.
		Dialog page = latestDialog();
		assertTrue(page.isShowing());
		assertTrue(page.findViewById(R.id.iv_icon).isShown());
		return page;
	}

	/** The page's own login button and privacy tick (the carrier SDK's views, found by their text). */
	static View pageButton(Dialog page, String text) {
		ArrayList<View> found = new ArrayList<>();
		page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws IndexOutOfBoundsException when no view carries the text.
		return found.get(0);
	}

	@After
	public void noCarrier() {
		// The carrier set on PhoneNumberAuthHelper is static, so clearing it after each test keeps
		// it from reaching the next one.
		PhoneNumberAuthHelper.setCarrier(null, null);
	}

	/** With a SIM of a carrier the start finds, the page logs in only once its privacy tick is set; the tick is the shared one. */
	@Test
	public void oneKeyLogin() throws Exception {
		PhoneNumberAuthHelper.setCarrier("CMCC", "carrier-token-1");
		HomeActivity home = home();
		// The carrier code set before the start resolves to the string resource that names the
		// carrier.
		assertEquals(home.getString(R.string.aliauth_yidong), OneKeyLoginManager.getInstance().carrierName);
		long guest = userId();
		Dialog page = oneKeyPage(home);
		pageButton(page, "一键登录").performClick();
		idle(500);
		// Without the privacy tick, the login button leaves the page open and the user logged out.
		assertTrue(page.isShowing());
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));

		pageButton(page, "同意").performClick();
		idle(100);
		// Ticking the page's box also selects the login screen's own agreement layout.
		assertTrue(wx.agreeLayout.isSelected());
		pageButton(page, "一键登录").performClick();
		waitUntil("the login", () -> AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		idle(300);
		// The carrier token is stored on the guest's server record as aliKey, and the user id
		// stays the guest's.
		assertEquals("carrier-token-1", server.getUser(guest).optString("aliKey"));
		assertEquals(String.valueOf(guest), AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
		assertNotEquals(String.valueOf(guest), AppSettings.getInstance().getStringSetting("KEY_STR_COUNTRY_CODE"));
		assertFalse(page.isShowing());
		assertTrue(wx.isFinishing());
	}

	/** One-key login's ways out to SMS login: the page's back button, the back key, and no carrier at all (the page closes at once). */
	@Test
	public void oneKeyBackOrNoCarrierOpensSmsLogin() throws Exception {
		PhoneNumberAuthHelper.setCarrier("CUCC", "carrier-token-2");
		HomeActivity home = home();
		Dialog page = oneKeyPage(home);
		click(page.getWindow().getDecorView(), R.id.ll_back);
		assertFalse(page.isShowing());
		// The page's back button closes it and opens SMS login.
		assertTrue(next() instanceof LoginActivity);

		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		page = latestDialog();
		page.onBackPressed();
		idle(100);
		assertFalse(page.isShowing());
		assertTrue(next() instanceof LoginActivity);

		// With no carrier, the page still opens with its title bar, then closes by itself and
		// opens SMS login.
		PhoneNumberAuthHelper.setCarrier(null, null);
		click(wx.getWindow().getDecorView(), R.id.tv_loginPhone);
		page = latestDialog();
		assertTrue(page.findViewById(R.id.iv_icon) != null);
		idle(100);
		assertFalse(page.isShowing());
		assertTrue(next() instanceof LoginActivity);
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
	}

	/** Log out clears the user here only (its SMS code logs in once); delete account removes it on the server too. */
	@Test
	public void logOutThenDeleteAccount() throws Exception {
		HomeActivity home = home();
		LoginActivity first = smsLogin(home);
		login(first, "13800000011");
		// The code just used is read back from the field so it can be tried again after the log
		// out.
		String used = ((EditText) first.findViewById(R.id.et_put_identify)).getText().toString();
		long id = userId();
		MoreActivity more = more(home);
		click(more.getWindow().getDecorView(), R.id.tv_exit);
		clickOk(latestDialog());
		idle(300);
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		assertEquals("", AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
		assertTrue(more.isFinishing());
		// Logging out keeps the server record; only the local settings are cleared.
		assertNotNull(server.getUser(id));
		// When no one is logged in, the "more" screen hides its exit item.
		assertEquals(View.GONE, start(MoreActivity.class, new Intent()).findViewById(R.id.tv_exit).getVisibility());

		click(home.getWindow().getDecorView(), R.id.ll_home);
		LoginActivity sms = smsLogin(home);
		((EditText) sms.findViewById(R.id.et_input)).setText("13800000011");
		((EditText) sms.findViewById(R.id.et_put_identify)).setText(used);
		// Reusing the spent code is refused, so each SMS code logs in only once.
		click(sms.getWindow().getDecorView(), R.id.btn_next);
		waitUntil("the refusal", () -> latestDialog().isShowing() && visibleText(latestDialog().getWindow().getDecorView()).contains("验证码错误"));
		login(sms, "13800000011");
		// Logging in again with a fresh code returns the same user id.
		assertEquals(id, userId());
		more = more(home);
		// tv_logout is the delete-account item; unlike tv_exit, it removes the server record as
		// well.
		click(more.getWindow().getDecorView(), R.id.tv_logout);
		clickOk(latestDialog());
		MoreActivity deleting = more;
		waitUntil("the deletion", deleting::isFinishing);
		// Home's refreshes still under way when the user went away land without harm
		idle(2000);
		assertNull(server.getUser(id));
		assertFalse(AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED"));
		assertEquals("", AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
	}
}
