/*
 * Receives callbacks from the WeChat SDK and turns them into in-app broadcasts. Both onCreate and
 * onNewIntent hand the incoming intent to the IWXAPI instance, which calls back onReq or onResp on
 * this activity. Authorization responses are rebroadcast under WXLoginActivity's login-result
 * action and every other response under shareResAction. The activity finishes after each request
 * or response it handles.
 */
package com.obvetro.memoir.wxapi;

import app.common.Logger;
import app.common.SystemUtils;
import app.ui.misc.StringUtils;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetro.memoir.ui.BaseActivity;
import com.obvetro.memoir.ui.WXLoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/**
	 * Built from the fully qualified class name plus a suffix; receivers of non-auth results must
	 * register for exactly this string.
	 */
	public static final String shareResAction= WXEntryActivity.class.getName()+".ACTION_SHARE_RES";
    
    /**
     * Created in onCreate; onNewIntent dereferences it without a check, so it relies on onCreate
     * having run first.
     */
    public IWXAPI wxApi;
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the app id declared in WXPayEntryActivity, so both entry activities talk to the
		// SDK under one id; the false argument turns off signature checking.
		wxApi= WXAPIFactory.createWXAPI(this, WXPayEntryActivity.appId, false);
		// handleIntent dispatches into onReq or onResp, which call finish(); if it throws, the
		// exception is printed and the extras logging below is skipped.
		try {
			Intent intent=getIntent();
			wxApi.handleIntent(intent, this);
			
			if(intent!=null) {
				Bundle bundle1=intent.getExtras();
				if(bundle1!=null) {
					Logger.logDebug("share", "onCreate:"+bundle1.toString());
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest intent, since a reused activity
		// otherwise keeps returning the one it was started with.
		setIntent(intent);
		// Unlike the call in onCreate, an exception from this call is not caught.
		wxApi.handleIntent(intent, this);
		if(intent!=null) {
			Bundle bundle=intent.getExtras();
			if(bundle!=null) {
				Logger.logDebug("share", "onNewIntent:"+bundle.toString());
			}
		}
	}

	@Override
	public final void onReq(BaseReq req) {
		if(req!=null){
			Logger.logDebug("share", "openId:"+req.openId+", type:"+req.getType()+", transaction:"+req.transaction);
		}
		// Requests are only logged; the activity closes whether or not req is null.
		finish();
	}

	@Override
	public final void onResp(BaseResp resp) {
		Logger.logDebug("share","errCode:"+resp.errCode +", type:"+resp.getType()+", errStr:"+resp.errStr
				+",openId:"+resp.openId+",transaction:"+resp.transaction);

		// Both the command type and the runtime class must match; a response that fails either
		// check takes the share branch instead.
		if(resp.getType()==ConstantsAPI.COMMAND_SENDAUTH&&resp instanceof SendAuth.Resp) {
			final SendAuth.Resp sendResp=(SendAuth.Resp)resp;
			Intent intent=new Intent(WXLoginActivity.WX_LOGIN_RESULT_ACTION);
			switch(sendResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					Logger.logDebug("wxlogin", "微信授权成功");
					// On success the receiver gets the authorization code and state and no
					// wx_error extra, so receivers can branch on which extra is present.
					intent.putExtra("wx_code", sendResp.code);
					intent.putExtra("wx_state", sendResp.state);
					break;
				// Each listed failure puts the numeric code followed by fixed descriptive text
				// into wx_error and never sets wx_code.
				case BaseResp.ErrCode.ERR_USER_CANCEL:	
					Logger.logDebug("wxlogin", "用户取消微信授权");
					intent.putExtra("wx_error", sendResp.errCode+"用户取消授权");
					break;
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					Logger.logDebug("wxlogin", "微信授权被拒绝");
					intent.putExtra("wx_error", sendResp.errCode+"授权被拒绝");
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					Logger.logDebug("wxlogin", "微信不支持登录");
					intent.putExtra("wx_error", sendResp.errCode+"微信不支持登录功能");
					break;
				default:
					// Unlisted codes start as the bare code as text, with errStr appended through
					// StringUtils.builderOf only when errStr is non-empty.
					String strError=sendResp.errCode+"";
					if(!TextUtils.isEmpty(sendResp.errStr)){
						strError= StringUtils.builderOf(strError,",").append(sendResp.errStr).toString();
					}
					Logger.logDebug("wxlogin", strError);
					intent.putExtra("wx_error",strError);
					break;
			}
			SystemUtils.sendAppBroadcast(intent);
		} else {
			// Every non-auth response type reaches this branch; success is signalled by an empty
			// reason string rather than by a missing extra.
			Intent intent=new Intent(shareResAction);
			String res;
            switch(resp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
	                res= "";
	                break;
	            case BaseResp.ErrCode.ERR_USER_CANCEL:
	            	res= "cancel";
	                break;
	            case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            	res= "deny";
	                break;
	            case BaseResp.ErrCode.ERR_UNSUPPORT:
	            	res= "unsupported";
	                break;
	            default:
	            	res= "unknown";
	                break;
			}
			intent.putExtra("reason",res);
			SystemUtils.sendAppBroadcast(intent);
		}
		// Finishes after either branch, so the activity exits once the result has been broadcast.
		finish();
	}

}
