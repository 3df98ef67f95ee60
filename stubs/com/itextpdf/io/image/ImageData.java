// Stand-in for iText's ImageData, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// it wraps an OpenPDF image.
package com.itextpdf.io.image;

public class ImageData {

    final com.lowagie.text.Image image;

    ImageData(com.lowagie.text.Image image) {
        this.image = image;
    }

    public com.lowagie.text.Image getImage() {
        return image;
    }
}
