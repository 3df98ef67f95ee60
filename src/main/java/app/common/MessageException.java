/*
 * A checked exception that only carries a message and adds no fields of its own.
 */
package app.common;

/**
 * A failure whose message is meant for the user (server answers, sync and data errors).
 */
public class MessageException extends Exception {

    public MessageException(String message) {
        super(message);
    }
}
