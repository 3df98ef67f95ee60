// Stand-in for iText's PdfEncodings, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// the value is also OpenPDF's name for the encoding.
package com.itextpdf.io.font;

public final class PdfEncodings {

    public static final String IDENTITY_H = com.lowagie.text.pdf.BaseFont.IDENTITY_H;

    private PdfEncodings() {
    }
}
