/*
 * Carries the progress of a sync run in public fields that are changed as it goes; only the two
 * lists are final, and they are filled in place rather than replaced.
 */
package app.ui.misc;

import app.model.Outline;

import java.util.ArrayList;

/**
 * 个人页全量同步的进度：先同步大纲（stage 为 SYNCING_CHAPTER），再同步文章内容（SYNCING_CONTENT）
 */
public class SyncState {
    public SyncStage stage;
    /**
     * 顶层目录列表，用于计算大纲同步进度
     */
    public final ArrayList<Outline> items = new ArrayList<>();
    /**
     * 正在同步的目录或文章
     */
    public Outline current;
    public String currentName;
    public String label;
    /**
     * 文章内容同步的总数和已完成数
     */
    public int total;
    public int done;
    /**
     * 同步失败项 SyncErrorItem
     */
    public final ArrayList<SyncErrorItem> errors = new ArrayList<>();

    public SyncState(int total) {
        this.total = total;
    }
}
