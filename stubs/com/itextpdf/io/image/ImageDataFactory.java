// Stand-in for iText's ImageDataFactory, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// OpenPDF reads the image (JPEG, PNG, GIF, BMP...) from its bytes.
package com.itextpdf.io.image;

public final class ImageDataFactory {

    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        try {
            return new ImageData(com.lowagie.text.Image.getInstance(bytes));
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot read the image", e);
        }
    }
}
