// Stand-in for iText's PdfPage, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// a page keeps its size and the drawing its canvases record, in order, until PdfDocument.close
// plays it to OpenPDF (pages may be added before others and drawn on later, as with iText).
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.ArrayList;
import java.util.List;

public class PdfPage {

    /** One recorded drawing step. */
    public interface Operation {
        void drawOn(PdfContentByte content) throws Exception;
    }

    final PageSize pageSize;
    /**
     * Unlike iText, whose canvas writes operators into the page's content stream at once, the
     * steps wait in this list until PdfDocument.close.
     */
    final List<Operation> operations = new ArrayList<>();

    PdfPage(PageSize pageSize) {
        this.pageSize = pageSize;
    }

    /** Records one drawing step; PdfCanvas calls this. */
    public void record(Operation operation) {
        operations.add(operation);
    }
}
