/*
 * Turns the two outcomes of opening a PDF into changes on the PdfViewerActivity it holds: success
 * sets its loaded flag and logs the page count, failure logs the error, shows a toast and closes
 * the activity.
 */
package pdfhandle;

import app.common.Logger;
import app.dialog.ToastHelper;

import com.obvetro.memoir.ui.PdfViewerActivity;

/**
 * Told by the PDFView how opening the document went: on success the viewer is marked loaded, on
 * failure the user is told and the viewer closes.
 */
public final class PdfLoadHandler {
    public final PdfViewerActivity activity;

    public PdfLoadHandler(PdfViewerActivity activity) {
        this.activity = activity;
    }

    public final void onLoaded(int pageCount) {
        activity.loaded = true;
        Logger.debug("pdf", "PDF 加载完成，共 " + pageCount + " 页");
    }

    public final void onError(Throwable t) {
        Logger.error("error", "PDF 加载失败", t);
        ToastHelper.showToast("PDF 加载失败");
        // Any failure closes the viewer; nothing here retries the load.
        activity.finish();
    }
}
