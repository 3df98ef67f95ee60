// Stand-in for iText's ColorConstants, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// only the colours the app uses.
package com.itextpdf.kernel.colors;

public final class ColorConstants {

    public static final Color BLACK = new DeviceRgb(0f, 0f, 0f);
    public static final Color DARK_GRAY = new DeviceRgb(64 / 255f, 64 / 255f, 64 / 255f);
    public static final Color GRAY = new DeviceRgb(128 / 255f, 128 / 255f, 128 / 255f);

    private ColorConstants() {
    }
}
