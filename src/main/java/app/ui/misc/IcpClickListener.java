/*
 * Handles a tap on the filing number row. It copies the filing number to the clipboard, confirms
 * with a toast, and then tries to open the filing lookup page in a browser.
 */
package app.ui.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.common.SystemUtils;
import app.dialog.ToastHelper;

public final class IcpClickListener implements View.OnClickListener {

  public final FilingInfoAdapter holder;

  public IcpClickListener(FilingInfoAdapter a) {
    holder = a;
  }

  @Override
  public void onClick(View v) {

    int position = holder.activity.recyclerView.getChildAdapterPosition(v);

    // A negative position means the view is detached from the list, so nothing is copied.
    if (position < 0) {
      return;
    }

    Context a = holder.activity;

    SystemUtils.copyToClipboard(a, "ICP备00000000号-1");

    ToastHelper.showToast("备案号已复制到剪切板");

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse("https://beian.miit.gov.cn/"));
      a.startActivity(intent);

    } catch (Exception e){
      e.printStackTrace();

      ToastHelper.showToast("无法打开浏览器");
    }
  }
}
