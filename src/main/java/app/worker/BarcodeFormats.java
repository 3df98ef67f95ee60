/*
 * Holds three fixed, read-only groups of zxing formats, sorted by kind, for choosing what a scan
 * may decode; the class has only static sets and cannot be created.
 */
package app.worker;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The barcode format groups a scan can decode: one-dimensional codes, QR codes and Data Matrix.
 */
public final class BarcodeFormats {

    /**
     * EnumSet keeps the formats in declaration order, and the unmodifiable wrapper makes any add
     * or remove on a shared set throw.
     */
    public static final Set<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
            BarcodeFormat.ITF));

    public static final Set<BarcodeFormat> QR_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

    private BarcodeFormats() {
    }
}
