/*
 * Collects the options of one PDF load in a single object that the view reads in one call. The
 * constructor fixes the view and the source, the caller then sets the mutable fields, and load()
 * hands the whole object to the view.
 */
package pdfconfig;

import app.common.DispatchTask;

import com.obvetro.widget.pdf.PDFView;

import pdfhandle.PdfLoadHandler;

/**
 * Settings of one PDFView load: the file (a DispatchTask of kind 8 that carries it), the page shown
 * first, the gap between pages in dp and the handler told when the document has loaded or failed.
 * The listener fields hold the host's callbacks as the activity hands them over; load() passes the
 * whole set to the view.
 */
public final class FormatInfo {
    public final PDFView view;
    public final DispatchTask source;
    public int defaultPage;
    public int spacing;
    public boolean renderAnnotations;
    public PdfLoadHandler loadHandler;
    public Object loadListener;
    public Object drawListener;
    public Object errorListener;
    public Object pageListener;
    public Object renderListener;

    /**
     * Starts on page 0 with no gap and annotations off. The handler and all listeners stay null
     * until the caller sets them.
     */
    public FormatInfo(PDFView view, DispatchTask source) {
        this.view = view;
        this.source = source;
        this.defaultPage = 0;
        this.spacing = 0;
        this.renderAnnotations = false;
    }

    public final void load() {
        view.load(this);
    }
}
