// Stand-in for iText's PdfCanvasConstants, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// the values are the PDF text rendering modes (Tr), which OpenPDF takes as they are.
package com.itextpdf.kernel.pdf.canvas;

public final class PdfCanvasConstants {

    public static final class TextRenderingMode {
        public static final int FILL = 0;

        private TextRenderingMode() {
        }
    }

    private PdfCanvasConstants() {
    }
}
