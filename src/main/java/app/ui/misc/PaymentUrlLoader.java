/*
 * Background thread that fetches the system parameters, picks the payment page URL that matches
 * the two language flags, and hands it to the UI thread. isTraditional only matters when isChinese
 * is set; otherwise the English key is always used.
 */
package app.ui.misc;

import android.webkit.WebSettings;

import app.common.MemoirApiClient;
import com.obvetro.memoir.ui.PrivacyActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class PaymentUrlLoader extends Thread
{
	public final PrivacyActivity activity;
	public final boolean isChinese;
	public final boolean isTraditional;
	public final WebSettings settings;

	public PaymentUrlLoader(PrivacyActivity activity, boolean isChinese, boolean isTraditional, WebSettings mPaymentWebSettings)
	{
		super();
		this.activity = activity;
		this.isChinese = isChinese;
		this.isTraditional = isTraditional;
		this.settings = mPaymentWebSettings;
	}

	public final void run()
	{
		ArrayList list = new ArrayList<>();
		// getSysParams runs synchronously on this worker thread, and its map is read by parameter
		// name below.
		HashMap params = MemoirApiClient.getInstance().getSysParams(list, true);
		String url;
		if (isChinese)
		{
			if (isTraditional)
			{
				url = (String) params.get("PAYMENT_MORE_URL_ZHHANT");
			} else
			{
				url = (String) params.get("PAYMENT_MORE_URL_ZHCN");
			}
		} else
		{
			url = (String) params.get("PAYMENT_MORE_URL_EN");
		}
		// The chosen url can be null when its key is missing from the map; it is passed as is,
		// with code 28, into the runnable run by runOnUiThread.
		android.support.v4.media.i_2 loadUrl = new android.support.v4.media.i_2(this, 28, url);
		this.activity.runOnUiThread(loadUrl);
	}
}
