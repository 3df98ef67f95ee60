/*
 * Declares two no-argument callbacks, onDismiss and onStop, for an implementer to fill in.
 */
package app.dialog;

/**
 * Listener of FontSizeSeekBar. The seek bar reaches its FontSizeActivity through the listener
 * (an ActionListener), and the dialog-style callbacks below are shared with that class.
 */
public interface PositionChangeListener {
    void onDismiss();

    void onStop();
}
