/*
 * Stores the callbacks, owner, time and permissions of one permission request in
 * PermissionHelper's shared maps, keyed by request code, then shows a tip and asks the system for
 * the permissions. The maps are filled under a lock on StringUtils.PERMIT_ACTION before the
 * request is issued. A result that arrives later can therefore find its entries by request code.
 */
package app.common;

import app.ui.misc.AlbumAction;
import app.ui.misc.TrackedFragment;

import androidx.core.app.ActivityCompat;

import android.app.Activity;
import android.text.TextUtils;

/**
 * 权限请求Runnable
 */
public final class PermissionRequestTask implements Runnable
{
    public final Activity activity;
    public final int requestCode;
    public final String[] permissions;
    public final Runnable onGranted;
    public final Runnable callback;
    public final Activity fallbackActivity;
    public final String[] fallbackPermissions;
    public final androidx.fragment.app.Fragment fragment;
    
    /**
     * The AlbumAction is held as the Runnable callback and the TrackedFragment as a plain
     * Fragment.
     */
    public PermissionRequestTask(Runnable onGranted, int requestCode, AlbumAction callback, 
                              Activity activity, TrackedFragment fragment,
                              String[] permissions, Activity fallbackActivity, String[] fallbackPermissions)
    {
        this.onGranted = onGranted;
        this.requestCode = requestCode;
        this.callback = callback;
        this.activity = activity;
        this.fragment = fragment;
        this.permissions = permissions;
        this.fallbackActivity = fallbackActivity;
        this.fallbackPermissions = fallbackPermissions;
    }
    
    @Override
    public final void run()
    {
        if (TextUtils.isEmpty("")) 
        {
            synchronized (StringUtils.PERMIT_ACTION) 
            {
                if (onGranted != null) 
                {
                    PermissionHelper.successCallbacks.put(requestCode, onGranted);
                }
                if (callback != null) 
                {
                    PermissionHelper.failureCallbacks.put(requestCode, callback);
                }
                PermissionHelper.requestTimes.put(requestCode, System.currentTimeMillis());
                // The activity is stored as owner when given, otherwise the fragment, which may
                // also be null.
                PermissionHelper.requestingOwners.put(requestCode, activity == null ? fragment : activity);
                PermissionHelper.permissionsByRequest.put(requestCode, permissions);
                PermissionHelper.showPermissionTip(fallbackActivity, fallbackPermissions, permissions);
                // If both activity and fragment are set, both issue a request under the same code;
                // if neither is, the maps are filled but no request is made.
                if (activity != null) 
                {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
                if (fragment != null) 
                {
                    fragment.requestPermissions(permissions, requestCode);
                }
            }
        }
    }
}
