/*
 * Immutable privacy choice: a display label and an integer id that is compared with
 * PrivacyMenuDialog.mode.
 */
package app.dialog;

public final class PrivacyOption {
    public final String label;
    public final int id;

    public PrivacyOption(String str, int i) {
        this.label = str;
        this.id = i;
    }
}
