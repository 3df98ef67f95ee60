package app.dialog;

/**
 * Callbacks of WarningDialog, one for each of its three buttons.
 */
public interface DialogActionListener {
    // 取消回调
    void onCancel();

    // 确认回调
    void onConfirm();

    // 关闭回调
    void onClose();
}
