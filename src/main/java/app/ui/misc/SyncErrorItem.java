/*
 * Holds one failed sync entry as three values fixed in the constructor.
 */
package app.ui.misc;

/**
 * 一条同步失败记录；kind 1 为章节，2 为文章内容
 */
public class SyncErrorItem {
    public final int kind;
    public final String title;
    public final String reason;

    public SyncErrorItem(int kind, String title, String reason) {
        this.kind = kind;
        this.title = title;
        this.reason = reason;
    }
}
