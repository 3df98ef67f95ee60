// Stand-in for iText's PdfDocument, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// pages are kept in order (a page may be inserted at any place) and written through OpenPDF
// (com.lowagie.text.pdf.PdfWriter) when the document is closed.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.PageSize;
import com.lowagie.text.pdf.PdfContentByte;

import java.util.ArrayList;
import java.util.List;

public class PdfDocument {

    private final PdfWriter writer;
    private final List<PdfPage> pages = new ArrayList<>();
    private PageSize defaultPageSize = PageSize.A4;
    private boolean closed;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void setDefaultPageSize(PageSize pageSize) {
        defaultPageSize = pageSize;
    }

    public PdfPage addNewPage() {
        return addNewPage(pages.size() + 1, defaultPageSize);
    }

    /** Inserts a page so that it becomes page number index (1 is the first). */
    public PdfPage addNewPage(int index, PageSize pageSize) {
        PdfPage page = new PdfPage(pageSize);
        pages.add(index - 1, page);
        return page;
    }

    public int getNumberOfPages() {
        return pages.size();
    }

    /** The page with the given number (1 is the first). */
    public PdfPage getPage(int pageNumber) {
        return pages.get(pageNumber - 1);
    }

    public PdfPage getFirstPage() {
        return getPage(1);
    }

    public PdfPage getLastPage() {
        return getPage(pages.size());
    }

    /** Writes every page, in order, through OpenPDF and closes the output stream. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        com.lowagie.text.Document document = new com.lowagie.text.Document();
        try {
            com.lowagie.text.pdf.PdfWriter pdfWriter = com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.outputStream);
            for (int i = 0; i < pages.size(); i++) {
                PdfPage page = pages.get(i);
                document.setPageSize(new com.lowagie.text.Rectangle(page.pageSize.getWidth(), page.pageSize.getHeight()));
                if (i == 0) {
                    document.open();
                } else {
                    document.newPage();
                }
                // a page with nothing drawn is still a page
                pdfWriter.setPageEmpty(false);
                PdfContentByte content = pdfWriter.getDirectContent();
                for (PdfPage.Operation operation : page.operations) {
                    // Every drawing step runs here, so a failing step comes out of close as
                    // IllegalStateException, not from the PdfCanvas call that recorded it as with
                    // iText.
                    operation.drawOn(content);
                }
            }
            document.close();
        } catch (Exception e) {
            throw new IllegalStateException("cannot write the PDF", e);
        }
    }
}
