/*
 * Serializable document record with a fixed name and author, and mutable body, title, buffer and
 * item fields. Shared Mode constants and a comparator are exposed as statics.
 */
package app.model;

import app.sort.ItemComparator;
import app.support.Mode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档
 */
public final class Document2 implements Serializable {

    public static final Mode MODE_THREE = new Mode(3);

    public static final Mode MODE_FOUR = new Mode(4);

    /** Sorts country rows by name in Chinese collation order. */
    public static final ItemComparator COMPARATOR = new ItemComparator();

    /**
     * 版本
     */
    public int version = 1;

    public StringBuffer buffer;

    /**
     * 文章正文
     */
    public String body;

    public final String name;

    public final String author;

    public final ArrayList sections;

    public List items;

    public String title;

    /**
     * Only sections is created here; body, title, buffer and items start null, and version starts
     * at 1.
     */
    public Document2(final String name, final String author) {
        super();
        this.name = name;
        this.author = author;
        this.sections = new ArrayList<>();
    }

}
