/*
 * Asks the update server whether a newer client exists and announces the answer by broadcast. Mode
 * 3 is the automatic check: it runs only while the stored checked flag is false, announces only a
 * version that differs from the stored not-hint version or is forced, and stays silent on failure.
 * Mode 4 is the manual check: it always runs and reports every outcome, including no update and
 * errors. Other modes do nothing.
 */
package app.sync;

import app.model.UserInfo;

import app.common.AppInfoUtils;
import app.common.AppSettings;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.MessageException;
import app.common.SystemUtils;

import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.BaseService;
import com.obvetro.memoir.ui.App;

import java.util.ArrayList;

import org.json.JSONObject;

public class UpdateCheckThread extends Thread {
	public final int mode;

	public UpdateCheckThread(int mode) {
		// Prefixes the default name with the class name, e.g. app.sync.UpdateCheckThread/Thread-3.
		setName(UpdateCheckThread.class.getName() + "/" + getName());
		this.mode = mode;
	}

	public void run() {
		boolean hasChecked = AppSettings.getInstance().getBoolean("KEY_UPDATE_BOL_HASCHECKED");
		Logger.debug("update", "hasChecked:" + hasChecked);
		if (((this.mode == 3) && !hasChecked) || (this.mode == 4)) {
			MemoirApiClient instance = MemoirApiClient.getInstance();
			Exception e;
			try {
				ArrayList errorList = new ArrayList();
				UserInfo userInfo = MemoirApiClient.getInstance().getAccount(errorList, false);
				if (errorList.size() > 0) {
					// Any account error aborts the check through the catch below, carrying the
					// first message.
					throw new MessageException((String) errorList.get(0));
				}
				final String versionName = AppInfoUtils.getVersionName();
				final int versionCode = AppInfoUtils.getVersionCode();
				JSONObject params = MemoirApiClient.buildBaseParams();
				params.put("versionName", versionName);
				params.put("versionCode", versionCode);
				// A non-numeric userId throws NumberFormatException here, which the catch treats
				// like any other failure.
				params.put("userId", Long.parseLong(userInfo.userId));
				params.put("channel", AppInfoUtils.getInstallChannel());
				final String paramsString = params.toString();
				String result = instance.sendHttpRequest("https://update.example/api/client-versions/checkUpdate", paramsString, null, 2);
				Logger.debug("update", paramsString + ", result:" + result);
				MemoirApiClient.parseResponse(result);
				JSONObject updateInfo = new JSONObject(result).optJSONObject("update");
				// Set once the response parses and before the update object is examined, so later
				// mode-3 runs skip whether or not an update was offered.
				AppSettings.getInstance().setBoolean("KEY_UPDATE_BOL_HASCHECKED", true);
				if (updateInfo != null) {
					String updateVersion = ViewUtils.optJsonString(updateInfo, "clientVersion");
					String updateUrl = ViewUtils.optJsonString(updateInfo, "clientUrl");
					String updateContent = ViewUtils.optJsonString(updateInfo, "notes");
					if (TextUtils.isEmpty(updateContent)) {
						updateContent = ViewUtils.getLocalizedContext(App.instance).getString(R.string.update_default_update_detail);
					}
					// clientCoerce defaults to false and maps true to 1; remind defaults to true
					// and maps true to 1, false to 2.
					int updateForce = (updateInfo.optBoolean("clientCoerce", false)) ? 1 : 0;
					int needRemind = (updateInfo.optBoolean("remind", true)) ? 1 : 2;
					if (!TextUtils.isEmpty(updateVersion) && !TextUtils.isEmpty(updateUrl)) {
						String notHintVersion = AppSettings.getInstance().getStringSetting("KEY_UPDATE_STR_NOT_HINT");
						Logger.debug("update", "notHintVersion:" + notHintVersion + ",clientVersion:" + updateVersion + ",type:" + this.mode);
						// A forced update is announced even when its version equals
						// KEY_UPDATE_STR_NOT_HINT.
						if ((this.mode == 3) && (!notHintVersion.equals(updateVersion) || updateForce == 1)) {
							Logger.debug("update", "sendOrderedBroadcast");
							// The values are stored in AppSettings as well as sent as intent
							// extras.
							AppSettings.getInstance().setString("updateVersion", updateVersion);
							AppSettings.getInstance().setString("updateUrl", updateUrl);
							AppSettings.getInstance().setString("updateContent", updateContent);
							// setInt takes the value before the key.
							AppSettings.getInstance().setInt(updateForce, "updateForce");
							AppSettings.getInstance().setInt(needRemind, "needRemind");
							Intent newIntent = new Intent(BaseService.ACTION_NEED_UPDATE);
							newIntent.putExtra("updateVersion", updateVersion);
							newIntent.putExtra("updateUrl", updateUrl);
							newIntent.putExtra("updateContent", updateContent);
							newIntent.putExtra("updateForce", updateForce);
							newIntent.putExtra("autoCheck", true);
							App.instance.sendOrderedBroadcast(newIntent, null);
						} else if (this.mode == 4) {
							// A manual check resets needRemind to 1 and clears the not-hint
							// version, whatever the server sent for remind.
							AppSettings.getInstance().setInt(1, "needRemind");
							AppSettings.getInstance().setString("KEY_UPDATE_STR_NOT_HINT", "");

							Intent newIntent = new Intent(BaseService.ACTION_NEED_UPDATE);
							newIntent.putExtra("updateVersion", updateVersion);
							newIntent.putExtra("updateUrl", updateUrl);
							newIntent.putExtra("updateContent", updateContent);
							newIntent.putExtra("updateForce", updateForce);
							newIntent.putExtra("autoCheck", false);
							SystemUtils.sendAppBroadcast(newIntent);
						}
					} else {
						// An update object lacking a version or a URL counts as a failure, but
						// only mode 4 reports it.
						if (this.mode == 4) {
							Intent newIntent = new Intent(BaseService.ACTION_CHECK_UPDATE_FAIL);
							newIntent.putExtra("failReason", ViewUtils.getLocalizedContext(App.instance).getString(R.string.update_no_updateinfo));
							SystemUtils.sendAppBroadcast(newIntent);
						}
					}
				} else if (this.mode == 4) {
					Intent newIntent = new Intent(BaseService.ACTION_NONEED_UPDATE);
					SystemUtils.sendAppBroadcast(newIntent);
				}
			} catch (Exception e2) {
				e = e2;
				e.printStackTrace();
				// Mode 3 only prints the stack trace; mode 4 turns the exception into a failReason
				// message.
				if (this.mode == 4) {
					Intent newIntent = new Intent(BaseService.ACTION_CHECK_UPDATE_FAIL);
					newIntent.putExtra("failReason", MemoirApiClient.buildErrorMessage(null, e));
					SystemUtils.sendAppBroadcast(newIntent);
				}
			}
		}
	}
}
