/*
 * Applies window insets in one of two ways chosen by mode. Mode 0 treats the view as a
 * DrawerLayout, hands it the insets with a flag that is true for a non-zero top inset, and
 * consumes the system insets. Any other mode pads target's bottom by the bottom inset and passes
 * the insets on unchanged.
 */
package drawer.compat;

import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public final class WindowInsetsApplier implements View.OnApplyWindowInsetsListener {
    
    public final int mode;

    public final View target;

    public WindowInsetsApplier(View target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        int switchIndex = mode;
        switch (switchIndex) {
            case 0: {
                DrawerLayout drawerLayout = (DrawerLayout) view;

                boolean inWindowInsetTop = insets.getSystemWindowInsetTop() > 0;
                // The layout keeps the insets and skips its own drawing only when there is no top
                // inset and no background.
                drawerLayout.setChildInsets(WindowInsetsCompat.toWindowInsetsCompat(insets), inWindowInsetTop);

                // Consuming the insets stops the system window insets from being dispatched
                // further as unconsumed.
                return insets.consumeSystemWindowInsets();
            }
            default: {
                int bottom = insets.getSystemWindowInsetBottom();
                // A zero bottom inset leaves the padding untouched. A positive one replaces all
                // four paddings, so left, top and right become 0.
                if (bottom > 0) {
                    target.setPadding(0,0,0, bottom);
                }
                return insets;
            }
        }
    }
}
