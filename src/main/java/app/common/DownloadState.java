/*
 * Tracks the progress and outcome of one download and passes each event to its list of callbacks.
 * Fields are written before the callbacks run, so a callback that reads this object sees the event
 * it is being told about.
 */
package app.common;

import java.util.ArrayList;

/**
 * State of one download and the callbacks waiting on it. Null callbacks stay in the list but are
 * skipped on every notification.
 */
public final class DownloadState {
    public String errorMessage;
    public String savedPath;
    public final ArrayList<DownloadCallback> listeners;
    public long loadedBytes;
    public long totalBytes;
    public boolean finished;
    public boolean failed;

    public DownloadState(DownloadCallback downloadCallback) {
        // The first callback is added even if null, because every loop below skips nulls.
        ArrayList<DownloadCallback> callbacks = new ArrayList<>();
        this.listeners = callbacks;
        this.failed = false;
        this.finished = false;
        this.loadedBytes = 0L;
        this.totalBytes = 0L;
        callbacks.add(downloadCallback);
    }

    public final void notifySuccess(String savedPath, String extra) {
        // finished is set before the loop so callbacks see it; savedPath keeps the path for later
        // readers.
        this.finished = true;
        this.savedPath = savedPath;
        for (DownloadCallback cb : this.listeners) {
            if (cb != null) {
                cb.onSuccess(savedPath, extra);
            }
        }
        // Success and failure are terminal: the list is cleared, so each current listener hears at
        // most one outcome, and later notifications reach only listeners added afterwards.
        this.listeners.clear();
    }

    /**
     * Arguments come total first, then loaded. Both are stored before notifying, so fields read
     * inside a callback are current.
     */
    public final void notifyProgress(long total, long loaded) {
        // For example, notifyProgress(1000, 250) stores totalBytes 1000 and loadedBytes 250, and
        // passes both on in the same order.
        this.totalBytes = total;
        this.loadedBytes = loaded;
        for (DownloadCallback cb : this.listeners) {
            if (cb != null) {
                cb.onProgress(total, loaded);
            }
        }
    }

    /**
     * Updates loadedBytes only; totalBytes keeps its previous value.
     */
    public final void notifyStart(long loaded) {
        this.loadedBytes = loaded;
        for (DownloadCallback cb : this.listeners) {
            if (cb != null) {
                // Callbacks are not given the loaded count; it is in the public loadedBytes field.
                cb.onStart();
            }
        }
    }

    public final void notifyFailure(String error, String extra) {
        // failed and errorMessage are set before the callbacks run; finished keeps its value.
        this.failed = true;
        this.errorMessage = error;
        for (DownloadCallback cb : this.listeners) {
            if (cb != null) {
                cb.onFailure(error, extra);
            }
        }
        this.listeners.clear();
    }
}
