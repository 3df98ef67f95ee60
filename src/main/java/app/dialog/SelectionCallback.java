/*
 * Callback with one method receiving the chosen selection as an int.
 */
package app.dialog;

public interface SelectionCallback {
    void onSelect(int selection);
}
