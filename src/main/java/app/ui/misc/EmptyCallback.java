package app.ui.misc;

/**
 * 空回调接口
 */
public interface EmptyCallback {
}
