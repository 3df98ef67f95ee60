/*
 * Immutable pair of an integer width and height, both set once in the constructor.
 */
package app.ui.misc;

public final class Dimension {
    public final int width;
    public final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
