/*
 * Handles messages for the country picker on the main looper: message 1's payload goes to a
 * BackgroundTask2 of kind 4 together with the dialog, and other codes are ignored.
 */
package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.dialog.SearchDialog;
import app.ui.misc.BackgroundTask2;

/**
 * Main-thread handler of the country picker. Message 1 carries the country list, sorted by pinyin;
 * its initial-letter index is then built off the main thread, which shows the list.
 */
public final class IndexedListener extends Handler {

    public final SearchDialog dialog;
    public final int kind;

    public IndexedListener(SearchDialog dialog, int kind) {
        // Bound to the main looper, so a message sent from any thread is handled on the UI thread.
        super(Looper.getMainLooper());
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            new BackgroundTask2(dialog, msg.obj, null, 4).start();
        }
    }
}
