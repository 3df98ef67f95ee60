/*
 * Opens a PDF file whose path arrives in the pdf_path extra and shows it in a PDFView. onCreate
 * rejects a missing path or missing file with a toast and finish, and colors the title bar with
 * the theme color. It then builds a FormatInfo configurator around the view and a DispatchTask for
 * the file, attaches PdfViewerRef listeners and a PdfLoadHandler, and starts loading.
 */
package com.obvetro.memoir.ui;

import app.common.ColorUtils;
import app.common.DispatchTask;
import app.common.Logger;
import app.dialog.ToastHelper;
import app.ui.misc.PdfCloseListener;
import app.ui.misc.PdfViewerRef;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;
import com.obvetro.widget.pdf.PDFView;

import java.io.File;

import pdfconfig.FormatInfo;

import pdfhandle.PdfLoadHandler;

public class PdfViewerActivity extends BaseActivity {
    /**
     * Path of the PDF, read from the pdf_path extra. A null or empty value ends the activity at
     * once.
     */
    public String cfgIdWpsPdf;
    public PDFView pdfView;
    public float pdfScale;
    public boolean loaded = false;

    public PdfViewerActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_pdf_viewer);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        this.cfgIdWpsPdf = intent.getStringExtra("pdf_path");
        if (this.cfgIdWpsPdf != null && !this.cfgIdWpsPdf.isEmpty()) {
            // pdf_real_width defaults to -1, which leaves pdfScale at -1 so no zoom limit is set.
            // For example, a real width of 2160 on a screen 1080 px wide gives a pdfScale of 2.0,
            // which is used as the maximum zoom.
            float realWidth = intent.getFloatExtra("pdf_real_width", -1.0F);
            int screenWidth = ViewUtils.getScreenWidth();
            if (realWidth > 0.0F) {
                this.pdfScale = realWidth / (float)screenWidth;
            } else {
                this.pdfScale = -1.0F;
            }

            // The file is checked before any view setup, so a missing file ends the activity
            // without touching the layout.
            File pdfFile = new File(this.cfgIdWpsPdf);
            if (!pdfFile.exists()) {
                ToastHelper.showToast("PDF 文件不存在");
                this.finish();
                return;
            }

            RelativeLayout titleLayout = (RelativeLayout)this.findViewById(R.id.rl_title);
            int themeColor = ColorUtils.getThemeColor();
            ViewUtils.setStatusBarColor(this, themeColor);
            titleLayout.setBackgroundColor(themeColor);
            ((LinearLayout)this.findViewById(R.id.ll_back)).setOnClickListener(new PdfCloseListener(this));
            ((ImageView)this.findViewById(R.id.iv_back)).setImageDrawable(ViewUtils.createPressedSelector(-1, ColorUtils.getThemeColor(), R.mipmap.back, R.mipmap.back, 16842919));
            this.pdfView = (PDFView)this.findViewById(R.id.pdfView);
            if (!pdfFile.exists()) {
                Logger.debug("error", "PDF 文件不存在");
                ToastHelper.showToast("PDF 文件不存在");
                this.finish();
            } else {
                if (this.pdfScale > 0.0F) {
                    this.pdfView.setMaxZoom(this.pdfScale);
                }

                PDFView view = this.pdfView;
                FormatInfo configurator = new FormatInfo(view, new DispatchTask(8, pdfFile));
                // The viewer opens on the first page, with spacing 10 between pages and
                // annotations rendered. Each listener slot gets its own PdfViewerRef bound to this
                // activity.
                configurator.defaultPage = 0;
                configurator.loadListener = new PdfViewerRef(this);
                configurator.renderAnnotations = true;
                configurator.drawListener = new PdfViewerRef(this);
                configurator.loadHandler = new PdfLoadHandler(this);
                configurator.spacing = 10;
                configurator.errorListener = new PdfViewerRef(this);
                configurator.pageListener = new PdfViewerRef(this);
                configurator.renderListener = new PdfViewerRef(this);
                // load is called last, after every option and listener has been set.
                configurator.load();
            }

        } else {
            ToastHelper.showToast("PDF 文件路径无效");
            this.finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
