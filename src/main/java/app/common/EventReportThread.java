/*
 * Thread that sends one crash report through CrashHandler, labelled by type: 0 gives "anr", 1
 * gives "getidphoto", and any other value gives "album".
 */
package app.common;

public final class EventReportThread extends Thread {
    public final int type;

    public EventReportThread(int typeIdx) {
        type = typeIdx;
    }

    @Override
    public final void run() {
        switch (type) {
        case 0:
            CrashHandler.getInstance().reportCrash("anr");
            break;
        case 1:
            CrashHandler.getInstance().reportCrash("getidphoto");
            break;
        default:
            CrashHandler.getInstance().reportCrash("album");
            break;
        }
    }
}
