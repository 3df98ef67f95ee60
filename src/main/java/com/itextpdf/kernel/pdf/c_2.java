/*
 * Packages a DestinationResolverCopyFilter and two PdfObjects as a Consumer of destinations. Each
 * accepted PdfDestination goes to one of two static filter methods, chosen by the mode fixed at
 * construction.
 */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.pdf.navigation.PdfDestination;

import java.util.function.Consumer;

public final class c_2 implements Consumer {

    public final int a;

    public final DestinationResolverCopyFilter b;

    public final PdfObject c;

    public final PdfObject d;

    /**
     * The mode comes last in the argument list but is stored in the first field, a.
     */
    public c_2(DestinationResolverCopyFilter filter, PdfObject fromResources, PdfObject toResources, int mode) {
        this.a = mode;
        this.b = filter;
        this.c = fromResources;
        this.d = toResources;
    }

    @Override
    public void accept(Object dest) {
        switch (a) {
            case 0 :
                DestinationResolverCopyFilter.b(b, c, d, (PdfDestination) dest);
                break;
            // Any mode other than 0 routes here, and every accepted object must be a
            // PdfDestination or the cast fails.
            default :
                DestinationResolverCopyFilter.d(b, c, d, (PdfDestination) dest);
                break;
        }
    }
}
