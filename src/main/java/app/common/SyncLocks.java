package app.common;

/**
 * 进程内共用的同步锁
 */
public final class SyncLocks {
    /**
     * 访问 PackageManager 时持有
     */
    public static final Object PKGMNG_ACTION = new Object();
}
