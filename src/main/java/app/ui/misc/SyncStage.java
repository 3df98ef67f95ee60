package app.ui.misc;

/**
 * 同步阶段枚举
 */
public enum SyncStage {
    /**
     * 同步大纲阶段
     */
    SYNCING_CHAPTER,
    /**
     * 同步文章内容阶段
     */
    SYNCING_CONTENT
}
