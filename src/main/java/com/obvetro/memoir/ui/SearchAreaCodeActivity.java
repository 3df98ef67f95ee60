/*
 * Sets up a full-screen search page: a focused search field watched by a TextChangeListener, a
 * clear button that starts hidden, a cancel button and a result ListView. onClick handles only the
 * clear and cancel buttons; the back key also just finishes.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.AreaCodeAdapter;
import app.ui.misc.AlbumHandler;
import app.ui.misc.TextChangeListener;
import app.ui.misc.ViewUtils;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ColorUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaCodeActivity extends BaseActivity implements View.OnClickListener {

    public EditText searchInput;
    public RelativeLayout deleteButton;
    public ListView resultList;

    public List areaCodes = new ArrayList();
    /**
     * areaCodeAdapter holds an AlbumHandler and textFilter an AreaCodeAdapter; only
     * areaCodeAdapter is assigned in this file.
     */
    public AlbumHandler areaCodeAdapter;
    public TextView cancelButton;
    public AreaCodeAdapter textFilter;

    @Override
    public final void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            finish();
        } else if (id == R.id.rl_delete) {
            // Clears only when there is text; setTextKeepState keeps the cursor state, and the
            // text watcher sees the change like any other edit.
            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                searchInput.setTextKeepState("");
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        int skinColor = ColorUtils.getThemeColor();
        // The status strip is resized only when setStatusBarColor returns true; otherwise it keeps
        // its layout height.
        if (ViewUtils.setStatusBarColor(this, skinColor)) {
            View v_status = findViewById(R.id.v_status);
            v_status.getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
        }
        areaCodeAdapter = new AlbumHandler(this, 0);

        LinearLayout ll_parent = findViewById(R.id.ll_parent);
        searchInput = findViewById(R.id.et_search);

        searchInput.addTextChangedListener(new TextChangeListener(this, 1));

        deleteButton = findViewById(R.id.rl_delete);
        deleteButton.setOnClickListener(this);
        // Hidden because the field starts empty; this file never makes it visible again.
        deleteButton.setVisibility(View.GONE);

        ImageView deleteImageView = findViewById(R.id.iv_delete);

        deleteImageView.setBackground(ViewUtils.createPressedColorDrawable(-10066330, -2006555034, android.R.attr.state_pressed));
        deleteImageView.setImageBitmap(ViewUtils.tintBitmap(R.mipmap.warning_close, Color.WHITE));

        cancelButton = findViewById(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        resultList = findViewById(R.id.lv_searchResult);

        // The field takes focus so typing can start at once.
        searchInput.requestFocus();

        ViewUtils.scaleTextSize(searchInput, 2.8f);
        ViewUtils.scaleTextSize(cancelButton, 2.7f);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
