/*
 * Lets window content lay out behind system bars (API 30+).
 */
package app.common;

import android.view.Window;

public abstract class WindowUtils {

    public static void disableFitSystemWindows(Window window) {
        window.setDecorFitsSystemWindows(false);
    }
}
