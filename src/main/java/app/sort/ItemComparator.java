package app.sort;

import app.model.Document2;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders search rows by name, in Chinese collation order.
 */
public final class ItemComparator implements Comparator<Document2> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(Document2 a, Document2 b) {
        return collator.compare(a.name, b.name);
    }
}
