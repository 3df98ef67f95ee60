/*
 * Receives bind and unbind callbacks for the browser object held in a, and runs their work on the
 * thread that owns its handler e. The work runs inline when the callback is already on that thread
 * and is posted otherwise. The check in a(String) lets that work ignore callbacks from a
 * connection that has been replaced, or whose owner's state g is 0 or 1.
 */
package android.support.v4.media;

import app.ui.misc.StringUtils;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public final class MediaServiceConnection implements ServiceConnection {
    /**
     * Owner whose fields h, g, e and b are read here; it is set once, at construction.
     */
    public final k_2 a;

    public MediaServiceConnection(k_2 mediaBrowserImpl) {
        this.a = mediaBrowserImpl;
    }

    /**
     * Returns whether this is still the browser's active connection; a stale callback is logged
     * unless the browser is already disconnecting or disconnected.
     */
    public final boolean a(String str) {
        k_2 owner = this.a;
        if (owner.h == this) {
            int currentState = owner.g;
            if (currentState != 0 && currentState != 1) {
                return true;
            }
        }
        int state = owner.g;
        if (state != 0 && state != 1) {
            Log.i("MediaBrowserCompat",
                    StringUtils.newBuilder(str, " for ").append(owner.b).append(" with mServiceConnection=").append(owner.h)
                    .append(" this=").append(this).toString());
        }
        return false;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Runnable mainTaskRunnable = new h_2(this, componentName, iBinder, 0);
        // Comparing threads avoids a needless post when the binder callback already arrives on the
        // handler's thread; onServiceDisconnected uses the same pattern.
        if (Thread.currentThread() == this.a.e.getLooper().getThread()) {
            mainTaskRunnable.run();
        } else {
            this.a.e.post(mainTaskRunnable);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        Runnable dispatchRunnable = new i_2(this, 0, componentName);
        if (Thread.currentThread() == this.a.e.getLooper().getThread()) {
            dispatchRunnable.run();
        } else {
            this.a.e.post(dispatchRunnable);
        }
    }
}
