/*
 * Shows the saved voice records in a list, newest first, or an empty-state text when there are
 * none. onCreate registers a receiver, reads every row of the voice table through WritingDao into
 * voiceList, attaches the adapter, and then chooses whether the list or the empty view is visible.
 * The inner receiver listens for the skin-change action and redraws the list through the shared
 * adapter. It is unregistered and cleared in onDestroy.
 */
package com.obvetro.memoir.ui;

import app.common.Logger;
import app.common.SystemUtils;
import app.ui.misc.VoiceRecordAdapter;
import app.writing.WritingDao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

import java.util.ArrayList;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
    public TextView emptyView;
    public VoiceRecordAdapter voiceAdapter;
    public RecyclerView recyclerView;
    /**
     * Final and passed to the adapter in onCreate, so it is filled with addAll rather than
     * replaced.
     */
    public final ArrayList voiceList = new ArrayList();
    public MainActivity.MyBroadcastReceiver voiceReceiver;

    public MainActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_main);
        this.voiceReceiver = new MainActivity.MyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SKIN_CHANGE");
        SystemUtils.registerReceiverCompat(this.voiceReceiver, filter);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.recycler_voice_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.voiceAdapter = new VoiceRecordAdapter(this, this.voiceList);
        WritingDao dao = new WritingDao(this);
        dao.openDatabase();
        // Rows are collected here first and copied into voiceList only after the database is
        // closed. If the query throws partway, the rows read before the failure are still shown.
        ArrayList records = new ArrayList();

        try {
            // Reads every column and row of the voice table, ordered by createTime descending so
            // the newest record comes first.
            Cursor cursor = ((SQLiteDatabase)dao.db).query("voice", (String[])null, (String)null, (String[])null, (String)null, (String)null, "createTime DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        records.add(WritingDao.readBrief(cursor));
                    } while(cursor.moveToNext());
                }

                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询voice记录失败", e);
        }

        dao.close();
        this.voiceList.addAll(records);
        this.recyclerView.setAdapter(this.voiceAdapter);
        this.emptyView = (TextView)this.findViewById(R.id.tv_empty);
        // Exactly one of the two views is visible. An empty table hides the list and shows
        // tv_empty.
        if (this.voiceList.isEmpty()) {
            this.recyclerView.setVisibility(View.GONE);
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.voiceReceiver != null) {
            // Unregistered through the application context and then nulled, so a repeated
            // onDestroy does not unregister twice.
            this.getApplicationContext().unregisterReceiver(this.voiceReceiver);
            this.voiceReceiver = null;
        }

    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only the record view starts AudioEditActivity; other view ids are ignored.
        if (viewId == R.id.tv_record) {
            Intent intent = new Intent(this, AudioEditActivity.class);
            this.startActivity(intent);
        }

    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        public MyBroadcastReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action)) {
                    // Other actions are ignored, and so is a skin change that arrives before the
                    // adapter exists.
                    if (action.equals("ACTION_SKIN_CHANGE")) {
                        if (MainActivity.this.voiceAdapter != null) {
                            MainActivity.this.voiceAdapter.notifyDataSetChanged();
                            return;
                        }
                    }

                }
            }
        }
    }
}
