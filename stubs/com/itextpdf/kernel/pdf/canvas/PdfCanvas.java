// Stand-in for iText's PdfCanvas, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// each call is recorded on the page and played on OpenPDF's PdfContentByte when the document is
// written, so the PDF operators are the ones iText would write.
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfPage;

public class PdfCanvas {

    /**
     * A null colour, image or rectangle fails only when PdfDocument.close runs the step, not at
     * the call as in iText; a null font fails at once, since setFontAndSize takes its BaseFont
     * when recording.
     */
    private final PdfPage page;

    public PdfCanvas(PdfPage page) {
        this.page = page;
    }

    public void beginText() {
        page.record(content -> content.beginText());
    }

    public void endText() {
        page.record(content -> content.endText());
    }

    public void setFontAndSize(PdfFont font, float size) {
        com.lowagie.text.pdf.BaseFont baseFont = font.getBaseFont();
        page.record(content -> content.setFontAndSize(baseFont, size));
    }

    public void setCharacterSpacing(float spacing) {
        page.record(content -> content.setCharacterSpacing(spacing));
    }

    public void setTextRenderingMode(int mode) {
        page.record(content -> content.setTextRenderingMode(mode));
    }

    public void setTextMatrix(float a, float b, float c, float d, float x, float y) {
        page.record(content -> content.setTextMatrix(a, b, c, d, x, y));
    }

    public void showText(String text) {
        page.record(content -> content.showText(text));
    }

    public void setColor(Color color, boolean fill) {
        if (fill) {
            setFillColor(color);
        } else {
            setStrokeColor(color);
        }
    }

    public void setFillColor(Color color) {
        page.record(content -> content.setRGBColorFillF(color.getRed(), color.getGreen(), color.getBlue()));
    }

    public void setStrokeColor(Color color) {
        page.record(content -> content.setRGBColorStrokeF(color.getRed(), color.getGreen(), color.getBlue()));
    }

    public void setLineWidth(float width) {
        page.record(content -> content.setLineWidth(width));
    }

    /** A solid line from the given phase on. */
    public void setLineDash(float phase) {
        page.record(content -> content.setLineDash(phase));
    }

    public void setLineDash(float unitsOn, float phase) {
        page.record(content -> content.setLineDash(unitsOn, phase));
    }

    public void moveTo(float x, float y) {
        page.record(content -> content.moveTo(x, y));
    }

    public void lineTo(float x, float y) {
        page.record(content -> content.lineTo(x, y));
    }

    public void roundRectangle(float x, float y, float width, float height, float radius) {
        page.record(content -> content.roundRectangle(x, y, width, height, radius));
    }

    public void stroke() {
        page.record(content -> content.stroke());
    }

    public void fill() {
        page.record(content -> content.fill());
    }

    /** Draws the image stretched to the rectangle. */
    public void addImageFittedIntoRectangle(ImageData image, Rectangle rect, boolean asInline) {
        page.record(content -> content.addImage(image.getImage(), rect.getWidth(), 0, 0, rect.getHeight(), rect.getX(), rect.getY(), asInline));
    }
}
