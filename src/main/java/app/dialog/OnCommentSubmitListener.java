/*
 * Receives the text that ConfirmClickListener submits from an InputDialog, which is already
 * trimmed and never empty.
 */
package app.dialog;

/** 输入内容提交的监听 */
public interface OnCommentSubmitListener {
    void onSubmit(String trim);
}
