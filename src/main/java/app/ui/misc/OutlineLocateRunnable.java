/*
 * Finds a chapter by localId in the reference outline's full chapter list and collects its
 * ancestors by following bookId links. The walk ends at a bookId of 0 or at a missing parent. The
 * root-first path and the chapter are then passed to expandAndScrollTo. Nothing happens when the
 * data or the list views are not ready, or when the id is absent.
 */
package app.ui.misc;

import app.common.Logger;
import app.model.Outline;

import com.obvetro.memoir.ui.OutlineReferFragment;

import java.util.ArrayList;

/**
 * 在参考大纲中定位章节
 */
public final class OutlineLocateRunnable implements Runnable {

    public final OutlineReferFragment fragment;
    public final long chapterId;

    public OutlineLocateRunnable(OutlineReferFragment fragment, long chapterId) {
        this.fragment = fragment;
        this.chapterId = chapterId;
    }

    @Override
    public final void run() {
        OutlineReferFragment self = fragment;
        // 目录数据未加载时不处理
        ArrayList<Outline> outlines = self.allChapters;
        if (outlines != null) {
            try {
                // 列表未初始化时不处理
                if (self.visibleChapters == null || self.chapterAdapter == null || self.chapterList == null) {
                    return;
                }
                // 查找当前章节ID对应的Outline
                Outline targetChapter = null;
                for (Outline chapter : outlines) {
                    if (chapter.localId == chapterId) {
                        targetChapter = chapter;
                        break;
                    }
                }
                if (targetChapter == null) {
                    return;
                }
                // 构建父级路径
                ArrayList<Outline> parentPath = new ArrayList<>();
                // Example: C has bookId B, B has bookId A, and A has bookId 0; inserting each
                // parent at index 0 yields [A, B]. If B's parent is not found, the walk stops with
                // only the ancestors found so far.
                Outline current = targetChapter;
                // 向上遍历所有父级目录
                while (current.bookId != 0) {
                    Outline parent = null;
                    for (Outline chapter : outlines) {
                        if (chapter.localId == current.bookId) {
                            parent = chapter;
                            break;
                        }
                    }
                    if (parent != null) {
                        // 将父级目录添加到路径头部（确保父级在前，子级在后）
                        parentPath.add(0, parent);
                        current = parent;
                    } else {
                        break;
                    }
                }
                // 执行展开和滚动
                self.expandAndScrollTo(parentPath, targetChapter, 0);
            } catch (Exception e) {
                // Any exception during the search or the expand call is logged rather than thrown.
                Logger.logError("error", "Failed to locate chapter in refer outline", e);
            }
        }
    }
}
