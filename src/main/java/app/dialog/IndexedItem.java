package app.dialog;

// 带索引的条目
public final class IndexedItem {
    /**
     * 索引
     */
    public int index;
}
