// Stand-in for iText's PdfWriter, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// it holds the stream the finished PDF goes to.
package com.itextpdf.kernel.pdf;

import java.io.OutputStream;

public class PdfWriter {

    final OutputStream outputStream;

    public PdfWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }
}
