/*
 * Tracks runtime permission requests in five static tables keyed by request code, and decides when
 * a result arrives whether to run the caller's success or failure Runnable. checkAndRun posts the
 * success callback at once when everything is already granted, and otherwise hands the request to
 * PermissionRequestTask on the UI thread. requestPermissions and handleDenied later look up the
 * same code and act only if the stored owner is the very object passed in. They post the chosen
 * callback to the main looper and then remove the code from every table, except that a quick
 * denial in requestPermissions shows a dialog and leaves PermissionSettingsCallback to finish the
 * request. Both result paths first dismiss the single shared tip dialog that showPermissionTip
 * shows.
 */
package app.common;

import app.dialog.PermissionOverlayDialog;
import app.dialog.WarningDialog;
import app.ui.misc.AlbumAction;
import app.ui.misc.StringUtils;
import app.ui.misc.TrackedFragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class PermissionHelper {
    
    /**
     * Success Runnables by request code. A code present here is what marks a request as still open
     * in handleDenied and requestPermissions. Hashtable accepts no null keys or values, and the
     * int codes are boxed to Integer.
     */
    public static final Hashtable successCallbacks = new Hashtable();
    
    /**
     * Failure callbacks by request code, cast to Runnable when they are posted to the main looper.
     */
    public static final Hashtable failureCallbacks = new Hashtable();
    /**
     * Request start times as Long milliseconds. requestPermissions compares them with
     * System.currentTimeMillis, and a missing entry sends the request straight to the failure
     * path.
     */
    public static final Hashtable requestTimes = new Hashtable();
    /**
     * The Activity or Fragment that made each request. Results are matched by reference, so a
     * different object that uses the same code is ignored.
     */
    public static final Hashtable requestingOwners = new Hashtable();
    /**
     * Permission arrays by code. handleDenied rechecks these stored arrays, while
     * requestPermissions rechecks the array it is given.
     */
    public static final Hashtable permissionsByRequest = new Hashtable();
    /**
     * The tip dialog currently on screen, replaced by each showPermissionTip call and cleared by
     * the result handlers.
     */
    public static PermissionOverlayDialog tipDialog;
    
    /**
     * Finishes a request whose outcome is known. It checks the stored permissions again, so a
     * grant still runs the success callback and anything else runs the failure callback. Nothing
     * happens unless the code is open and owned by this object.
     */
    public static void handleDenied(Object object, int requestCode) {
        // The reference is set to null only when the dialog was still showing; a dialog that is
        // already hidden stays referenced.
        if (tipDialog != null) {
            Dialog dialog = tipDialog.dialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog = tipDialog.dialog;
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    tipDialog = null;
                }
            }
        }
        if (successCallbacks.containsKey(requestCode)) {
            if (requestingOwners.get(requestCode) == object) {
                Activity activity;
                if (object instanceof Activity) {
                    activity = (Activity) object;
                } else {
                    // Any owner that is not an Activity is cast to a Fragment, and its getActivity
                    // can return null once the fragment is detached.
                    activity = ((androidx.fragment.app.Fragment) object).getActivity();
                }
                String[] permissions = (String[]) permissionsByRequest.get(requestCode);
                // The callback is fetched before the removals below, so the posted task still runs
                // after its table entry is gone.
                if (AppUtils.checkPermissions(activity, permissions)) {
                    if (successCallbacks.containsKey(requestCode)) {
                        (new Handler(Looper.getMainLooper())).post((Runnable) successCallbacks.get(requestCode));
                    }
                } else if (failureCallbacks.containsKey(requestCode)) {
                    (new Handler(Looper.getMainLooper())).post((Runnable) failureCallbacks.get(requestCode));
                }
                
                // Every table is cleared for this code whatever the outcome, so a later result
                // with the same code finds nothing and does nothing.
                if (successCallbacks.containsKey(requestCode)) {
                    successCallbacks.remove(requestCode);
                }
                
                if (failureCallbacks.containsKey(requestCode)) {
                    failureCallbacks.remove(requestCode);
                }
                
                if (requestTimes.containsKey(requestCode)) {
                    requestTimes.remove(requestCode);
                }
                
                requestingOwners.remove(requestCode);
                permissionsByRequest.remove(requestCode);
            }
        }
    }
    
    /**
     * Builds an HTML message from the tips whose permission at the same index is not yet granted,
     * and shows it in a new tip dialog. Only the first min(tips.length, permissions.length) pairs
     * are examined.
     */
    public static void showPermissionTip(Activity activity, String[] tips, String[] permissions) {
        if (activity != null) {
            String persmissionName = "";
            if (tips != null && permissions != null) {
                for (int i = 0; i < Math.min(permissions.length, tips.length); i++) {
                    if (!TextUtils.isEmpty(tips[i])) {
                        // Skips a tip that already appears as a substring of the message, so
                        // repeated tips appear once; a tip contained in an earlier, longer tip is
                        // skipped as well.
                        if (!persmissionName.contains(tips[i])) {
                            if (!AppUtils.checkPermissions(activity, new String[]{permissions[i]})) {
                                // Joins tips with <br>: tips Camera and Storage, both denied, give
                                // Camera<br>Storage.
                                persmissionName = CommonUtils.appendTwo(StringUtils.newBuilder(persmissionName), persmissionName.equals("") ? "" : "<br>", tips[i]);
                            }
                        }
                    }
                }
            }
            
            String msg = persmissionName;
            // With every permission granted, or with no tips, the message is empty and no dialog
            // is shown or dismissed.
            if (!TextUtils.isEmpty(msg)) {
                if (tipDialog != null) {
                    Dialog mDialog = tipDialog.dialog;
                    if (mDialog != null) {
                        if (mDialog.isShowing()) {
                            mDialog = tipDialog.dialog;
                            if (mDialog != null) {
                                if (mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                            }
                        }
                    }
                }
                
                // The new dialog becomes tipDialog even if showing it fails below.
                PermissionOverlayDialog dialog = tipDialog = new PermissionOverlayDialog(activity, msg);
                Dialog adialog = dialog.dialog;
                if (adialog != null) {
                    try {
                        if (!adialog.isShowing()) {
                            adialog.show();
                        }
                    } catch (Exception e) {
                        // A failed show is only printed; the caller is not told.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    
    /**
     * Either activity or fragment must be non-null, because a null activity falls back to
     * fragment.getActivity().
     */
    public static void checkAndRun(Activity activity, TrackedFragment fragment, int requestCode, String[] tips, Runnable successCallback, AlbumAction failureCallback, String[] permissions) {
        Activity activity2;
        if (activity != null) {
            activity2 = activity;
        } else {
            activity2 = fragment.getActivity();
        }
        
        // When everything is granted, the success callback is posted to the main looper and no
        // table is touched, so the failure callback never runs.
        if (AppUtils.checkPermissions(activity2, permissions)) {
            (new Handler(Looper.getMainLooper())).post(successCallback);
        } else {
            // Otherwise the request runs on the activity's UI thread inside PermissionRequestTask,
            // which receives both the original activity and the resolved one.
            activity2.runOnUiThread(new PermissionRequestTask(successCallback, requestCode, failureCallback, activity, fragment, permissions, activity2, tips));
        }
    }
    
    /**
     * Handles the result for a code and checks the permissions array passed in. There are four
     * outcomes: all granted posts success; no recorded start time posts failure; a start time no
     * more than 500 ms old opens the settings dialog and keeps the request open; an older start
     * time posts failure. Every outcome except the dialog clears the code from every table.
     */
    public static void requestPermissions(Object object, int requestCode, String[] permissions) {
        Activity activity;
        if (tipDialog != null) {
            Dialog dialog = tipDialog.dialog;
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog = tipDialog.dialog;
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    tipDialog = null;
                }
            }
        }
        if (successCallbacks.containsKey(requestCode)) {
            if (requestingOwners.get(requestCode) == object) {
                if (object instanceof Activity) {
                    activity = (Activity) object;
                } else {
                    activity = ((androidx.fragment.app.Fragment) object).getActivity();
                }
                
                // The check covers the array passed in, not the one stored in
                // permissionsByRequest.
                if (AppUtils.checkPermissions(activity, permissions)) {
                    if (successCallbacks.containsKey(requestCode)) {
                        (new Handler(Looper.getMainLooper())).post((Runnable) successCallbacks.get(requestCode));
                    }
                    if (successCallbacks.containsKey(requestCode)) {
                        successCallbacks.remove(requestCode);
                    }
                    
                    if (failureCallbacks.containsKey(requestCode)) {
                        failureCallbacks.remove(requestCode);
                    }
                    
                    if (requestTimes.containsKey(requestCode)) {
                        requestTimes.remove(requestCode);
                    }
                    
                    requestingOwners.remove(requestCode);
                    permissionsByRequest.remove(requestCode);
                    return;
                }
                
                Long startTime = null;
                // Without a start time the elapsed time cannot be measured, so the request fails
                // at once.
                if (!requestTimes.containsKey(requestCode)) {
                    if (failureCallbacks.containsKey(requestCode)) {
                        (new Handler(Looper.getMainLooper())).post((Runnable) failureCallbacks.get(requestCode));
                    }
                    
                    if (successCallbacks.containsKey(requestCode)) {
                        successCallbacks.remove(requestCode);
                    }
                    
                    if (failureCallbacks.containsKey(requestCode)) {
                        failureCallbacks.remove(requestCode);
                    }
                    
                    if (requestTimes.containsKey(requestCode)) {
                        requestTimes.remove(requestCode);
                    }
                    
                    requestingOwners.remove(requestCode);
                    permissionsByRequest.remove(requestCode);
                    return;
                } else {
                    // The stored Long is unboxed. For example, a stored time of 1000 and a current
                    // time of 1300 give 300, which is within 500 and shows the dialog; a current
                    // time of 1600 gives 600 and fails the request.
                    startTime = ((Long) requestTimes.get(requestCode));
                    // Denied within 500 ms of the request: offer to open the app settings instead
                    if (System.currentTimeMillis() - startTime <= 500L) {
                        ArrayList tips = new ArrayList();
                        String tipsString = "";
                        if (permissions != null) {
                            for (int i = 0; i < permissions.length; i++) {
                                // Only non-empty permissions that are still denied contribute a
                                // hint.
                                if (!TextUtils.isEmpty(permissions[i])) {
                                    if (!AppUtils.checkPermissions(activity, new String[]{permissions[i]})) {
                                        // Starts from the raw permission string, which stays as
                                        // the hint for any permission not matched below.
                                        String showHint = permissions[i];
                                        if (showHint.equals(Manifest.permission.READ_PHONE_STATE)) {
                                            showHint = activity.getString(R.string.permission_read_phone_state);
                                        } else if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE") || permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                            showHint = activity.getString(R.string.permission_sd);
                                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                                            showHint = activity.getString(R.string.permission_camera);
                                        } else if (permissions[i].equals("android.permission.RECORD_AUDIO")) {
                                            showHint = activity.getString(R.string.permission_audio_record);
                                        } else if (permissions[i].equals(Manifest.permission.CALL_PHONE)) {
                                            showHint = activity.getString(R.string.permission_call_phone);
                                        } else if (permissions[i].equals(Manifest.permission.READ_CALL_LOG)
                                                || permissions[i].equals("android.permission.WRITE_CALL_LOG")) {
                                            showHint = activity.getString(R.string.permission_callog);
                                        } else if (permissions[i].equals("android.permission.READ_CONTACTS")
                                                || permissions[i].equals("android.permission.WRITE_CONTACTS")) {
                                            showHint = activity.getString(R.string.permission_contact);
                                        } else if (permissions[i].equals("android.permission.READ_SMS")) {
                                            showHint = activity.getString(R.string.permission_sms);
                                        } else if (permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)
                                                || permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                            showHint = activity.getString(R.string.permission_loc);
                                        }
                                        
                                        // Related permissions share a hint; both location
                                        // permissions map to the same string, for example.
                                        // Duplicates are therefore dropped here.
                                        if (!tips.contains(showHint)) {
                                            tips.add(showHint);
                                        }
                                    }
                                }
                            }
                            
                            for (int i = 0; i < tips.size(); i++) {
                                StringBuilder permBuilder = StringUtils.newBuilder(tipsString);
                                // Hints are joined with commas and no spaces, so A and B give A,B.
                                // With a null permissions array the string stays empty.
                                String linkStr = TextUtils.isEmpty(tipsString) ? "" : ",";
                                permBuilder.append(linkStr).append((String) tips.get(i));
                                tipsString = permBuilder.toString();
                            }
                        }
                        
                        // The joined hints are formatted into the warning text, and the dialog has
                        // an empty title.
                        WarningDialog dialog = new WarningDialog(activity, "",
                                activity.getString(R.string.waring_detail_open_auth_hint, tipsString),
                                activity.getString(R.string.warning_enter),
                                activity.getString(R.string.warning_cancel));
                        dialog.show();
                        // The close control is hidden after show, and the listener is attached
                        // last. The request's table entries are left in place so
                        // PermissionSettingsCallback can finish it.
                        dialog.setCloseVisible(false);
                        dialog.listener = new PermissionSettingsCallback(requestCode, activity, object);
                        return;
                    } else {
                        // Past 500 ms the denial is treated like a plain denial and the request
                        // fails.
                        if (failureCallbacks.containsKey(requestCode)) {
                            (new Handler(Looper.getMainLooper())).post((Runnable) failureCallbacks.get(requestCode));
                        }
                        
                        if (successCallbacks.containsKey(requestCode)) {
                            successCallbacks.remove(requestCode);
                        }
                        
                        if (failureCallbacks.containsKey(requestCode)) {
                            failureCallbacks.remove(requestCode);
                        }
                        
                        if (requestTimes.containsKey(requestCode)) {
                            requestTimes.remove(requestCode);
                        }
                        
                        requestingOwners.remove(requestCode);
                        permissionsByRequest.remove(requestCode);
                    }
                }
            }
        }
    }
}
