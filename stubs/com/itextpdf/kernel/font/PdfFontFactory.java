// Stand-in for iText's PdfFontFactory, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// the font program's bytes go to OpenPDF's BaseFont.createFont.
package com.itextpdf.kernel.font;

import com.itextpdf.io.font.FontProgram;
import com.lowagie.text.pdf.BaseFont;

public final class PdfFontFactory {

    public enum EmbeddingStrategy {
        PREFER_EMBEDDED
    }

    private PdfFontFactory() {
    }

    public static PdfFont createFont(FontProgram fontProgram, String encoding, EmbeddingStrategy embeddingStrategy) {
        boolean embedded = embeddingStrategy == EmbeddingStrategy.PREFER_EMBEDDED;
        try {
            return new PdfFont(BaseFont.createFont(fontProgram.getFileName(), encoding, embedded, false, fontProgram.getData(), null));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot create the font", e);
        }
    }
}
