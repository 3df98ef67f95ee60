// Stand-in for iText's PdfName, because iText (AGPL) may not be used in this build. It keeps the names the app calls.
package com.itextpdf.kernel.pdf;

public class PdfName extends PdfObject {

    private final String value;

    public PdfName(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PdfName && value.equals(((PdfName) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
