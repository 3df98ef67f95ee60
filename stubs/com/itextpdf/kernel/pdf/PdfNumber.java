// Stand-in for iText's PdfNumber, because iText (AGPL) may not be used in this build. It keeps the names the app calls.
package com.itextpdf.kernel.pdf;

public class PdfNumber extends PdfObject {

    private final double value;

    public PdfNumber(int value) {
        this.value = value;
    }
}
