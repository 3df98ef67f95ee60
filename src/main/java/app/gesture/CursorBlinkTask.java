/*
 * Runnable bound to a CustomEditView whose action depends on kind. Kind 0 toggles the text
 * cursor's visibility, redraws, and reposts itself on the view's handler every 500 ms so the blink
 * repeats. Every other kind opens the view's menu once.
 */
package app.gesture;

import com.obvetro.memoir.widget.CustomEditView;

public final class CursorBlinkTask implements Runnable {
    public final int kind;
    public final CustomEditView view;

    public CursorBlinkTask(CustomEditView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.view.cursorVisible = !this.view.cursorVisible;
                this.view.invalidate();
                this.view.handler.postDelayed(this, 500L);
                return;
            case 1:
                this.view.showMenu();
                return;
            default:
                this.view.showMenu();
                return;
        }
    }
}
