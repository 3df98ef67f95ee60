// Stand-in for iText's DeviceRgb, because iText (AGPL) may not be used in this build. It keeps the names the app calls.
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {

    public DeviceRgb(float red, float green, float blue) {
        super(red, green, blue);
    }
}
