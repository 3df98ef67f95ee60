/*
 * Holds the edit view that the long-press menu's clicks are handed to.
 */
package menu;

import com.obvetro.memoir.widget.CustomEditView;

/**
 * 编辑框长按菜单的点击宿主：菜单项点击后交给这个编辑框处理
 */
public final class MenuClickListener {
    public final CustomEditView view;

    public MenuClickListener(CustomEditView view) {
        this.view = view;
    }
}
