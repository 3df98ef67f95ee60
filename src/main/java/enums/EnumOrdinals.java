/*
 * Turns a stored menu type code back into its enum ordinal.
 */
package enums;

/**
 * Menu item types are stored as ordinal + 1 (0 means none); this gives the ordinal back.
 */
public final class EnumOrdinals {

    private EnumOrdinals() {
    }

    public static int ordinal(int type) {
        // Zero, meaning none, throws NullPointerException; 3 gives 2.
        if (type == 0) {
            throw new NullPointerException("type");
        }
        return type - 1;
    }
}
