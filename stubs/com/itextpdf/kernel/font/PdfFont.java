// Stand-in for iText's PdfFont, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// it wraps an OpenPDF BaseFont (embedded, so CJK text shows).
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {

    final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    public BaseFont getBaseFont() {
        return baseFont;
    }

    /** The width of the text in thousandths of the font size. */
    public int getWidth(String text) {
        return baseFont.getWidth(text);
    }
}
