// Stand-in for iText's layout Document, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// the app draws on canvases only, so the document sets the default page size, keeps the margins
// and closes the PdfDocument.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;

public class Document {

    private final PdfDocument pdfDocument;
    private float topMargin;
    private float rightMargin;
    private float bottomMargin;
    private float leftMargin;

    public Document(PdfDocument pdfDocument, PageSize pageSize) {
        this.pdfDocument = pdfDocument;
        pdfDocument.setDefaultPageSize(pageSize);
    }

    /**
     * Margins are only stored and nothing reads them, since this stub lays out no elements as
     * iText's Document does.
     */
    public void setMargins(float top, float right, float bottom, float left) {
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
        leftMargin = left;
    }

    public void close() {
        pdfDocument.close();
    }
}
