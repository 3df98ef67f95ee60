/*
 * Serializable selection state: an untyped list of selected entries, an active flag and the
 * current index.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文本选区
 */
public final class Selection implements Serializable {

    public final ArrayList selected = new ArrayList<>();

    public boolean active;

    /**
     * 目前在选区中选中的下标
     */
    public int index;
}
