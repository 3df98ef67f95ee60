/*
 * Holds two object references fixed at construction, with no checks on either and no behaviour of
 * its own.
 */
package shared;

/**
 * A pair of two values, first and second.
 */
public final class CouponCallback {
    public final Object first;
    public final Object second;

    public CouponCallback(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
