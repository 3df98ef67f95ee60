/*
 * Updates the duration label and circular progress of an AudioLoadThread taken from a
 * MainThreadCallback. It either shows a --:-- placeholder or switches to an empty progress
 * indicator. Each branch first checks that the label's tag holds an AudioLoadThread for the same
 * media info as this task. When the label is tagged for different media nothing changes, so a late
 * result cannot overwrite a label that now shows other media. The three branches differ only in
 * how the info is matched and in which view ends up visible.
 */
package app.ui.misc;

import android.view.View;

/**
 * 进度状态控制 Runnable
 * <p>
 * 根据不同的 {@link #importOptions} 值，更新
 * {@link AudioLoadThread} 中的 UI 控件状态。
 * </p>
 */
public final class ProgressRunnable implements Runnable {

    /**
     * 控制 UI 显示模式的操作码。
     * <ul>
     *   <li>{@code 0} — 隐藏进度条，显示占位文本（按媒体对象比较）</li>
     *   <li>{@code 1} — 隐藏进度条，显示占位文本（按媒体 ID 比较）</li>
     *   <li>其他 — 显示进度条并重置进度</li>
     * </ul>
     */
    public final int importOptions;

    /**
     * 持有音频加载任务的回调对象。
     */
    public final MainThreadCallback holder;

    /**
     * 构造函数。
     *
     * @param holder        持有音频加载任务的回调对象
     * @param importOptions 指定 UI 操作类型
     */
    public ProgressRunnable(MainThreadCallback holder, int importOptions) {
        this.importOptions = importOptions;
        this.holder = holder;
    }

    @Override
    public void run() {
        switch (this.importOptions) {
            case 0: {
                // holder.task must be an AudioLoadThread; any other object throws
                // ClassCastException.
                AudioLoadThread task = (AudioLoadThread) this.holder.task;
                Object tagObj = task.label.getTag();
                if (tagObj instanceof AudioLoadThread) {
                    AudioLoadThread taggedThread = (AudioLoadThread) tagObj;
                    // Matches by reference to the same info object. The progress view is optional:
                    // a null one is skipped and only the label changes.
                    if (taggedThread != null && taggedThread.info == task.info) {
                        // 控件与当前媒体项绑定一致时更新 UI
                        if (task.progress != null) {
                            // 隐藏圆形进度条
                            task.progress.setVisibility(8);
                        }
                        task.label.setText("--:--");
                        task.label.setVisibility(0);
                    }
                }
                return;
            }
            case 1: {
                AudioLoadThread task = (AudioLoadThread) this.holder.task;
                Object tagObj = task.label.getTag();
                if (tagObj instanceof AudioLoadThread) {
                    AudioLoadThread taggedThread = (AudioLoadThread) tagObj;
                    // Matches by localId, so a separate info object for the same media still
                    // counts as a match.
                    if (taggedThread != null && taggedThread.info.localId == task.info.localId) {
                        // 控件与当前媒体项绑定一致时更新 UI
                        if (task.progress != null) {
                            // 隐藏圆形进度条
                            task.progress.setVisibility(8);
                        }
                        task.label.setText("--:--");
                        task.label.setVisibility(0);
                    }
                }
                return;
            }
            default: {
                AudioLoadThread task = (AudioLoadThread) this.holder.task;
                Object tagObj = task.label.getTag();
                if (tagObj instanceof AudioLoadThread) {
                    AudioLoadThread taggedThread = (AudioLoadThread) tagObj;
                    // Same reference check as option 0, but here the label is hidden and the
                    // progress is shown instead.
                    if (taggedThread != null && taggedThread.info == task.info) {
                        // 控件与当前媒体项绑定一致时更新 UI
                        if (task.progress != null) {
                            // 显示圆形进度条并重置进度
                            task.progress.setVisibility(View.VISIBLE);
                            // The progress restarts from 0 so a value left over from an earlier
                            // load is not shown.
                            task.progress.setProgress(0.0F);
                        }
                        task.label.setVisibility(View.GONE);
                    }
                }
                return;
            }
        }
    }
}
