/*
 * Copies each finished edit of the phone input into the dialog and toggles its clear button; the
 * other two callbacks are empty, and code is stored but not read here.
 */
package androidx.appcompat.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import app.dialog.PhoneInviteDialog;

/**
 * Text watcher of the phone-invite input (code 2): it keeps the typed number and shows the clear
 * button only while there is something to clear.
 */
public final class IndexedTextWatcher implements TextWatcher {
    public final int code;
    public final PhoneInviteDialog dialog;

    public IndexedTextWatcher(int code, PhoneInviteDialog dialog) {
        this.code = code;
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
        // The whole text is copied as a String on every change, so phoneText always matches the
        // field after an edit.
        dialog.phoneText = s.toString();
        // TextUtils.isEmpty counts null or zero length as empty, so the button hides once the last
        // character is deleted.
        dialog.clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
