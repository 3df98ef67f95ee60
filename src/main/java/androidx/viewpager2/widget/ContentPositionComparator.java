/*
 * Sorts media items by their position field, smallest first. Long.compare returns -1, 0 or 1, so
 * large values cannot overflow the way a subtraction narrowed to int could.
 */
package androidx.viewpager2.widget;

import app.common.MemoirApiClient;
import app.model.MediaItem;

import java.util.Comparator;

/**
 * Orders an article's contents as the server returned them for display (kind 2): by their order
 * number, lowest first.
 */
public final class ContentPositionComparator implements Comparator<MediaItem> {
    public final int kind;
    public final MemoirApiClient client;

    public ContentPositionComparator(int kind, MemoirApiClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public int compare(MediaItem first, MediaItem second) {
        return Long.compare(first.position, second.position);
    }
}
