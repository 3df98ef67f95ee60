package app.dialog;

import android.content.DialogInterface;

import app.ui.misc.UiUtils;

// 弹窗关闭事件监听器
public final class DismissListener implements DialogInterface.OnDismissListener {
    /**
     * type selects how target is cast on dismiss. 0, an InputDialog, hides the keyboard its field
     * opened; 2, a MultiSelectDialog, stops its animator; other types do nothing.
     */
    public final int type;
    public final Object target;

    public DismissListener(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (type) {
            // 输入框
            case 0:
                UiUtils.hideSoftKeyboard(((InputDialog) target).inputField.getContext());
                break;
            // 多选框
            case 2:
                MultiSelectDialog multi = (MultiSelectDialog) target;
                // Cancelling and clearing the animator stops it from updating views after the
                // dialog has closed.
                if (multi.animator != null) {
                    multi.animator.cancel();
                    multi.animator = null;
                }
                break;
        }
    }
}
