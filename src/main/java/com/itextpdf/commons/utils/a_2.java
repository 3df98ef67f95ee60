/*
 * Wraps one of two ZipFileWriter static writers as a ZipWriter, chosen by the mode fixed at
 * construction: 0 passes the payload unchanged to b, and any other value hands it to d.
 */
package com.itextpdf.commons.utils;

import java.io.InputStream;
import java.util.zip.ZipOutputStream;

public final class a_2 implements ZipFileWriter.ZipWriter {

    public final int a;

    public final Object b;

    public a_2(int mode, Object payload) {
        this.a = mode;
        this.b = payload;
    }

    @Override
    public void write(ZipOutputStream zipOutputStream) {
        switch (a) {
            case 0 :
                ZipFileWriter.b(b, zipOutputStream);
                break;
            default :
                // Every mode other than 0 lands here, so the payload must be an InputStream or the
                // cast throws ClassCastException.
                ZipFileWriter.d((InputStream) b, zipOutputStream);
                break;
        }
    }
}
