// Stand-in for iText's FontProgramFactory, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// it checks the font file's signature and keeps the bytes for OpenPDF's BaseFont.
package com.itextpdf.io.font;

import java.io.IOException;

public final class FontProgramFactory {

    private FontProgramFactory() {
    }

    public static FontProgram createFont(byte[] fontData) throws IOException {
        if (fontData == null || fontData.length < 12) {
            throw new IOException("not a font file");
        }
        int tag = ((fontData[0] & 0xff) << 24) | ((fontData[1] & 0xff) << 16) | ((fontData[2] & 0xff) << 8) | (fontData[3] & 0xff);
        // Only this four-byte signature is checked, whereas iText parses the font's tables in
        // createFont, so a damaged font fails later, when OpenPDF reads it.
        switch (tag) {
            case 0x00010000:
            case 0x74727565: // "true"
                return new FontProgram(fontData, "font.ttf");
            case 0x4f54544f: // "OTTO"
                return new FontProgram(fontData, "font.otf");
            case 0x74746366: // "ttcf": the first font of the collection
                return new FontProgram(fontData, "font.ttc,0");
            default:
                throw new IOException("unsupported font format");
        }
    }
}
