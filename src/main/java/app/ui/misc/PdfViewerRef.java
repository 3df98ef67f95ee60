/*
 * Holds a single final reference to a PdfViewerActivity and nothing else.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.PdfViewerActivity;

public final class PdfViewerRef {
    public final PdfViewerActivity activity;

    public PdfViewerRef(PdfViewerActivity activity) {
        this.activity = activity;
    }
}
