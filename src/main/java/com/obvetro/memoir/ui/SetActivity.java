/*
 * Shows the settings list in a RecyclerView driven by SettingsAdapter and keeps it current while
 * open. A broadcast receiver, registered in onCreate and removed in onDestroy, rebinds the list on
 * font-size or skin changes and also rescales the title on font-size changes. A child screen that
 * returns RESULT_OK for request code 0 closes this screen as well.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.SeparatorDecoration;
import app.ui.misc.SettingsAdapter;
import app.ui.misc.ViewUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.SystemUtils;

import com.obvetro.memoir.R;

public class SetActivity extends BaseActivity implements View.OnClickListener {
    public MyBroadcastReceiver receiver;
    public RecyclerView recyclerView;
    public SettingsAdapter adapter;
    public TextView titleView;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            // RESULT_OK is -1; any other result, such as a cancel, leaves settings open.
            if (resultCode == -1) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back icon is registered with this listener, so every other id is ignored.
        if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_set);
        super.onCreate(savedInstanceState);
        titleView = (TextView) this.findViewById(R.id.tv_title);
        ViewUtils.scaleTextSize(titleView, 3.2f);

        ImageView backButton = this.findViewById(R.id.iv_back);
        StateListDrawable backButtonStl = ViewUtils.createTintSelector(0xFF000000, 0x00FFFFFF, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
        backButton.setImageDrawable(backButtonStl);
        backButton.setOnClickListener(this);

        recyclerView = this.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SettingsAdapter(this);
        recyclerView.setAdapter(adapter);
        // The guard keeps at most one separator decoration on the list.
        if (recyclerView.getItemDecorationCount() <= 0) {
            recyclerView.addItemDecoration(new SeparatorDecoration());
        }
        //注册广播
        receiver = new MyBroadcastReceiver();
        // One filter carries both FontSizeActivity.ACTION_FONT_SIZE_CHANGE and the literal
        // ACTION_SKIN_CHANGE, the same strings onReceive compares against.
        IntentFilter intentFilter = new IntentFilter(FontSizeActivity.ACTION_FONT_SIZE_CHANGE);// 创建IntentFilter对象

        //皮肤切换
        intentFilter.addAction("ACTION_SKIN_CHANGE");

        SystemUtils.registerReceiverCompat(receiver, intentFilter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Unregistered through the application context, and the field is cleared so a repeat
            // call skips it.
            getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            // Null and empty actions are both ignored.
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals(FontSizeActivity.ACTION_FONT_SIZE_CHANGE)) {
                if (titleView != null) {
                    // Reapplies the same 3.2f factor used in onCreate so the title follows the new
                    // font size; a skin change only rebinds the list.
                    ViewUtils.scaleTextSize(titleView, 3.2f);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (action.equals("ACTION_SKIN_CHANGE")) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
