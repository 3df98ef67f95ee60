/*
 * Serializable set of four float edges for a crop rectangle.
 */
package app.model;

import java.io.Serializable;

public final class CropRect implements Serializable {

    public float left, top, right, bottom;
}
