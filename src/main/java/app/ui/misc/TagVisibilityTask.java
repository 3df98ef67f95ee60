/*
 * UI Runnable for ThumbnailLoaderThread with two modes. Mode 0 swaps the thumbnail for the
 * placeholder, but only if the thumbnail view's tag is still a loader for the same article. That
 * keeps a recycled view now showing another article from being overwritten. Any other mode hides
 * the container with no such check.
 */
package app.ui.misc;

import android.view.View;

public final class TagVisibilityTask implements Runnable {
    public final ThumbnailLoaderThread holder;
    public final int mode;

    public TagVisibilityTask(ThumbnailLoaderThread holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // 检查缩略图是否仍属于同一文章的加载任务
                Object tag = holder.thumbnail.getTag();
                // A tag that is null or of another type fails instanceof, and the update is
                // skipped.
                if (tag instanceof ThumbnailLoaderThread) {
                    ThumbnailLoaderThread loader = (ThumbnailLoaderThread) tag;
                    // The articles are compared by reference, so a loader for an equal but
                    // distinct article object does not count as the same.
                    if (loader != null && loader.article == holder.article) {
                        // 显示默认的占位图片
                        holder.thumbnail.setVisibility(View.GONE);
                        holder.progress.setVisibility(View.GONE);
                        holder.placeholder.setVisibility(View.VISIBLE);
                        holder.container.setVisibility(View.VISIBLE);
                    }
                }
                break;
            default:
                // 隐藏容器
                holder.container.setVisibility(View.GONE);
                break;
        }
    }
}
