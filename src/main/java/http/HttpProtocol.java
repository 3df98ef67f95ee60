/*
 * Names the two HTTP versions as constants, with 1.0 before 1.1 in ordinal order.
 */
package http;

/**
 * The HTTP versions a status line can carry.
 */
public enum HttpProtocol {
    HTTP_1_0,
    HTTP_1_1
}
