/*
 * Collects a report, or feedback when EXTRA_STR_TYPE parses to 2: free text in contentInput plus
 * optional pictures picked through AlbumActivity. The add-picture button starts AlbumActivity with
 * request code 0, and onActivityResult appends the chosen paths to selectedPics and refreshes the
 * horizontal ReportImageAdapter list. Submit runs a BackgroundTask built from this activity on an
 * executor, but only when the text is non-empty; reportType also picks the title, hint and
 * empty-text toast.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ReportHandler;
import app.ui.misc.ReportImageAdapter;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.ColorUtils;

import com.obvetro.memoir.R;

import app.dialog.ToastHelper;
import app.dialog.ProgressDialog2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.task.BackgroundTask;

import app.model.MediaInfo;

public class ReportActivity extends BaseActivity implements View.OnClickListener {
    /**
     * A value of 2 switches title, hint and empty-text toast to feedback; any other value,
     * including the default 0, means report.
     */
    public int reportType;
    public EditText contentInput;

    public RecyclerView picsRecycler;
    /**
     * Only appended to and never cleared here, so repeated picks accumulate path strings.
     */
    public final ArrayList selectedPics = new ArrayList();
    public ReportImageAdapter picAdapter;
    public ReportHandler picPicker;

    public ProgressDialog2 loadingDialog;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker started with request code 0, and only with RESULT_OK (-1) and a
        // result intent.
        if (requestCode == 0 && resultCode == -1 && data != null) {
            List<MediaInfo> mediaInfoList = (List<MediaInfo>) data.getSerializableExtra("selections");
            if (mediaInfoList != null && mediaInfoList.size() > 0) {
                List<String> localMedias = new ArrayList();
                // A single pick is checked: external storage must be mounted, and the size read
                // from the file must give a positive width and height; otherwise a toast is shown
                // and nothing is added. Several picks are added without these checks.
                if (mediaInfoList.size() == 1) {
                    String sdState = Environment.getExternalStorageState();
                    if (sdState.equals(Environment.MEDIA_MOUNTED)) {
                        String path;
                        MediaInfo media = mediaInfoList.get(0);
                        // The title field is tried as the file path first; if getMediaSize returns
                        // empty for it, the path field is used and measured instead.
                        path = media.title;
                        String resourcesSize = ViewUtils.getMediaSize(path);
                        if (TextUtils.isEmpty(resourcesSize)) {
                            path = media.path;
                            resourcesSize = ViewUtils.getMediaSize(path);
                        }
                        int resourcesWidth = ViewUtils.getWidthFromSize(resourcesSize);
                        int resourcesHeight = ViewUtils.getHeightFromSize(resourcesSize);
                        if (resourcesWidth > 0 && resourcesHeight > 0) {
                            localMedias.add(path);
                        } else {
                            ToastHelper.showToast(this.getString(R.string.report_customtoast_wrongmediaformat));
                        }
                    } else {
                        ToastHelper.showToast(this.getString(R.string.report_customtoast_sd_unmoun));
                    }
                } else {
                    for (int i = 0; i < mediaInfoList.size(); i++) {
                        MediaInfo media = mediaInfoList.get(i);
                        String path = media.title;
                        String resourcesSize = ViewUtils.getMediaSize(path);
                        // Same title-then-path fallback as the single case, but the chosen path is
                        // not measured.
                        if (TextUtils.isEmpty(resourcesSize)) {
                            path = media.path;
                        }
                        localMedias.add(path);
                    }
                }
                // Also runs when the single pick was rejected; the list then simply does not
                // change.
                selectedPics.addAll(localMedias);
                picAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back) {
            onBackPressed();
        } else if (id == R.id.iv_right) {
            Intent intent = new Intent(ReportActivity.this, AlbumActivity.class);
            intent.putExtra(AlbumActivity.EXTRA_TYPE, "PIC");
            // Asks for pictures only and passes 20 under EXTRA_INT_PIC; the chosen items come back
            // to onActivityResult under request code 0.
            intent.putExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY, "MAX_INCOMPATIBLE");
            intent.putExtra("EXTRA_INT_PIC", 20);
            startActivityForResult(intent, 0);
        } else if (id == R.id.tv_submit) {
            String content = contentInput.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                // Each submit tap creates a new single-thread executor, so repeated taps can run
                // several tasks at the same time.
                ExecutorService cachedExecutorService = Executors.newSingleThreadExecutor();
                cachedExecutorService.execute(new BackgroundTask(this));
            } else {
                ToastHelper.showToast(
                        reportType == 2
                                ? this.getString(R.string.report_feedback_hint)
                                : this.getString(R.string.report_hint)
                );
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        super.onCreate(savedInstanceState);
        String reportTypeStr = getIntent().getStringExtra("EXTRA_STR_TYPE");
        try {
            // If parsing throws, the exception is only printed and reportType keeps its default 0.
            reportType = StringUtils.parseInt(reportTypeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        picPicker = new ReportHandler(this);
        loadingDialog = new ProgressDialog2(this, getString(R.string.report_hint_upload), false, false);

        RelativeLayout rl_title = findViewById(R.id.rl_title);

        int skinColor = ColorUtils.getThemeColor();

        View v_status = findViewById(R.id.v_status);
        // The status strip is given the real status bar height and filled with the theme color, so
        // the title bar sits below it.
        v_status.getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
        v_status.setBackgroundColor(skinColor);

        ViewUtils.setStatusBarColor(this, skinColor);


        TextView tv_title = findViewById(R.id.tv_title);
        if (reportType == 2) {
            tv_title.setText(R.string.report_feebback);
        } else {
            tv_title.setText(R.string.report_report);
        }

        LinearLayout backButton = this.findViewById(R.id.ll_back);
        backButton.setOnClickListener(this);
        AppUtils.applyThemeStyle(rl_title, tv_title, (ImageView) this.findViewById(R.id.iv_back));

        contentInput = findViewById(R.id.et_report);
        GradientDrawable whiteDrawable = ViewUtils.createRoundDrawable(ViewUtils.dpToPx(10.0F), Color.WHITE);
        contentInput.setBackground(whiteDrawable);
        if (reportType == 2) {
            contentInput.setHint(R.string.report_feedback_hint);
        } else {
            contentInput.setHint(R.string.report_hint);
        }

        TextView tv_submit = findViewById(R.id.tv_submit);
        tv_submit.setBackground(ViewUtils.createPressedDrawable(skinColor, 16777215, new float[]{ViewUtils.dpToPx(10.0F)}));
        tv_submit.setOnClickListener(this);


        LinearLayout ll_pics = findViewById(R.id.ll_pics);
        ll_pics.setBackground(ViewUtils.createRoundDrawable(ViewUtils.dpToPx(10.0F), Color.WHITE));


        ImageView addPhotoButton = findViewById(R.id.iv_right);
        addPhotoButton.setOnClickListener(this);

        picsRecycler = findViewById(R.id.rcv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, 1, false);
        // Built vertical by the constructor, then switched to orientation 0 (HORIZONTAL) so the
        // picked pictures scroll sideways.
        layoutManager.setOrientation(0);
        picsRecycler.setLayoutManager(layoutManager);
        picAdapter = new ReportImageAdapter(this);
        picsRecycler.setAdapter(picAdapter);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
