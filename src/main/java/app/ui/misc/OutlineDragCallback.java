/*
 * Drives long-press dragging of outline rows as an ItemTouchHelper callback over the
 * OutlineFragment's items list. During a drag, onMove swaps rows in the list and records the first
 * and latest positions. Meanwhile chooseDropTarget tracks whether the dragged row hovers close
 * enough over another row to be nested under it, keeping that row in pendingItem and highlighting
 * it through the fragment's MoveHintDecoration. On release, clearView either reparents the dragged
 * row under pendingItem or renumbers its siblings, writes the orderNum changes through WritingDao,
 * updates the adapter and broadcasts ACTION_OUTLINE_EDIT. Drag fields are reset at the end of
 * every clearView, and pull-to-refresh stays off from the long press until then.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.common.CommonUtils;
import app.common.Logger;
import app.common.SystemUtils;
import app.model.ArticleNode;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.ui.OutlineFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 大纲拖拽监听
 */
public final class OutlineDragCallback extends ItemTouchHelper.Callback {

    /**
     * 片段
     */
    public final OutlineFragment fragment;

    /**
     * 延迟拖拽结束开始标记
     */
    public int dragStart = -1;
    /**
     * 延迟拖拽结束标记
     */
    public int dragEnd = -1;
    /**
     * cache last target
     */
    public int lastTarget = -1;

    /**
     * pending item
     */
    public Outline pendingItem = null;

    /**
     * selected items
     */
    public final LinkedHashSet selectedItems = new LinkedHashSet();

    /**
     * 构造函数
     *
     * @param fragment 片段
     */
    public OutlineDragCallback(OutlineFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * ItemTouchHelper uses this to filter the targets handed to chooseDropTarget. A drop is
     * rejected when either holder has no bound position or points past the list. Once both are
     * valid, rows sharing a bookId are accepted; otherwise the drop is allowed only when
     * findChildOfAncestor, given the dragged row's localId and the target row, returns null.
     */
    @Override
    public final boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        int currentPosition = current.getBindingAdapterPosition();
        int targetPosition = target.getBindingAdapterPosition();

        if (currentPosition < 0 || targetPosition < 0) {
            return false;
        }

        OutlineFragment fragment = this.fragment;
        if (currentPosition >= fragment.items.size() || targetPosition >= fragment.items.size()) {
            return false;
        }

        Outline currentItem = (Outline) fragment.items.get(currentPosition);
        Outline targetItem = (Outline) fragment.items.get(targetPosition);

        // 如果是同一个 book 节点内的移动，允许
        if (currentItem.bookId == targetItem.bookId) {
            return true;
        }

        // 检查目标是否是源的后代
        Outline targetParent = fragment.findChildOfAncestor(currentItem.localId, targetItem);
        return targetParent == null;
    }

    /**
     * Runs on every drag step and does two jobs: it returns the swap target for onMove, and as a
     * side effect it picks the row to nest under for clearView. Only the vertical direction, taken
     * from curY against the dragged view's current top, decides which edges are compared. With no
     * vertical movement nothing is selected and null is returned.
     */
    @Override
    public final RecyclerView.ViewHolder chooseDropTarget(RecyclerView.ViewHolder dragged,
                        List targets,
                        int curX,
                        int curY) {
        int bottom = curY + dragged.itemView.getHeight();
        RecyclerView.ViewHolder result = null;
        int nearestDistance = Integer.MAX_VALUE;

        View draggedView = dragged.itemView;
        // 扩大检测区域：使用条目高度的一定百分比作为检测范围
        int itemHeight = draggedView.getHeight();

        // 磁吸参数 - 使用更大的范围
        int magneticRange = (int) (itemHeight * 0.15); // 条目高度的15%
        // For a 100-pixel row, magneticRange is 15 and snapThreshold is 30: an edge within 15
        // pixels marks a nesting candidate, and a swap needs the dragged edge to be more than 30
        // pixels past the target's edge.
        int snapThreshold = (int) (itemHeight * 0.30);  // 条目高度的30%

        // 判断移动方向
        int verticalDirection = curY - draggedView.getTop();
        boolean isMovingDown = verticalDirection > 0;
        boolean isMovingUp = verticalDirection < 0;

        // Moving down compares the dragged row's bottom (curY plus its height) with each target's
        // bottom; moving up compares curY with each target's top. A target inside magneticRange
        // joins selectedItems. Otherwise it becomes a swap candidate only with a positive
        // difference above snapThreshold, and the smallest such difference wins.
        for (Object item : targets) {
            RecyclerView.ViewHolder target = (RecyclerView.ViewHolder) item;

            // === 核心逻辑：分方向处理 ===
            if (isMovingDown) {
                // 向下移动时，检查下边缘接近
                int topDiff = Math.abs(bottom - target.itemView.getBottom());
                if (topDiff <= magneticRange) {
                    selectedItems.add(target);
                } else {
                    selectedItems.remove(target);
                    int diff = bottom - target.itemView.getBottom();

                    // Example moving down with a 100-pixel row: a dragged bottom of 450 against a
                    // target bottom of 410 gives diff 40, which is above 30, so this target
                    // becomes result unless a later one has a smaller diff.
                    if (diff > 0) {
                        if (Math.abs(diff) > snapThreshold) {
                            int distance = Math.abs(diff);
                            if (distance < nearestDistance) {
                                nearestDistance = distance;
                                result = target;
                            }
                        }
                    }
                }
            }

            if (isMovingUp) {
                int topDiff = Math.abs(curY - target.itemView.getTop());
                if (topDiff <= magneticRange) {
                    selectedItems.add(target);
                } else {
                    selectedItems.remove(target);
                    int diff = curY - target.itemView.getTop();

                    if (diff > 0) {
                        if (Math.abs(diff) > snapThreshold) {
                            int distance = Math.abs(diff);
                            if (distance < nearestDistance) {
                                nearestDistance = distance;
                                result = target;
                            }
                        }
                    }
                }
            }
        }

        // selectedItems keeps insertion order, so the first target that came within magneticRange
        // is chosen; the set is cleared on every call and holds nothing between steps.
        RecyclerView.ViewHolder selected = null;
        if (!selectedItems.isEmpty()) {
            selected = (RecyclerView.ViewHolder) selectedItems.iterator().next();
        }
        this.selectedItems.clear();

        OutlineFragment fragment = this.fragment;
        if (selected != null) {
            int index = fragment.chapterList.getChildAdapterPosition(selected.itemView);
            int currentDragIndex = fragment.chapterList.getChildAdapterPosition(draggedView);

            if (index >= 0 && currentDragIndex >= 0) {

                Outline target = (Outline) fragment.items.get(index);
                Outline current = (Outline) fragment.items.get(currentDragIndex);

                // (重要) 文章不能作为目标
                // 同样不能移动到当前父节点上
                if (
                    !(target instanceof ArticleNode) &&
                    target.localId != current.bookId
                ) {
                    // If the target is an article or the dragged row's current parent, pendingItem
                    // and the highlight stay as an earlier step left them.
                    this.pendingItem = (Outline)fragment.items.get(index);

                    // 获取旧的
                    MoveHintDecoration dragState = fragment.moveHintDecoration;
                    // selectedPosition marks the highlighted row, and the list is invalidated only
                    // when that index changes, so holding still over one row does not redraw on
                    // each step.
                    int oldPosition = dragState.selectedPosition;
                    dragState.selectedPosition = index;

                    // 不一致时
                    if (oldPosition != index) {
                        // 强制立即重绘
                        dragState.outlineFragment.chapterList.invalidate();
                    }
                }
            }

        } else {
            // With no candidate in range, the pending nest target is dropped, so releasing now is
            // handled as a plain reorder in clearView.
            this.pendingItem = null;

            // 获取旧的
            MoveHintDecoration dragState = fragment.moveHintDecoration;

            // 不一致时
            if (dragState.selectedPosition != -1) {
                dragState.selectedPosition = -1;
                // 强制立即重绘
                dragState.outlineFragment.chapterList.invalidate();
            }
        }

        // result is null unless some target passed snapThreshold; for a non-null holder,
        // ItemTouchHelper then calls onMove.
        return result;
    }

    /**
     * Runs once when the dragged row is released. A pending nest target takes precedence over the
     * recorded drag range, so a drag that both swapped rows and ended over a target is handled
     * only as a reparent. Both paths end in the same reset of drag state, highlight,
     * pull-to-refresh and the fragment's bottom hints.
     */
    @Override
    public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        Intent intent;
        OutlineFragment fragment;

        if (this.pendingItem != null) {
            // Reads the dragged row's position after all the onMove swaps, and takes source from
            // that index before anything is removed.
            int position = viewHolder.getBindingAdapterPosition();
            if (
                position >= 0 &&
                position < this.fragment.items.size()
            ) {
                Outline source = (Outline) this.fragment.items.get(position);
                OutlineFragment self = this.fragment;

                // ---- START move parent outline
                Outline parent = this.pendingItem;
                move:
                {
                    // All database writes and list edits for the reparent run while holding the
                    // lock on ACTION_SYN_CHAPTERS_CHANGE.
                    synchronized (OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE) {

                        // (文字) 父ID
                        String parentIdText = self.userId;

                        // The fragment's userId is parsed as a long and passed as the last
                        // argument to every query and update below. An empty userId leaves the
                        // labeled block, which skips the writes and the broadcast but still
                        // records ViewUtils.track(15, ...). A non-numeric value makes
                        // Long.parseLong throw.
                        if (TextUtils.isEmpty(parentIdText)) {
                            break move;
                        }

                        long parentId = Long.parseLong(parentIdText);

                        long bookId = source.bookId;

                        ContentValues values;

                        WritingDao dao = new WritingDao(self.getContext());
                        dao.openDatabase();
                        try {

                            // 目标父ID
                            long targetParentId = parent.localId;

                            // 1. ---- START 父节点的子章节顺序号后移一位
                            ArrayList children = dao.queryChildChapters(targetParentId, parentId);
                            // Each existing child of the new parent moves down one orderNum, which
                            // frees orderNum 1; these children are read before the source is moved
                            // under this parent.
                            for (int i = 0; i < children.size(); i++) {
                                Outline child = (Outline) children.get(i);
                                long newOrder = child.position + 1;

                                values = new ContentValues();
                                values.put("orderNum", newOrder);
                                values.put("updateTime", System.currentTimeMillis());
                                values.put("pushed", 0);
                                dao.updateChapter(child.localId, values, parentId);
                            }
                            // 1. ---- END

                            // 2. ---- START 把新节点放到父节点下第一的位置
                            values = new ContentValues();
                            // Makes the source the new parent's first child; for example, children
                            // at 1, 2, 3 have just become 2, 3, 4, and the source takes 1.
                            values.put("parentId", parent.localId);
                            values.put("orderNum", 1);
                            values.put("updateTime", System.currentTimeMillis());
                            values.put("pushed", 0);
                            dao.updateChapter(source.localId, values, parentId);
                            // 2. ---- END

                            // 3. ---- START 更新原父节点（正序重新排序）
                            // 重新获取原父节点的子章节
                            ArrayList oldParentChildren = dao.queryChildChapters(bookId, parentId);
                            // Renumbers the old parent's remaining children as 1 to n in query
                            // order and writes only the rows whose orderNum changes; for example,
                            // orders 1, 3, 4 left after the source at 2 moved out become 1, 2, 3
                            // with two writes.
                            for (int i = 0; i < oldParentChildren.size(); i++) {
                                Outline child = (Outline) oldParentChildren.get(i);
                                long newOrder = i + 1; // 从1开始递增

                                // 只更新orderNum不一致的记录
                                if (child.position != newOrder) {
                                    values = new ContentValues();
                                    values.put("orderNum", newOrder);
                                    values.put("updateTime", System.currentTimeMillis());
                                    values.put("pushed", 0);
                                    dao.updateChapter(child.localId, values, parentId);
                                }
                            }
                            // 3. ---- END

                            // 4. 更新列表
                            fragment = self;
                            // The source row leaves the list at its old index first, so the index
                            // search below runs on the list without it; a failing adapter
                            // notification is only logged.
                            fragment.items.remove(position);
                            try {
                                fragment.outlineAdapter.notifyItemRemoved(position);
                            } catch (Exception exc) {
                                Logger.error("error", "", exc);
                            }

                            // targetIndex is the new parent's row in the list; when the parent is
                            // not listed, no row is inserted and the adapter learns only of the
                            // removal.
                            int targetIndex = -1;
                            int size = fragment.items.size();

                            for (int i = 0; i < size; i++) {
                                Outline item = (Outline) fragment.items.get(i);
                                if (item.localId == parent.localId) {
                                    targetIndex = i;
                                    break;
                                }
                            }

                            if (targetIndex < 0) {

                            }

                            else if (parent.visible == false) {
                                // 文章调整
                                source.bookId = parent.localId;
                                // When the parent's visible flag is false, its children are
                                // already listed beneath it, so the source is inserted directly
                                // after the parent with position 1.
                                source.position = 1;
                                fragment.items.add(targetIndex + 1, source);

                                try {
                                    fragment.outlineAdapter.notifyItemInserted(targetIndex + 1);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    Logger.error("error", "", exc);
                                }

                                // The following rows with the same parent are its listed children,
                                // and each position is bumped by one to mirror the database shift;
                                // the walk stops at the first row of another parent.
                                for (int i = targetIndex + 2; i < fragment.items.size(); i++) {
                                    Outline item2 = (Outline) fragment.items.get(i);
                                    if (item2.bookId != parent.localId) {
                                        break;
                                    }

                                    item2.position += 1;
                                    try {
                                        fragment.outlineAdapter.notifyItemChanged(i);
                                    } catch (Exception exc) {
                                        exc.printStackTrace();
                                        Logger.error("error", "", exc);
                                    }
                                }

                            } else if (targetIndex >= 0) {
                                // When the parent's visible flag is true, its children are loaded
                                // from the database, which now includes the source, and inserted
                                // below it. Setting visible to false marks those children as
                                // listed, and notifyItemChanged redraws the parent row.
                                parent.visible = false;

                                // 文章
                                ArrayList items = dao.queryChildChapters(parent.localId, parentId);

                                try {
                                    if (!items.isEmpty()) {
                                        fragment.items.addAll(targetIndex + 1, items);
                                        fragment.outlineAdapter.notifyItemRangeInserted(targetIndex + 1, items.size());
                                    }
                                    fragment.outlineAdapter.notifyItemChanged(targetIndex);
                                } catch (Exception exc) {
                                    exc.printStackTrace();
                                    Logger.error("error", "", exc);
                                }
                            }

                            // 通知父元素改变
                            OutlineFragment.refreshChapters(fragment, new long[]{bookId});
                            OutlineFragment.refreshChapters(fragment, new long[]{parent.localId});
                        } finally {
                            dao.close();
                        }

                        fragment.updateStickyChapter();
                    }

                    // 刷新
                    intent = new Intent(OutlineFragment.ACTION_OUTLINE_EDIT);
                    // The broadcast is sent outside the lock and is skipped when userId was empty.
                    SystemUtils.sendAppBroadcast(intent);
                }

                // 节点人工调整数据
                ViewUtils.track(15, "SUC");
                // ---- END
            }
        }

        else if (this.dragStart != -1) {
            // Sibling reorder: reached only without a nest target and after onMove moved the row;
            // when start equals end the row came back to where it began, so nothing is written.
            if (this.dragEnd != -1) {
                if (this.dragStart != this.dragEnd) {
                    OutlineFragment self = this.fragment;
                    fragment = self;
                    // 父节点
                    String parentIdText = self.userId;
                    if (!TextUtils.isEmpty(parentIdText)) {
                        long parentId = Long.parseLong(parentIdText);
                        // The row at the lower index supplies the bookId that defines the sibling
                        // group.
                        int start = Math.min(this.dragStart, this.dragEnd);
                        int end = Math.max(this.dragStart, this.dragEnd);

                        Outline source = (Outline) fragment.items.get(start);
                        long bookId = source.bookId;

                        // 找大纲
                        ArrayList menuItems = new ArrayList();
                        ArrayList menuIndices = new ArrayList<>();
                        // Collects every listed row with that bookId in list order, together with
                        // its list index, so list order becomes the new orderNum order.
                        for (int i = 0; i < fragment.items.size(); i++) {
                            Outline item = (Outline) fragment.items.get(i);
                            if (item.bookId == bookId) {
                                menuItems.add(item);
                                menuIndices.add(Integer.valueOf(i));
                            }
                        }

                        // ---- START 重新排序orderNum（从1开始连续）
                        WritingDao dao = new WritingDao(fragment.getContext());
                        dao.openDatabase();
                        // Each sibling gets orderNum i + 1, and only changed rows are written,
                        // reset to depth 0 and redrawn. Example: siblings listed as B(2), A(1),
                        // C(3) become B=1 and A=2, while C keeps 3 with no write.
                        for (int i = 0; i < menuItems.size(); i++) {
                            Outline outline = (Outline) menuItems.get(i);
                            long newOrder = i + 1; // orderNum从1开始

                            if (outline.position != newOrder) {
                                outline.position = newOrder;
                                outline.depth = 0;

                                // 更新orderNum到数据库
                                ContentValues values = new ContentValues();
                                values.put("orderNum", newOrder);
                                values.put("updateTime", System.currentTimeMillis());
                                values.put("pushed", 0);
                                dao.updateChapter(outline.localId, values, parentId);

                                int index = (Integer) menuIndices.get(i);
                                fragment.outlineAdapter.notifyItemChanged(index);
                            }
                        }
                        dao.close();
                        // ---- END

                        // 通知父元素改变
                        OutlineFragment.refreshChapters(fragment, new long[]{bookId});

                    }

                    // The track call and the broadcast follow whenever start and end differ, even
                    // when userId is empty and nothing was written.
                    ViewUtils.track(13, "SUC");

                    // 刷新
                    if (true) {
                        intent = new Intent(OutlineFragment.ACTION_OUTLINE_EDIT);
                        SystemUtils.sendAppBroadcast(intent);
                    }
                }
            }
        }

        // Reset on every release path, so the next drag starts with no recorded range or nest
        // target.
        this.dragEnd = -1;
        this.dragStart = -1;
        this.pendingItem = null;
        fragment = this.fragment;
        MoveHintDecoration dragState = fragment.moveHintDecoration;

        if (dragState.selectedPosition != -1) {
            dragState.selectedPosition = -1;
            dragState.outlineFragment.chapterList.invalidate();
        }

        // Re-enables pull-to-refresh, disabled in isLongPressDragEnabled() when the drag began.
        fragment.swipeRefresh.setEnabled(true);

        // 刷新底部单选/多选提示框
        fragment.updateUi();
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // 非拖拽模式, 不主动拖拽
        final OutlineFragment fragment = this.fragment;
        // Dragging is allowed only in edit mode 1; the value 3 passed to makeMovementFlags() is the drag flags for
        // that mode.
        if (fragment.mode != 1) return makeMovementFlags(0, 0);
        
        // 3 is ItemTouchHelper.UP | ItemTouchHelper.DOWN, which allows vertical drags only; the
        // swipe flags are 0, so onSwiped never runs.
        int dragFlags = 3;
        return makeMovementFlags(dragFlags, 0);
    }

    /**
     * ItemTouchHelper asks this on a long press; it returns true only in mode 1, so long-press
     * dragging works only there.
     */
    @Override
    public final boolean isLongPressDragEnabled() {
        final OutlineFragment fragment = this.fragment;
        // Starting a drag disables pull-to-refresh until clearView() enables it again.
        boolean enabled = fragment.mode == 1;

        // 禁用下拉刷新
        if (enabled) {
            fragment.swipeRefresh.setEnabled(false);
        }
        return enabled;
    }

    @Override
    public final void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // 使用默认实现移动View本身
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    /**
     * Called with the dragged holder and the target chosen by chooseDropTarget. A false return
     * leaves the rows in place; true reports that the list was changed and the adapter notified.
     */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder source) {
        int from = current.getBindingAdapterPosition();
        int to = source.getBindingAdapterPosition();

        if (from < 0 || to < 0) {
            return false;
        }

        OutlineFragment fragment = this.fragment;
        if (from >= fragment.items.size() || to >= fragment.items.size()) {
            return false;
        }

        Outline currentItem = (Outline) fragment.items.get(from);
        Outline sourceItem = (Outline) fragment.items.get(to);

        // findChildOfAncestor, given the dragged row's bookId and the target row, must return a
        // row; when the target has a different parent, that row's children are checked below.
        Outline parent = fragment.findChildOfAncestor(currentItem.bookId, sourceItem);
        if (parent == null) {
            return false;
        }

        // 初始化开始拖拽位置
        if (this.dragStart == -1) {
            // dragStart is set only on the first accepted move of a drag and kept until clearView,
            // while dragEnd and lastTarget follow every move. They are written before the checks
            // below, so a move refused there still updates them.
            this.dragStart = from;
        }

        // 更新结束拖拽位置（延迟执行结束的拖拽）
        this.dragEnd = to;
        this.lastTarget = to;

        sourceItem = (Outline) fragment.items.get(to);

        // 同级兄弟节点移动: 不允许向下移到 visible=false 的同级后方
        if (currentItem.bookId == sourceItem.bookId) {
            boolean notDropInVoid =
                sourceItem instanceof ArticleNode ||
                !sourceItem.visible;

            // 向上移动时，不限制显示状态
            if (sourceItem instanceof ArticleNode || sourceItem.visible || from > to) {
                // 允许随心拖动、更换

            } else {
                // Same parent: the move is allowed for an article target, for a target whose
                // visible flag is true, or for any upward move; a downward move onto a sibling
                // whose visible flag is false is refused.
                return false;
            }
        }

        // 有 child 不能模糊移动进 folder
        else {
            ArrayList children = new ArrayList();
            // Different parents: the found row's children are collected from the list starting
            // just below it, and the move is allowed only downward onto the last of them; an empty
            // collection or any other target refuses it.
            fragment.outlineAdapter.collectChildren(children, parent.localId, fragment.items.indexOf(parent) + 1);

            if (children.size() > 0) {
                Outline lastChild = (Outline) CommonUtils.getFromEnd(children, 1);
                if (sourceItem.localId == lastChild.localId) {
                    // 往下移动, 可以在最后
                    if (from < to) {
                        // 允许
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        // Adjacent swaps shift the row one step at a time, so the rows in between keep their
        // order; moving from 2 to 5 swaps 2 with 3, 3 with 4 and 4 with 5, leaving the row at 5
        // and the former rows 3 to 5 at 2 to 4.
        if (from < to) {
            // 向后逐个交换
            for (int i = from; i < to; i++) {
                Collections.swap(fragment.items, i, i + 1);
            }
        } else {
            // 向前逐个交换
            for (int i = from; i > to; i--) {
                Collections.swap(fragment.items, i, i - 1);
            }
        }

        fragment.outlineAdapter.notifyItemMoved(from, to);
        return true;
    }

    /**
     * actionState 2 is ItemTouchHelper.ACTION_STATE_DRAG and 0 is ACTION_STATE_IDLE. Starting a
     * drag collapses the picked row and shrinks it; returning to idle restores its full size and
     * opacity.
     */
    @Override
    public final void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        final OutlineFragment fragment = this.fragment;
        if (actionState != 2 || viewHolder == null) {
            if (actionState == 0) {
                if (viewHolder == null) {
                    // In the idle state the holder can be null, so the row is looked up by
                    // lastTarget, the latest position recorded during the drag.
                    viewHolder = fragment.chapterList.findViewHolderForAdapterPosition(this.lastTarget);
                }
                if (viewHolder != null) {
                    View itemView = viewHolder.itemView;
                    itemView.setAlpha(1f);
                    itemView.setScaleX(1f);
                    itemView.setScaleY(1f);
                }
            }
        } else {
            String action = OutlineFragment.ACTION_OUTLINE_EDIT;
            fragment.hideStickyChapter();
            int position = viewHolder.getBindingAdapterPosition();
            if (position >= 0 && position < fragment.items.size()) {
                Outline source = (Outline) fragment.items.get(position);
                // A non-article row whose visible flag is false has its children listed below it.
                // Those rows are removed so the row is dragged alone, the flags on the row and its
                // children are set true, and the expand icon is turned back to 0 degrees; that
                // last step needs the holder to be an OutlineRowHolder.
                if (!(source.visible) && !(source instanceof ArticleNode)) {
                    ArrayList children = new ArrayList();
                    fragment.outlineAdapter.collectChildren(children, source.localId, position + 1);
                    if (!(children.isEmpty())) {
                        source.visible = true;
                        // 数据操作（过滤）
                        int start = fragment.items.indexOf(children.get(0));
                        // start is taken before removeAll, because the removal shifts the indexes
                        // that the range notification needs.
                        fragment.items.removeAll(children);
                        fragment.outlineAdapter.notifyItemRangeRemoved(start, children.size());
                        Iterator iterator = children.iterator();
                        while (iterator.hasNext()) {
                            Outline item = (Outline) iterator.next();
                            item.visible = true;
                        }
                        ((OutlineRowHolder) viewHolder).expandIcon.setRotation(0f);
                    }
                }
            }

            View itemView = viewHolder.itemView;
            // 开始拖拽时缩小
            itemView.setAlpha(0.5f);
            itemView.setScaleX(0.9f);
            itemView.setScaleY(0.9f);

            final RecyclerView recyclerView = fragment.chapterList;
            // lastTarget starts at the picked row, so the idle branch can restore it even if
            // onMove never runs.
            this.lastTarget = recyclerView.getChildAdapterPosition(itemView);
        }
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 不允许左右滑动（滑动标志为 0），不会被调用。
    }
}
