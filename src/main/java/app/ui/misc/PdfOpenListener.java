/*
 * Opens a PDF in PdfViewerActivity when a dialog is closed, doing nothing on confirm or cancel.
 * The path and a width are captured at construction and passed as the extras pdf_path and
 * pdf_real_width.
 */
package app.ui.misc;

import android.content.Intent;

import app.common.Logger;
import app.dialog.DialogActionListener;
import app.dialog.ToastHelper;

import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.PdfViewerActivity;

public final class PdfOpenListener implements DialogActionListener {
    public final ArticleFragment fragment;
    public final String path;
    public final float width;

    public PdfOpenListener(ArticleFragment fragment, String path, float width) {
        this.fragment = fragment;
        this.path = path;
        this.width = width;
    }

    @Override
    public final void onConfirm() {}
    @Override
    public final void onCancel() {}

    @Override
    public final void onClose() {
        String path = this.path;
        float width = this.width;
        final ArticleFragment fragment = this.fragment;
        // Any exception while building or starting the intent is logged and shown in a toast with
        // its message, not thrown.
        try {
            Intent intent = new Intent(fragment.getContext(), PdfViewerActivity.class);
            intent.putExtra("pdf_path", path);
            // Stored as a float extra, so the receiver has to read it with getFloatExtra.
            intent.putExtra("pdf_real_width", width);
            fragment.startActivity(intent);
        } catch (Exception e) {
            Logger.logError("error", "打开 PDF 失败", e);
            ToastHelper.showToast("打开 PDF 失败: " + e.getMessage());
        }
    }

}
