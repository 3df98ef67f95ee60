package app.gesture;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;

import com.obvetro.memoir.widget.CustomEditView;

/**
 * Lets the soft keyboard edit CustomEditView's text at its caret: committed and composing text
 * replace the selection (or the text being composed), deletions work around the caret, and the
 * delete and enter keys are handled as typing.
 */
public final class CustomInputConnection extends BaseInputConnection {
    public final CustomEditView view;
    // 输入法正在组字的区间，-1 表示没有
    public int composingStart = -1;
    public int composingEnd = -1;

    public CustomInputConnection(CustomEditView targetView, CustomEditView view) {
        super(targetView, true);
        this.view = view;
    }

    @Override
    public Editable getEditable() {
        return view.text;
    }

    private void replace(CharSequence s, boolean composing) {
        int length = view.text.length();
        int start;
        int end;
        if (composingStart >= 0 && composingEnd <= length) {
            start = composingStart;
            end = composingEnd;
        } else if (view.hasSelection()) {
            start = view.selectionStart;
            end = view.selectionEnd;
        } else {
            start = end = Math.min(view.cursorOffset, length);
        }
        view.text.replace(start, end, s);
        if (composing && s.length() > 0) {
            composingStart = start;
            composingEnd = start + s.length();
        } else {
            composingStart = composingEnd = -1;
        }
        CustomEditView.moveCursor(view, start + s.length());
        view.ensureCursorVisible();
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        replace(text, false);
        return true;
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        replace(text, true);
        return true;
    }

    @Override
    public boolean finishComposingText() {
        composingStart = composingEnd = -1;
        return true;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        composingStart = composingEnd = -1;
        if (view.hasSelection()) {
            int start = view.selectionStart;
            view.text.delete(start, view.selectionEnd);
            CustomEditView.moveCursor(view, start);
        } else {
            int cursor = Math.min(view.cursorOffset, view.text.length());
            int end = Math.min(view.text.length(), cursor + afterLength);
            int start = Math.max(0, cursor - beforeLength);
            view.text.delete(cursor, end);
            view.text.delete(start, cursor);
            CustomEditView.moveCursor(view, start);
        }
        view.ensureCursorVisible();
        return true;
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {
        int cursor = Math.min(view.cursorOffset, view.text.length());
        return view.text.subSequence(Math.max(0, cursor - n), cursor);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {
        int cursor = Math.min(view.cursorOffset, view.text.length());
        return view.text.subSequence(cursor, Math.min(view.text.length(), cursor + n));
    }

    @Override
    public boolean sendKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                return deleteSurroundingText(1, 0);
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                return commitText("\n", 1);
            }
        }
        return super.sendKeyEvent(event);
    }
}
