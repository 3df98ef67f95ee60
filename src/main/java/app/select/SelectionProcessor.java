package app.select;

import app.ui.misc.ActionListener;

/**
 * Turns a finger dragged over the album grid into selection changes. Every item the drag covers,
 * or leaves again, is clicked once through the handler, so it toggles just as a tap would.
 */
public final class SelectionProcessor {
    public final ActionListener handler;
    // 2: 以第一个被拖过的条目为准，之后拖过的条目跟着翻转
    public int mode;

    public SelectionProcessor(ActionListener handler) {
        this.handler = handler;
    }

    /** The drag starts on this item. */
    public final void onSelectionStarted(int start) {
        handler.clickItems(start, start);
    }

    /** The items from start to end (inclusive) were just covered or uncovered by the drag. */
    public final void updateSelection(int start, int end, boolean isSelected, boolean calledFromOnStart) {
        if (!calledFromOnStart) {
            handler.clickItems(Math.min(start, end), Math.max(start, end));
        }
    }
}
