// Stand-in for iText's PdfObject, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// the common type of the PDF values below.
package com.itextpdf.kernel.pdf;

public abstract class PdfObject {
}
