package app.ui.misc;

/**
 * Immutable record of a hot topic: its icon resource (type), name and outline id.
 */
public final class MediaEntry {
    public final String name;
    public final int type;
    public final long outlineId;

    public MediaEntry(int i, String str, long j) {
        this.name = str;
        this.type = i;
        this.outlineId = j;
    }
}
