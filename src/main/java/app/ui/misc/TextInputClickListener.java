/*
 * Routes a tap on the text input screen based on the user's membership. Members go to the article
 * generator in assistance mode for the current article and user, and everyone else sees a payment
 * dialog.
 */
package app.ui.misc;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import app.common.MemoirApiClient;
import app.dialog.PaymentDialog;
import app.model.UserInfo;

import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.TextInputActivity;

import java.util.ArrayList;

public final class TextInputClickListener implements View.OnClickListener {
  public final TextInputActivity activity;

  public TextInputClickListener(TextInputActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    ArrayList vipInfo = new ArrayList<>();
    // vipInfo is passed to getAccount, and the true flag is passed along without local meaning
    // here.
    UserInfo u = MemoirApiClient.getInstance().getAccount(vipInfo, true);
    TextInputActivity a = activity;

    // A null account or an empty VIP type both lead to the payment dialog.
    if (u != null && !TextUtils.isEmpty(u.getVipType())) {
      // The generator gets the current article id, the user id and the fixed mode ASSISTANCE.
      Intent intent = new Intent(a, GenArticleActivity.class);
      intent.putExtra("article_id", a.articleId);
      intent.putExtra("user_id", a.userId);
      intent.putExtra("mode", "ASSISTANCE");
      a.startActivity(intent);
      return;
    }
    // Dialog type 2 is the variant used from this screen.
    new PaymentDialog(a, 2).show();
  }
}
