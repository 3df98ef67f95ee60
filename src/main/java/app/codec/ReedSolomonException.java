/*
 * Checked exception that carries only a message string.
 */
package app.codec;

public final class ReedSolomonException extends Exception {

    public ReedSolomonException(final String message) {
        super(message);
    }

}
