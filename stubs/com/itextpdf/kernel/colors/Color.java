// Stand-in for iText's Color, because iText (AGPL) may not be used in this build. It keeps the names the app calls;
// an RGB colour with components from 0 to 1.
package com.itextpdf.kernel.colors;

public class Color {

    final float red;
    final float green;
    final float blue;

    Color(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public float getRed() {
        return red;
    }

    public float getGreen() {
        return green;
    }

    public float getBlue() {
        return blue;
    }
}
