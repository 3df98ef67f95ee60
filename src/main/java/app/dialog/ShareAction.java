package app.dialog;

/**
 * What the share dialog does once the user picks a platform (a TripleIndex of ShareDialog.platforms).
 */
public interface ShareAction {
    void share(TripleIndex platform);
}
