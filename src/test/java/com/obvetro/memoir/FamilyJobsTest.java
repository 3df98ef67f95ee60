/*
 * Runs family-invitation flows between two accounts on one Robolectric phone. One user logs in and
 * invites by a WeChat picture, an SMS or a code, then logs out, and a second user logs in on the
 * same Home screen to scan, type or answer the invitation. Started intents are read with
 * nextIntent; the scanner and code screens are started by hand and their results handed back to
 * Home with returnResult. Outcomes are checked in shown dialogs found by their text, in the
 * server's invite records, and in HomeFragment's list of accepted inviters.
 */
package com.obvetro.memoir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import com.google.zxing.activity.CaptureActivity;
import com.obvetro.memoir.ui.HomeActivity;
import com.obvetro.memoir.ui.HomeFragment;
import app.model.Invitation;
import com.obvetro.memoir.ui.InputCodeActivity;
import com.obvetro.memoir.ui.InviteActivity;
import com.obvetro.memoir.ui.LauncherActivity;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Family invitations and QR codes, between two users of the server stand-in, on phones in China (+86). */
@Config(qualifiers = "zh-rCN")
public class FamilyJobsTest extends AppTestBase {

	/** The shown dialog whose text holds the given text, or null. */
	static Dialog shownDialog(String text) {
		// Searches every dialog Robolectric has seen shown, skips those since dismissed, and
		// returns the first whose text matches.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && visibleText(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** A shares the invite picture to WeChat, B picks it from the album in the scanner and accepts. */
	@Test
	public void wechatInvitePictureScannedAndAccepted() throws Exception {
		HomeActivity home = home();
		long a = login(home, R.id.iv_invite, "13800000001");
		// A package named com.tencent.mm is installed so the app finds WeChat and aims its share
		// at it.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

		click(home.getWindow().getDecorView(), R.id.iv_invite);
		Activity invite = next();
		assertTrue(invite instanceof InviteActivity);
		click(invite.getWindow().getDecorView(), R.id.ll_wechat_invite);
		// The share arrives wrapped in a chooser; the intent itself is in its EXTRA_INTENT.
		Intent chooser = nextIntent();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.tencent.mm", share.getPackage());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://downloads.example/app.apk"));
		Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotNull(shared);
		// B's phone receives the picture through WeChat and keeps it in its album
		java.io.File album = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "received.jpg");
		// The shared content Uri is read through the resolver and copied to a plain file, which
		// later becomes the picture picked in the scanner.
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared)) {
			java.nio.file.Files.copy(in, album.toPath());
		}
		Uri picture = Uri.fromFile(album);
		// the composed share picture (portrait, the QR code on it), not the bare square QR code
		android.graphics.Bitmap composed = android.graphics.BitmapFactory.decodeFile(album.getPath());
		// Taller than wide means the composed share picture, not the square code alone.
		assertTrue(composed.getHeight() > composed.getWidth());

		logout();
		long b = login(home, R.id.iv_inviteAccept, "13800000002");
		// CAMERA is granted so that the scan entry of the menu starts the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
		click(home.getWindow().getDecorView(), R.id.iv_inviteAccept);
		ListView menu = latestDialog().findViewById(R.id.lv_menu);
		// Menu row 0 is the scan entry; the last argument is the row id passed to the listener.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		idle(300);
		Intent scan = nextIntent();
		CaptureActivity capture = start(CaptureActivity.class, scan);
		click(capture.getWindow().getDecorView(), R.id.iv_gallery);
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the scanner's ACTION_PICK with the saved picture's file Uri, as a gallery would.
		shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		waitUntil("the decoded picture", capture::isFinishing);
		// The scanner's result is handed to Home, which then asks about the decoded invitation.
		returnResult(capture, home);

		// named by the inviter's number, who has no nickname
		waitUntil("the inviter's question", () -> shownDialog("用户 +8613800000001 邀请你一起查看") != null);
		clickOk(shownDialog("邀请你一起查看"));
		waitUntil("the accepted invitation", () -> invitation(a, b) != null);
		// inviteStatus 1 is what the server records here once the invitation is accepted.
		assertEquals(1, invitation(a, b).optInt("inviteStatus"));
		waitUntil("the inviter's outline on Home", () -> sharedOwners(home).contains(a));
	}

	/** Opens InviteActivity from the Home icon and invites a phone number through the SMS dialog. */
	static InviteActivity inviteByPhone(HomeActivity home, String phone) throws Exception {
		click(home.getWindow().getDecorView(), R.id.iv_invite);
		InviteActivity invite = (InviteActivity) next();
		click(invite.getWindow().getDecorView(), R.id.ll_phone_invite);
		Dialog dialog = invite.phoneDialog.dialog;
		((EditText) dialog.findViewById(R.id.et_write_phone)).setText(phone);
		click(dialog.getWindow().getDecorView(), R.id.btn_confirm);
		return invite;
	}

	/** A invites B's number by SMS; B's Home asks B, B accepts and gets A's outline. */
	@Test
	public void phoneInviteAnsweredOnHome() throws Exception {
		HomeActivity home = home();
		long a = login(home, R.id.iv_invite, "13800000011");
		InviteActivity invite = inviteByPhone(home, "13800000012");
		Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The number gets the +86 prefix that matches the class's zh-rCN qualifier.
		assertEquals("smsto:+8613800000012", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains(invite.InviteUrl));
		// The row text is the masked number, the inviting status and the cancel label, each ending
		// in a newline as visibleText joins them.
		String row = "+86****0012\n" + invite.getString(R.string.inviter_inviting) + "\n" + invite.getString(R.string.invite_cancel) + "\n";
		waitUntil("the invitation in the list", () -> visibleText(invite.inviteList).equals(row));

		logout();
		login(home, R.id.iv_inviteAccept, "13800000012");
		String question = home.getString(R.string.warning_invite_title);
		waitUntil("the accept-or-refuse dialog", () -> shownDialog(question) != null);
		assertTrue(visibleText(shownDialog(question).getWindow().getDecorView()).contains(home.getString(R.string.warning_invite_message, "+86****0011")));
		clickOk(shownDialog(question));
		// the invitation went to a number that had no account yet: the server keeps it under the number
		waitUntil("the accepted invitation", () -> invitation(a, 0).optInt("inviteStatus") == 1);
		waitUntil("the inviter's outline on Home", () -> sharedOwners(home).contains(a));
	}

	/** A sent invitation is listed and cancelled from its row; the server drops it. */
	@Test
	public void sentInvitationCancelled() throws Exception {
		HomeActivity home = home();
		long a = login(home, R.id.iv_invite, "13800000021");
		InviteActivity invite = inviteByPhone(home, "13800000022");
		// Both the item list and the laid-out row must exist before the row's cancel button is
		// clicked.
		waitUntil("the invitation in the list", () -> invite.inviteItems.size() == 1 && invite.inviteList.getChildCount() == 1);
		assertTrue(invite.inviteTitle.isShown());
		click(invite.inviteList.getChildAt(0), R.id.tv_cancel_invite);
		clickOk(latestDialog());
		waitUntil("the emptied list", () -> invite.inviteItems.isEmpty());
		assertTrue(!invite.inviteTitle.isShown());
		// No record with toUserId 0 remains, so the server dropped the invitation.
		assertEquals(null, invitation(a, 0));
	}

	/** Types an invite code through Home's accept menu (InputCodeActivity) and hands it back to Home. */
	static void typeCode(HomeActivity home, String code) {
		click(home.getWindow().getDecorView(), R.id.iv_inviteAccept);
		ListView menu = latestDialog().findViewById(R.id.lv_menu);
		// Menu row 1 is the entry for typing a code.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		idle(300);
		Intent started = nextIntent();
		InputCodeActivity input = start(InputCodeActivity.class, started);
		((EditText) input.findViewById(R.id.et_input)).setText(code);
		// tv_accept finishes InputCodeActivity with the code as its result, which returnResult
		// delivers to Home.
		click(input.getWindow().getDecorView(), R.id.tv_accept);
		returnResult(input, home);
	}

	/** By a typed code, and its errors: an unknown code fails the lookup, one's own code fails the accept. */
	@Test
	public void typedCodeRejected() throws Exception {
		HomeActivity home = home();
		login(home, R.id.iv_inviteAccept, "13800000031");
		// "abc" matches no invitation, so the lookup fails before any question is shown.
		typeCode(home, "abc");
		waitUntil("the lookup error", () -> shownDialog("查询邀请信息失败: 邀请码无效") != null);
		clickOk(shownDialog("查询邀请信息失败"));

		click(home.getWindow().getDecorView(), R.id.iv_invite);
		InviteActivity invite = (InviteActivity) next();
		// The QQ invite makes the app fetch this user's own invite code into InviteUrl, which the
		// same user then types back.
		click(invite.getWindow().getDecorView(), R.id.ll_qq_invite);
		waitUntil("the invite code", () -> invite.InviteUrl != null);
		typeCode(home, invite.InviteUrl);
		waitUntil("the inviter's question", () -> shownDialog("邀请你一起查看") != null);
		clickOk(shownDialog("邀请你一起查看"));
		// The lookup of one's own code succeeds and asks the question; only accepting it is
		// refused.
		waitUntil("the accept error", () -> shownDialog("接受邀请失败: 不能接受自己的邀请") != null);
	}

	/** The users whose outlines Home offers besides one's own (HomeFragment's accepted invitations). */
	static List<Long> sharedOwners(HomeActivity home) {
		List<Long> owners = new ArrayList<>();
		// Only HomeFragment instances are read; pendingList holds plain objects, each cast to
		// Invitation.
		for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof HomeFragment) {
				for (Object inv : ((HomeFragment) f).pendingList) {
					owners.add(((Invitation) inv).fromUserId);
				}
			}
		}
		return owners;
	}

	/** The invitation from one user to another as the server keeps it (the inviter's record list), or null. */
	static JSONObject invitation(long from, long to) {
		try {
			// The records are queried by the inviter's id and matched on toUserId, where 0 finds
			// one sent to a number that had no account.
			org.json.JSONArray list = query("invite-records/queryRecord?userId=" + from);
			for (int i = 0; i < list.length(); i++) {
				if (list.getJSONObject(i).optLong("toUserId") == to) {
					return list.getJSONObject(i);
				}
			}
			return null;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
