package common;

/**
 * A sync failure against the app's server, with its message.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
