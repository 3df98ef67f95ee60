/*
 * Receives WeChat payment callbacks and rebroadcasts them inside the app. Both the launch intent
 * and any new intent go to the IWXAPI instance, which calls back onResp. Only pay-type responses
 * are broadcast under payResultAction, carrying the raw error code, and only those finish the
 * activity.
 */
package com.obvetro.memoir.wxapi;

import android.content.Intent;
import android.os.Bundle;

import app.common.SystemUtils;

import com.obvetro.memoir.ui.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Also read by WXEntryActivity, so changing it changes the id both entry activities use.
	 */
	public static final String appId="YOUR_WECHAT_APP_ID";
    public static final String payResultAction= WXPayEntryActivity.class.getName()+".ACTION_PAY_RESULT_WECHAT";
    
    public IWXAPI wxApi;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wxApi= WXAPIFactory.createWXAPI(this, appId);
		wxApi.handleIntent(getIntent(), this);
	}
	
	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	/**
	 * Requests are ignored and, unlike in WXEntryActivity, do not finish the activity.
	 */
	@Override
	public final void onReq(BaseReq req) {
	}

	@Override
	public final void onResp(BaseResp resp) {
		if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
			Intent intent=new Intent(payResultAction);
			// payresult carries the SDK's integer errCode unchanged; receivers interpret it
			// themselves.
			intent.putExtra("payresult",resp.errCode);
			SystemUtils.sendAppBroadcast(intent);
			finish();
		}
	}

}
