package app.ui.misc;

/**
 * Immutable record of a name, a type code and a size.
 */
public final class MediaEntry {
    public final String name;
    public final int type;
    public final long size;

    public MediaEntry(int i, String str, long j) {
        this.name = str;
        this.type = i;
        this.size = j;
    }
}
