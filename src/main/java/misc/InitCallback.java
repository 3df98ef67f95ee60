/*
 * Dispatches startup work by kind; only kind 3 does anything, and other kinds return at once.
 */
package misc;

import app.writing.WritingDao;

import com.obvetro.memoir.ui.App;

/**
 * 启动初始化工作，由 InitTask 在后台线程执行。kind 3：进程启动时打开一次应用数据库，
 * 让表在第一个界面读取之前建好或升级完毕。
 */
public final class InitCallback implements Runnable {
    public final int kind;
    public final App app;

    public InitCallback(int kind, App app) {
        this.kind = kind;
        this.app = app;
    }

    @Override
    public final void run() {
        if (kind == 3) {
            WritingDao dao = new WritingDao(app);
            dao.openDatabase();
            // Closed right away, since only the side effects of opening are wanted.
            dao.close();
        }
    }
}
