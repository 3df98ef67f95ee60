/*
 * Closes the PDF viewer when the bound view is tapped by finishing PdfViewerActivity, with no
 * result set.
 */
package app.ui.misc;

import android.view.View;

import com.obvetro.memoir.ui.PdfViewerActivity;

public final class PdfCloseListener implements View.OnClickListener {
    public final PdfViewerActivity activity;

    public PdfCloseListener(PdfViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
