/*
 * Static helpers that turn a stored int back into a zero-based enum ordinal. Every named method
 * delegates to ordinal, so they differ only in name.
 */
package app.chat;

/**
 * Enum values kept as ints are stored as ordinal + 1, with 0 for none. These give the ordinal
 * back (the AI chat mode as saved in the database, invite status, menu action, network type,
 * bubble arrow side, share target); 0 throws as a missing enum would.
 */
public final class AiChatMode {

    private AiChatMode() {
    }

    public static int ordinal(int value) {
        // A stored 3 gives ordinal 2; 0 means no value and throws NullPointerException instead of
        // returning -1.
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static int toDbValue(int mode) {
        return ordinal(mode);
    }

    public static int toCode(int mode) {
        return ordinal(mode);
    }

    public static int getModeCode(int mode) {
        return ordinal(mode);
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int getStatusIndex(int status) {
        return ordinal(status);
    }

    public static int getCacheLevel(int networkType) {
        return ordinal(networkType);
    }

    public static int toIndex(int side) {
        return ordinal(side);
    }
}
