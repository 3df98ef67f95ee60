/*
 * Builds exponent and logarithm tables for a binary finite field from a reduction polynomial and a
 * power-of-two size, then uses them to multiply and invert elements. The shared static instances
 * are created once at class load. GaloisPoly takes its zero and one constants from here, and its
 * same-field checks use equals, which here is object identity.
 */
package app.codec;

/**
 * 有限域 Galois
 */
public final class GaloisField {

    public static final GaloisField FIELD_4201_4096;

    public static final GaloisField FIELD_1033_1024;

    public static final GaloisField FIELD_67_64;

    public static final GaloisField FIELD_19_16;

    public static final GaloisField FIELD_285_256;

    public static final GaloisField FIELD_301_256;

    public static final GaloisField QR_CODE_FIELD_256;

    public static final GaloisField AZTEC_PARAM_FIELD;

    static {
        FIELD_4201_4096 = new GaloisField(0x1069, 4096, 1);
        FIELD_1033_1024 = new GaloisField(0x409, 1024, 1);
        FIELD_67_64 = new GaloisField(0x43, 64, 1);
        FIELD_19_16 = new GaloisField(0x13, 16, 1);
        FIELD_285_256 = new GaloisField(0x11D, 256, 0);
        FIELD_301_256 = new GaloisField(0x12D, 256, 1);
        // The QR and Aztec constants are aliases of existing instances, not new fields, so
        // polynomials built under either name still pass GaloisPoly's same-field check.
        QR_CODE_FIELD_256 = GaloisField.FIELD_285_256;
        AZTEC_PARAM_FIELD = GaloisField.FIELD_19_16;
    }

    public final int primitive;

    public final int size;

    public final int generatorBase;

    public final int[] expTable;

    public final int[] logTable;

    public final GaloisPoly zero;

    public final GaloisPoly one;

    public GaloisField(final int primitive, final int size, final int genBase) {
        super();
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = genBase;
        int x;
        expTable = new int[size];
        logTable = new int[size];
        x = 1;
        // Walks successive powers of two: doubling shifts left, and when the value reaches size
        // the polynomial is XORed in and the result masked. For 0x13 and size 16 this gives 1, 2,
        // 4, 8, then 16 becomes 16^0x13 = 3.
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            x *= 2;
            if (x >= size) {
                x ^= primitive;
                x &= size - 1;
            }
        }
        // Only the size-1 nonzero powers are logged, so logTable[0] stays 0 and callers must test
        // for zero before looking up a log.
        for (int i = 0; i < size - 1; i++) {
            logTable[expTable[i]] = i;
        }
        zero = new GaloisPoly(this, new int[]{0});
        one = new GaloisPoly(this, new int[]{1});
    }

    public final GaloisPoly buildMonomial(final int degree, final int coefficient) {
        if (degree < 0) {
            throw new IllegalArgumentException();
        }
        if (coefficient == 0) {
            return zero;
        }
        final int[] coefficients;
        coefficients = new int[degree + 1];
        coefficients[0] = coefficient;
        return new GaloisPoly(this, coefficients);
    }

    public final int inverse(final int value) {
        if (value == 0) {
            throw new ArithmeticException();
        }
        return expTable[size - logTable[value] - 1];
    }

    public final int multiply(final int a, final int b) {
        if (a == 0 || b == 0) {
            return 0;
        }
        // Adds the logs modulo size-1: in GF(16) with 0x13, 8*3 uses logs 3 and 4 and gives
        // expTable[7] = 11.
        return expTable[(logTable[a] + logTable[b]) % (size - 1)];
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + ',' + size + ')';
    }
}
