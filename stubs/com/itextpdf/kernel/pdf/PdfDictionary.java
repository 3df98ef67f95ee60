// Stand-in for iText's PdfDictionary, because iText (AGPL) may not be used in this build. It keeps the names the app calls.
package com.itextpdf.kernel.pdf;

import java.util.LinkedHashMap;
import java.util.Map;

public class PdfDictionary extends PdfObject {

    /**
     * Entries are only kept in this map; nothing writes them into the PDF, unlike an iText
     * dictionary.
     */
    private final Map<PdfName, PdfObject> map = new LinkedHashMap<>();

    public PdfObject put(PdfName key, PdfObject value) {
        return map.put(key, value);
    }
}
