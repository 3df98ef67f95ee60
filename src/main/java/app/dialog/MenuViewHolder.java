/*
 * Caches a menu row's TextView, stored as the row's view tag by MenuAdapter.
 */
package app.dialog;

import android.widget.TextView;

/**
 * 菜单条目视图持有者
 */
public final class MenuViewHolder {

    public TextView textView;
}
