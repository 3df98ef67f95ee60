/*
 * Forwards every finished edit of the comment input to the dialog, which decides the send button's
 * state; the other two callbacks are empty, and kind is stored but not read here.
 */
package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.CommentDialog;

/**
 * Text watcher of the comment input (kind 1): the send button follows whether there is text.
 */
public final class CommentTextWatcher implements TextWatcher {
    public final int kind;
    public final CommentDialog dialog;

    public CommentTextWatcher(int kind, CommentDialog dialog) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Called after each change, including deletions down to an empty field.
        dialog.updateSendButton();
    }
}
