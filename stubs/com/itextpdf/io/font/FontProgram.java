// Stand-in for iText's FontProgram, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// it holds the font file's bytes until PdfFontFactory hands them to OpenPDF.
package com.itextpdf.io.font;

public class FontProgram {

    final byte[] data;
    final String fileName;

    FontProgram(byte[] data, String fileName) {
        this.data = data;
        this.fileName = fileName;
    }

    /** The font file's bytes. */
    public byte[] getData() {
        return data;
    }

    /** A file name whose extension tells OpenPDF the font format (.ttf, .otf or a .ttc entry). */
    public String getFileName() {
        return fileName;
    }
}
