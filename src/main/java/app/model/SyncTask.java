/*
 * Per-file sync record with id, path, size, status, retry count, start and end times, and parent
 * ordering data.
 */
package app.model;

/**
 * 同步任务 数据库实体
 */
public final class SyncTask {

    public long taskId;

    public int retryCount;

    /**
     * 操作状态
     */
    public int status;

    /**
     * 耗时
     * 毫秒
     */
    public long startTime, endTime;

    public SyncTask() {
        super();
    }

    /**
     * Sets only path, id, size, status and retry count; the times, parentId and orderNum stay 0.
     */
    public SyncTask(final String path, final long taskId, final long size, final int status, final int retryCount) {
        super();
        this.taskId = taskId;
        this.path = path;
        this.status = status;
        this.retryCount = retryCount;
        this.size = size;
    }

    /**
     * 文件地址
     */
    public String path;

    /**
     * 大小
     */
    public long size;

    /**
     * 文章所在章节的本地id及其顺序号（统计时生成层级路径用）
     */
    public long parentId, orderNum;

}
