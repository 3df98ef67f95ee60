package app.dialog;

import android.content.DialogInterface;

// 弹窗关闭事件监听器
public final class DismissListener implements DialogInterface.OnDismissListener {
    /**
     * type selects how target is cast on dismiss. Only 2, a MultiSelectDialog, has handling; other
     * types do nothing.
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
