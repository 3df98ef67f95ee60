/*
 * Keeps the chat content sized to the area above the soft keyboard by rewriting its layout height
 * on layout passes.
 */
package listeners;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import app.common.ChatSession;

/**
 * 软键盘弹出或收起时调整页面内容的高度，让输入框留在键盘上方（kind 5：ChatSession）
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int kind;
    public final ChatSession session;

    public LayoutChangeListener(int kind, ChatSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public void onGlobalLayout() {
        ChatSession session = this.session;
        Rect visible = new Rect();
        session.contentView.getWindowVisibleDisplayFrame(visible);
        // The visible frame's bottom, in window coordinates, is the height left above the
        // keyboard; session.offset remembers the last one seen.
        int usableHeight = visible.bottom;
        // 可见高度没有变化时不重新布局
        if (usableHeight == session.offset) {
            return;
        }
        int fullHeight = session.contentView.getRootView().getHeight();
        int keyboardHeight = fullHeight - usableHeight;
        // 被挡住超过四分之一才算键盘弹出
        if (keyboardHeight > fullHeight / 4) {
            session.contentParams.height = usableHeight;
        } else {
            session.contentParams.height = fullHeight;
        }
        session.contentView.requestLayout();
        session.offset = usableHeight;
    }
}
