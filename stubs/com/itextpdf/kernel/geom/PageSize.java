// Stand-in for iText's PageSize, because iText (AGPL) may not be used in this build. It keeps the names the app calls.
package com.itextpdf.kernel.geom;

public class PageSize extends Rectangle {

    public static final PageSize A4 = new PageSize(595, 842);

    public PageSize(float width, float height) {
        super(0, 0, width, height);
    }
}
