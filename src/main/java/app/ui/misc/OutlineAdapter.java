/*
 * Shows the chapter outline stored in OutlineFragment.items as a RecyclerView, with one row per
 * chapter or article. A click on a chapter expands or collapses it in place. Expanding reads the
 * chapter's direct children from WritingDao and inserts them right after it. Collapsing removes
 * the block of descendants that collectChildren finds. In this code an Outline whose visible flag
 * is true is drawn collapsed, and one whose flag is false is drawn expanded. Each row's indent,
 * margins, corners and grey shade come from its depth and from its neighbours' parents, so every
 * list change also rebinds the neighbouring rows.
 */
package app.ui.misc;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.common.MemoirApiClient;
import app.common.ScaledTitleSpan;
import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.TransferActivity;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 目录列表
 */
public final class OutlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final OutlineFragment fragment;
    /**
     * Adapter position of the selected row, or -1 when no row is selected. onBindViewHolder marks
     * the row at this position as selected and gives it the theme-tinted background.
     */
    public int selectedPosition = -1;

    public OutlineAdapter(OutlineFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 处理目录项点击：文章打开转发页面，目录则展开或折叠其子项
     */
    public static void handleItemClick(OutlineAdapter adapter, View view, boolean trackClick) {
        // All expand and collapse work runs under OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE, so the outline list
        // is changed by one click at a time.
        synchronized (OutlineFragment.ACTION_SYN_CHAPTERS_CHANGE) {
            // A view that no longer has an adapter position yields a negative value, and such
            // clicks are dropped.
            int position = adapter.fragment.chapterList.getChildAdapterPosition(view);
            if (position >= 0) {
                Outline item = (Outline) adapter.fragment.items.get(position);
                // Rows whose id is in pendingIds are still syncing and ignore clicks. This matches
                // onBindViewHolder, which hides their arrow and shows a progress view instead.
                if (!adapter.fragment.pendingIds.contains(item.localId)) {
                    if (trackClick) {
                        // When trackClick is set, a background API call is started with a label,
                        // whatever the click then does.
                        new ApiTaskThread(MemoirApiClient.getInstance(), 2, "点击大纲").start();
                    }
                    if (item instanceof ArticleNode) {
                        Intent intent = new Intent(adapter.fragment.getContext(), TransferActivity.class);
                        intent.putExtra("EXTRA_LON_CHAPTERID", item.localId);
                        // The inviter flag is true when the stored user id differs from the
                        // outline owner. parseLong throws NumberFormatException if the stored id
                        // is not numeric.
                        long ownerId = adapter.ownerUserId();
                        intent.putExtra("EXTRA_LON_USERID", ownerId);
                        intent.putExtra("EXTRA_BOL_ISINVITER",
                                Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"))
                                        != ownerId);
                        adapter.fragment.startActivity(intent);
                    } else if (item.visible) {
                        if (trackClick) {
                            ViewUtils.logAction(6, "CLICK");
                        }
                        item.visible = false;
                        long userId = adapter.ownerUserId();
                        WritingDao dao = new WritingDao(adapter.fragment.getContext());
                        dao.openDatabase();
                        // Only direct children are loaded. Each keeps the visible flag read from
                        // the database, and they are inserted immediately after the chapter.
                        ArrayList children = dao.queryChildChapters(item.localId, userId);
                        dao.close();
                        if (!children.isEmpty()) {
                            int insertAt = position + 1;
                            adapter.fragment.items.addAll(insertAt, children);
                            adapter.notifyItemRangeInserted(insertAt, children.size());
                        }
                        adapter.fragment.beforeOutlineUpdate();
                        // The clicked row is rebound to turn its arrow. The row after the new
                        // block is rebound because its previous neighbour changed. For example, a
                        // chapter at 2 with 3 children fills rows 3 to 5, and row 6 is refreshed.
                        adapter.notifyItemChanged(position);
                        adapter.notifyItemChanged(position + 1 + children.size());
                        adapter.fragment.afterOutlineUpdate();
                        adapter.fragment.syncChildrenOf(item.localId);
                    } else {
                        if (trackClick) {
                            ViewUtils.logAction(7, "CLICK");
                        }
                        item.visible = true;
                        ArrayList children = new ArrayList<>();
                        int firstChild = position + 1;
                        // Gathers every descendant shown under the chapter, including those of
                        // expanded sub-chapters, so the whole block is removed in one step.
                        adapter.collectChildren(children, item.localId, firstChild);
                        if (children.size() > 0) {
                            // The start index is read before removal so the removed range can be
                            // reported to the RecyclerView.
                            int start = adapter.fragment.items.indexOf(children.get(0));
                            adapter.fragment.items.removeAll(children);
                            adapter.notifyItemRangeRemoved(start, children.size());
                            // Removed rows are marked collapsed, so a later expand shows them
                            // folded again.
                            Iterator iterator = children.iterator();
                            while (iterator.hasNext()) {
                                ((Outline) iterator.next()).visible = true;
                            }
                        }
                        adapter.fragment.beforeOutlineUpdate();
                        adapter.notifyItemChanged(position);
                        adapter.fragment.afterOutlineUpdate();
                        // After removal, firstChild holds the row that used to follow the block.
                        // It is rebound because its previous neighbour changed.
                        adapter.notifyItemChanged(firstChild);
                    }
                }
            }
        }
    }

    /** The outline owner's id; an empty one falls back to the stored user id. */
    public final long ownerUserId() {
        // Whichever id is used must parse as a long, or NumberFormatException is thrown.
        return !TextUtils.isEmpty(fragment.userId)
                ? Long.parseLong(fragment.userId)
                : Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
    }

    /**
     * 根据目录项ID查找其在列表中的位置
     */
    public static int findPositionById(OutlineAdapter adapter, long chapterId) {
        // Linear scan that returns the first row with a matching localId. It returns -1 when the
        // id is not currently in the list, for example a child of a collapsed chapter.
        for (int i = 0; i < adapter.fragment.items.size(); i++) {
            if (((Outline) adapter.fragment.items.get(i)).localId == chapterId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return fragment.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OutlineRowHolder chapterHolder = (OutlineRowHolder) holder;
        Outline item = (Outline) fragment.items.get(position);
        String title = OutlineFragment.chapterTitle(item, fragment.items);
        boolean isArticle = item instanceof ArticleNode;
        Outline current;
        // Only the article whose localId equals currentArticle's gets the trailing arrow.
        if (isArticle && (current = fragment.currentArticle) != null && current.localId == item.localId) {
            SpannableStringBuilder builder = new SpannableStringBuilder(
                    StringUtils.concat(title, "  →")
            );

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(ColorUtils.getThemeColor());
            // The three appended characters, two spaces and the arrow, get color, scale and style
            // spans. For a title of Intro the range is 5 to 8.
            int start = title.length();
            int end = start + 3;
            builder.setSpan(colorSpan, start, end, 34);
            builder.setSpan(new ScaledTitleSpan(0.0F), start, end, 34);
            builder.setSpan(new StyleSpan(1), start, end, 34);
            chapterHolder.titleView.setText(builder);
        } else {
            chapterHolder.titleView.setText(title);
        }

        ViewUtils.applyTextSize(chapterHolder.titleView, 3.0F);
        // isTopLevel uses the stored depth field, where 1 marks the top level. getDepth, by
        // contrast, counts root rows as 0.
        boolean isTopLevel = item.depth == 1;

        TextView titleView = chapterHolder.titleView;
        boolean highlight = isTopLevel;

        // A top-level article keeps the first text color only if every content row under it has
        // version 1; an article with no contents keeps it too. This check queries the database on
        // every bind.
        if (isArticle && isTopLevel) {
            WritingDao dao = new WritingDao(this.fragment.getContext());
            dao.openDatabase();
            ArrayList items = dao.queryContentsByParent(item.localId, ownerUserId());
            dao.close();

            for (int i = 0; i < items.size(); i++) {
                if (((MediaItem) items.get(i)).version != 1) {
                    // 版本不是1，不高亮
                    highlight = false;
                    break;
                }
            }
        }

        if (highlight) {
            // highlight
            titleView.setTextColor(-14540254);
        } else {
            titleView.setTextColor(-10066330);
        }

        // The selected state feeds the pressed and selected state drawables built below.
        boolean isSelected = position == this.selectedPosition;
        chapterHolder.itemView.setSelected(isSelected);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) chapterHolder.itemView.getLayoutParams();
        Outline prevItem = null;
        if (position > 0) {
            prevItem = (Outline) fragment.items.get(position - 1);
        }

        Outline nextItem = getNextItem(position);
        boolean isGroupEnd = true;
        int bottomMargin;
        // A following row at depth 0, or no following row, ends a group. The bottom margin is 8dp
        // before another root row, 15dp after the last row, and 0 inside a group.
        if (nextItem != null) {
            if (getDepth(nextItem) != 0) {
                isGroupEnd = false;
                bottomMargin = 0;
            } else {
                bottomMargin = ViewUtils.dp2px(8.0F);
            }
        } else {
            bottomMargin = ViewUtils.dp2px(15.0F);
        }

        layoutParams.bottomMargin = bottomMargin;
        chapterHolder.itemView.setLayoutParams(layoutParams);
        int indentLevel = this.getDepth(item);
        // Each depth level indents by 20dp on top of the 16dp base, so depth 2 gives 56dp of left
        // padding. A non-root row that ends a group also gets 16dp of bottom padding.
        int indent = indentLevel * ViewUtils.dp2px(20.0F);
        int padding = ViewUtils.dp2px(16.0F);

        chapterHolder.itemView.setPadding(indent + padding, 0, padding, isGroupEnd && item.parentId != 0L ? padding : 0);
        boolean highlighted = position == this.selectedPosition;
        long parentId = item.parentId;
        boolean isTopLevelItem = parentId == 0L;
        boolean prevDiffers = prevItem == null || prevItem.parentId != parentId;
        boolean nextDiffers = nextItem == null || nextItem.parentId != parentId;

        int strokeWidth = ViewUtils.dp2px(1.0F);
        float radius = ViewUtils.dp2px(8.0F);
        int pressedState = android.R.attr.state_pressed;
        int selectedState = android.R.attr.state_selected;
        // The outer frame rounds its top only on root rows and its bottom only at group ends.
        // topRadius fills the first four slots of the radius array and bottomRadius the last four.
        float topRadius = isTopLevelItem ? radius : 0.0F;
        float bottomRadius = isGroupEnd ? radius : 0.0F;
        StateListDrawable itemBackground = ViewUtils.createStateDrawable(-1, -1, strokeWidth, -1, -1,
                new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius},
                new int[]{pressedState, selectedState});
        // The inner content rounds its top when the row above is missing or has another parent,
        // and its bottom when the row below is missing or has another parent.
        float contentTopRadius = prevDiffers ? radius : 0.0F;
        float contentBottomRadius = nextDiffers ? radius : 0.0F;
        int themeColor = ColorUtils.getThemeColor();
        int startColor;
        int endColor;
        // A selected row keeps the theme color's RGB and pairs a less opaque start alpha with a
        // more opaque end alpha.
        if (highlighted) {
            int theme = themeColor & 0xFFFFFF;
            startColor = theme | 0x25000000;
            endColor = theme | 0x40000000;
        } else {
            // Unselected rows get a grey that darkens with depth, capped at 6. The grey is 255
            // minus alpha times 120, kept within 135 to 255, and the end grey is 20 darker but not
            // below 120. For depth 2, 0.35 times 120 is 42, so start is 213 and end is 193. Depths
            // 5 and 6 share 141 and 121.
            indentLevel = Math.min(indentLevel, 6);
            float alpha = 0.0F;

            if (indentLevel == 0) {
                alpha = 0.0F;
            } else if (indentLevel == 1) {
                alpha = 0.15F;
            } else if (indentLevel == 2) {
                alpha = 0.35F;
            } else if (indentLevel == 3) {
                alpha = 0.55F;
            } else if (indentLevel == 4) {
                alpha = 0.75F;
            } else {
                alpha = 0.95F;
            }

            float adjustedAlpha = alpha * 120.0F;
            adjustedAlpha = 255.0F - adjustedAlpha;
            indentLevel = (int) adjustedAlpha;
            // 135~255
            indentLevel = Math.max(135, Math.min(255, indentLevel));
            int darker = Math.max(120, indentLevel - 20);
            Math.max(100, indentLevel - 35);
            // The grey value is copied into red, green and blue with full opacity.
            startColor = 0xFF000000 | indentLevel << 16 | indentLevel << 8 | indentLevel;
            endColor = 0xFF000000 | darker << 16 | darker << 8 | darker;
        }

        StateListDrawable contentBackground = ViewUtils.createStateDrawable(
                16777215,
                16777215,
                0,
                startColor,
                endColor,
                new float[]{contentTopRadius, contentTopRadius, contentTopRadius, contentTopRadius,
                        contentBottomRadius, contentBottomRadius, contentBottomRadius, contentBottomRadius},
                new int[]{pressedState, selectedState}
        );
        chapterHolder.contentLayout.setBackground(contentBackground);
        View itemView = chapterHolder.itemView;
        itemView.setBackground(itemBackground);
        // The arrow is left at 0 degrees on collapsed rows and turned 180 degrees on expanded
        // ones.
        if (item.visible) {
            bottomMargin = 0;
        } else {
            bottomMargin = 180;
        }

        ImageView arrowView = chapterHolder.expandIcon;
        arrowView.setRotation((float) bottomMargin);
        ArrayList processingIds = this.fragment.pendingIds;
        // Articles never expand, and pending rows show the sync progress in its place, so both
        // hide the arrow.
        if (isArticle) {
            arrowView.setVisibility(8);
        } else if (processingIds.contains(item.localId)) {
            arrowView.setVisibility(8);
        } else {
            arrowView.setVisibility(0);
        }
        if (processingIds.contains(item.localId)) {
            chapterHolder.syncProgress.setVisibility(0);
        } else {
            chapterHolder.syncProgress.setVisibility(8);
        }
        ImageView addIcon = chapterHolder.addIcon;
        addIcon.setOnClickListener(new RenameChapterClickListener(this));
        ImageView selectIcon = chapterHolder.checkIcon;
        // Any mode other than 1 shows the check icon, selected when the id is in selectedIds, and
        // hides the add icon. Mode 1 hides the check icon and shows the add icon only on chapters.
        if (this.fragment.mode != 1) {
            selectIcon.setVisibility(0);
            addIcon.setVisibility(8);
            selectIcon.setSelected(this.fragment.selectedIds.contains(item.localId));
        } else {
            selectIcon.setVisibility(8);
            if (isArticle) {
                addIcon.setVisibility(8);
            } else {
                addIcon.setVisibility(0);
            }
        }

        StateListDrawable selectDrawable = ViewUtils.createTintedStateDrawable(
                -16777216,
                ColorUtils.getThemeColor(),
                R.drawable.home_select_none,
                R.drawable.home_select,
                android.R.attr.state_selected);
        selectIcon.setImageDrawable(selectDrawable);
        // Listeners are recreated on every bind so they refer to the item now shown in this row.
        selectIcon.setOnClickListener(new OutlineItemClickListener(this, item));
        chapterHolder.itemView.setOnClickListener(new OwnerClickListener(this));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The add icon's drawable does not depend on the item, so it is set once per created
        // holder instead of on every bind.
        View itemView = StringUtils.inflate(parent, R.layout.recycler_outline_chapter_item, parent, false);
        RecyclerView.ViewHolder holder = new OutlineRowHolder(itemView);
        StateListDrawable addDrawable = ViewUtils.createTintedStateDrawable(
                -16777216, 16777215, R.mipmap.home_add, R.mipmap.home_add, android.R.attr.state_pressed
        );
        ((OutlineRowHolder) holder).addIcon.setImageDrawable(addDrawable);

        return holder;
    }

    /**
     * 计算某一章在目录结构中的层级深度（根节点为第 0 层，子节点逐级加深，最多向上查找 10 层）
     */
    public int getDepth(Outline item) {
        // Follows parentId links through the rows currently in items and counts one level per
        // step. A parent that is missing from the list still counts its step and ends the walk.
        // The cap check runs after the increment, so the result is at most 11 even when the links
        // loop.
        long parentCid = item.parentId;
        int level = 0;

        while (parentCid != 0L) {
            level++;
            item = (Outline) OutlineFragment.findOutlineById(parentCid, this.fragment.items);
            if (item == null || level > 10) {
                break;
            }

            parentCid = item.parentId;
        }

        return level;
    }


    /**
     * 收集指定父项下连续排列的子项，已展开的子目录会递归收集其子项
     */
    public void collectChildren(ArrayList result, long guideId, int startIndex) {
        // Scans forward from startIndex while rows belong to guideId. The first row with another
        // parent ends the scan, because children sit directly after their parent.
        int tempDepth = startIndex;
        while (tempDepth < this.fragment.items.size()) {
            Outline node = (Outline) this.fragment.items.get(tempDepth);
            if (node.parentId == guideId) {
                result.add(node);
                // An expanded child, with visible set to false, is followed by its own block,
                // which is collected recursively. The scan then resumes just after the last row
                // collected. For example, with rows A, then B under A and expanded, then C under
                // B, then D under A, then root E, collapsing A collects B, C and D and stops at E.
                if (!node.visible) {
                    // 已展开，递归收集下一层
                    this.collectChildren(result, node.localId, ++tempDepth);
                    // 从result获取最后一个子项的位置
                    tempDepth = this.fragment.items.indexOf(result.get(result.size() - 1));
                }
                // 前进到下一个节点
                tempDepth++;
            } else {
                break;
            }
        }
    }

    public Outline getNextItem(int position) {
        // Returns null for the last row, which is how onBindViewHolder detects the end of the
        // list.
        return position < this.fragment.items.size() - 1
                ? (Outline) fragment.items.get(position + 1) : null;
    }

}
