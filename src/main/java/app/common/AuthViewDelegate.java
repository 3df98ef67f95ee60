/*
 * Customizes the one-key-login page once its view exists. It paints the title bar and status area
 * white and shows the launcher logo on a 12 dp rounded tile in the theme color. It sets a close
 * icon on the back button and wires the back area to a listener.
 */
package app.common;

import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvetro.memoir.R;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

/**
 登录界面的自定义委托.
 */
public final class AuthViewDelegate extends AbstractPnsViewDelegate  {

    public final OneKeyLoginManager presenter;
    public final Activity activity;

    public AuthViewDelegate(OneKeyLoginManager presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public final void onViewCreated(View view) {
        View rl_titleBar = findViewById(R.id.rl_title);
        rl_titleBar.setBackgroundColor(0xffffffff);

        View v_status = findViewById(R.id.v_status);
        v_status.setBackgroundColor(0xffffffff);

        ImageView iv_icon = (ImageView) findViewById(R.id.iv_icon);
        int themeColor = ColorUtils.getThemeColor();
        iv_icon.setImageBitmap(ViewUtils.decodeResourceScaled(R.mipmap.launcher_logo_white));
        iv_icon.setBackground(ViewUtils.createRoundRectDrawable(ViewUtils.dpToPx(12), themeColor));

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        // The listener keeps this delegate so that its click can reach presenter.authHelper and
        // the activity.
        ll_back.setOnClickListener(new LoginBackClickListener(this));

        int triggerColor = 0x00FFFFFF;
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setImageDrawable(ViewUtils.createBitmapSelector(0xFF000000, triggerColor, R.mipmap.close,
                R.mipmap.close, android.R.attr.state_pressed));
    }

}
