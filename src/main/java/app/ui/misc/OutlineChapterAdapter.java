/*
 * Shows a reference outline as an indented, collapsible tree inside a flat list.
 * fragment.allChapters holds every node and fragment.visibleChapters holds the rows now shown.
 * Each Outline's bookId is its parent's localId, and 0 marks a root. The visible flag is inverted:
 * true means collapsed and false means expanded. Expanding and collapsing splice rows in and out
 * of visibleChapters, with matching notify calls. openChapter copies a chapter, its ancestors and
 * its whole subtree into the user's writing database through WritingDao. It then switches the home
 * pager, asks the home handler to open the copy, starts a sync, and broadcasts an outline edit.
 */
package app.ui.misc;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppUtils;
import app.common.ColorUtils;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.model.ArticleNode;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.OutlineFragment;
import com.obvetro.memoir.ui.OutlineReferFragment;

import java.util.ArrayList;

/**
 * 参考目录章节适配器
 */
public final class OutlineChapterAdapter extends RecyclerView.Adapter {

  /**
   * Owner of both chapter lists and of the helper that reaches the home fragment, which supplies
   * the user id and the pager.
   */
  public final OutlineReferFragment fragment;
  /**
   * The row at this position gets the theme-coloured highlight. It starts as NO_POSITION (-1), so
   * no row is highlighted.
   */
  public int selectedPosition = RecyclerView.NO_POSITION;

  public OutlineChapterAdapter(OutlineReferFragment f) {
    fragment = f;
  }

  /**
   * Static helper that takes its adapter explicitly. When isGuide is false it also starts an API
   * task labelled as an outline click.
   */
  public static void openChapter(OutlineChapterAdapter owner, int pos, boolean isGuide) {

    if (!isGuide) {
      new ApiTaskThread(MemoirApiClient.getInstance(), 2, "点击大纲").start();
    }

    OutlineReferFragment fragment = owner.fragment;

    // The user id is stored as text on the home fragment, and a non-numeric value throws
    // NumberFormatException here.
    long userId = Long.parseLong(fragment.chapterHelper.owner.fragment.userIdText);
    Outline data = (Outline) fragment.visibleChapters.get(pos);
    long localId = -1;

    // 根章节
    if (data.bookId == 0) {
      // A root needs no ancestors, so it is created or found directly under parent 0.
      long id = owner.ensureChapter(userId, 0, data);
      if (id >= 0) {
        // 保存子章节
        owner.saveSubtree(userId, data.localId, id);
        localId = id;
      }
    } else {

      // 包含父章节路径
      ArrayList<Outline> chapterPath = new ArrayList<>();
      chapterPath.add(data);
      // chapterPath ends up ordered from the clicked node up to its root, for example [C, B, A]
      // when A is the root.
      owner.addAncestors(data.bookId, chapterPath);

      long parentId = 0;

      // 根据路径依次保存章节
      for (int i = chapterPath.size() - 1; i >= 0; i--) {
        parentId = owner.ensureChapter(userId, parentId, chapterPath.get(i));
      }

      if (parentId >= 0) {
        // 保存子章节
        owner.saveSubtree(userId, data.localId, parentId);
        localId = parentId;
      }
    }

    // 打开对应章节
    if (localId > 0 && fragment.getActivity() != null) {
      if (fragment.chapterHelper != null) {
        HomeFragment home = fragment.chapterHelper.owner.fragment;
        home.viewPager.setCurrentItem(1);
        // Message 3 carries the copied chapter's id and the guide flag to the home fragment's
        // handler after the pager moves to page 1.
        Message message = home.handler.obtainMessage();
        message.what = 3;
        message.obj = localId;
        Bundle bundle = new Bundle();
        bundle.putBoolean("BUNDLE_BOL_GUIDE", isGuide);
        message.setData(bundle);
        home.handler.sendMessage(message);
      }
    }

    // The sync service start and the edit broadcast happen even when the copy failed.
    Intent intent = new Intent(fragment.getContext(), SyncService.class);
    intent.putExtra("type", 1);
    intent.putExtra("userId", userId);
    AppUtils.startServiceSafely(fragment.getContext(), intent);
    SystemUtils.sendAppBroadcast(new Intent(OutlineFragment.ACTION_OUTLINE_EDIT));
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // 直接inflate布局
    View view = StringUtils.inflate(parent, R.layout.recycler_outline_refer_chapter_item, parent, false);
    ChapterViewHolder holder = new ChapterViewHolder(view);

    // 添加按钮图标
    StateListDrawable addDrawable = ViewUtils.createIconDrawable(0xFF000000, 0x00FFFFFF,
        R.mipmap.home_add, R.mipmap.home_add, android.R.attr.state_pressed);
    holder.addIcon.setImageDrawable(addDrawable);

    return holder;
  }

  @Override
  public int getItemCount() {
    return fragment.visibleChapters.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
    final ChapterViewHolder holder = (ChapterViewHolder) viewHolder;

    OutlineReferFragment fragment = this.fragment;
    Outline data = (Outline) fragment.visibleChapters.get(pos);

    // 前后相邻节点
    Outline prevNode = null, nextNode = null;

    // 设置标题文本
    String title;
    if (data.bookId == 0) {
      // 根章节显示"第x章"
      title = "第" + AppUtils.toChineseNumber((int) data.position) + "章 " + data.title;
    } else {
      // 子章节显示路径
      StringBuilder sb = new StringBuilder();
      // Child rows prefix the title with the path that buildChapterPath appends.
      fragment.buildChapterPath(data, sb);
      title = sb.toString() + " " + data.title;
    }
    holder.titleView.setText(title);

    ViewUtils.setTextSpacing(holder.titleView, 3.0F);

    // 检查章节是否已添加到用户章节中
    Outline chapter;
    WritingDao writingDao = new WritingDao(fragment.getContext());
    writingDao.openDatabase();
    try {
      // A lookup error is logged and handled as not copied, which leaves the title grey.
      chapter = writingDao.findChapterByRelatedId(
          data.localId, Long.parseLong(fragment.chapterHelper.owner.fragment.userIdText));
    } catch (Exception e) {
      e.printStackTrace();
      chapter = null;
    }
    writingDao.close();
    holder.titleView.setTextColor(chapter != null ? 0xFF333333 : 0xFF888888);

    // 根据下一项调整列表项底部间距
    View rootView = holder.itemView;
    ViewGroup.MarginLayoutParams c = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
    boolean isLastInGroup;
    boolean isGroupEnd;

    if (pos < fragment.visibleChapters.size() - 1) {
      nextNode = (Outline) fragment.visibleChapters.get(pos + 1);
    }
    if (pos > 0) {
      prevNode = (Outline) fragment.visibleChapters.get(pos - 1);
    }

    // 判断是否是分组中的最后一个（后面是根章节或列表末尾）
    if (nextNode != null) {
      isLastInGroup = getDepth(nextNode) == 0;
      isGroupEnd = isLastInGroup;
    } else {
      isLastInGroup = false;
      isGroupEnd = true;
    }

    if (nextNode == null) c.bottomMargin = ViewUtils.dpToPx(15);
    else if (isLastInGroup) c.bottomMargin = ViewUtils.dpToPx(8);
    else c.bottomMargin = 0;
    rootView.setLayoutParams(c);

    // 根据深度设置缩进（根章节无缩进，子章节每级增加20dp）
    int indentWidth = ViewUtils.dpToPx(20);
    int depth = this.getDepth(data);
    int totalPadding = depth * indentWidth;
    // 左右内边距16dp
    int padding = ViewUtils.dpToPx(16);
    rootView.setPadding(padding + totalPadding, 0, padding, (isGroupEnd && data.bookId != 0) ? padding : 0);

    // 不同深度的背景色和圆角
    // 选中状态判断
    boolean isSelected = (pos == selectedPosition);

    // 圆角样式判断
    boolean isRootChapter = (data.bookId == 0); // 根章节
    // The content background rounds its top when the previous row has a different parent and its
    // bottom when the next row does. The outer background rounds its top only on roots and its
    // bottom only at a group end.
    boolean isPrevDifferentParent = (prevNode == null || prevNode.bookId != data.bookId);
    boolean isNextDifferentParent = (nextNode == null || nextNode.bookId != data.bookId);

    // 边框
    int strokeWidth = ViewUtils.dpToPx(1);

    float cornerRadius = ViewUtils.dpToPx(8);
    float cornerLeftTop = isRootChapter ? cornerRadius : 0f;
    float cornerRightTop = isRootChapter ? cornerRadius : 0f;
    float cornerRightBottom = isGroupEnd ? cornerRadius : 0f;
    float cornerLeftBottom = isGroupEnd ? cornerRadius : 0f;

    // rootView的圆角
    float[] normalRadius = {
        cornerLeftTop, cornerLeftTop,
        cornerRightTop, cornerRightTop,
        cornerRightBottom, cornerRightBottom,
        cornerLeftBottom, cornerLeftBottom
    };

    // contentLayout的圆角
    float stateLeftTop = isPrevDifferentParent ? cornerRadius : 0f;
    float stateRightTop = isPrevDifferentParent ? cornerRadius : 0f;
    float stateRightBottom = isNextDifferentParent ? cornerRadius : 0f;
    float stateLeftBottom = isNextDifferentParent ? cornerRadius : 0f;
    float[] stateRadius = {
        stateLeftTop, stateLeftTop,
        stateRightTop, stateRightTop,
        stateRightBottom, stateRightBottom,
        stateLeftBottom, stateLeftBottom
    };

    // 使用主题色作为选中颜色
    int themeColor = ColorUtils.getThemeColor();
    // Keeps the theme's RGB and replaces its alpha: 0xFF3366CC becomes 0x253366CC for the fill and
    // 0x403366CC for the border.
    int selectedBgColor = (themeColor & 0x00FFFFFF) | 0x25000000; // 主题色，alpha 0x25
    int selectedStrokeColor = (themeColor & 0x00FFFFFF) | 0x40000000; // 主题色，alpha 0x40

    // 根据深度设置灰色（深度越大颜色越深）
    int bgColor, strokeColor;
    if (isSelected) {
      // 选中效果（使用主题色）
      bgColor = selectedBgColor;
      strokeColor = selectedStrokeColor;
    } else {
      // 根据深度设置灰色梯度
      int colorValue;
      // Depth is capped at 6, and depth 5 or more falls to default. Grey goes from 255 at a root
      // down to 141. The 135 to 255 clamp does not change any of these values.
      switch (Math.min(depth, 6)) { // 最多6层
        case 0: colorValue = 255; break; // 根：白色255
        case 1: colorValue = 255 - 18; break; // 1级：237（-18）
        case 2: colorValue = 255 - 42; break; // 2级：213（-42）
        case 3: colorValue = 255 - 66; break; // 3级：189（-66）
        case 4: colorValue = 255 - 90; break; // 4级：165（-90）
        default: colorValue = 255 - 114;break; // 5级及以上：141（-114）
      }
      // 限制最小值135
      colorValue = Math.max(135, Math.min(255, colorValue));

      // 背景灰色
      bgColor = 0xFF000000 | (colorValue << 16) | (colorValue << 8) | colorValue;

      // 边框颜色比背景深
      int strokeColorValue = Math.max(120, colorValue - 20);
      strokeColor = 0xFF000000 | (strokeColorValue << 16) | (strokeColorValue << 8) | strokeColorValue;

      int textColorValue = Math.max(100, colorValue - 35);
    }

    int[] statePressed = {android.R.attr.state_pressed, android.R.attr.state_selected};

    // contentLayout背景
    StateListDrawable contentBg =
        ViewUtils.createStateDrawable(0x00FFFFFF, 0x00FFFFFF, 0,
            bgColor, strokeColor,
            stateRadius, statePressed);
    holder.contentLayout.setBackground(contentBg);

    // rootView使用白色背景和边框圆角
    StateListDrawable itemBg = ViewUtils.createStateDrawable(0xFFFFFFFF, 0xFFFFFFFF,
        strokeWidth, 0xFFFFFFFF, 0xFFFFFFFF,
        normalRadius, statePressed);
    rootView.setBackground(itemBg);

    // Expanded nodes (visible false) turn the arrow 180 degrees. Article nodes have no children to
    // show, so their arrow is hidden.
    if(!data.visible) {
      holder.expandIcon.setRotation(180);
    } else {
      holder.expandIcon.setRotation(0);
    }
    if(data instanceof ArticleNode) {
      holder.expandIcon.setVisibility(View.GONE);
    } else {
      holder.expandIcon.setVisibility(View.VISIBLE);
    }
    // 点击整个条目
    rootView.setOnClickListener(new ItemClickListener(this));

    // 点击添加按钮
    holder.addIcon.setOnClickListener(new ChapterAddClickListener(this));
  }

  /**
   * 点击节点时展开或折叠其内容，并相应地更新视图
   */
  public final void toggleChildren(int clickedPos, boolean isClick) {
    // Expands a collapsed node or collapses an expanded one. isClick controls only whether the
    // analytics event is logged.
    if (clickedPos < 0) return;
    OutlineReferFragment fragment = this.fragment;
    // 根据位置获取点击的节点
    Outline clickedNode = (Outline) fragment.visibleChapters.get(clickedPos);

    // 文章节点无需操作（不能折叠）
    if (clickedNode instanceof ArticleNode) return;

    // 如果节点已折叠
    if (clickedNode.visible) {
      // 执行展开操作
      if (isClick) ViewUtils.trackEvent(8, "CLICK");
      long nodeId = clickedNode.localId;
      ArrayList<Outline> childList = new ArrayList<>();

      // 收集所有子节点
      for (Outline n : (ArrayList<Outline>) fragment.allChapters) {
        if (n.bookId == nodeId) {
          childList.add(n);
        }
      }

      // 如果有子节点，添加到可见列表
      if (!childList.isEmpty()) {
        int insertPos = clickedPos + 1;
        fragment.visibleChapters.addAll(insertPos, childList);
        notifyItemRangeInserted(insertPos, childList.size());
      }

      // 标记节点为展开状态并更新视图
      clickedNode.visible = false;
      notifyItemChanged(clickedPos);
      // The row after the inserted block is rebound because its previous neighbour changed, which
      // affects its corners. Clicking position 2 with 3 children inserts rows 3 to 5 and rebinds
      // rows 2 and 6.
      notifyItemChanged(clickedPos + childList.size() + 1);
    } else {
      // 执行折叠操作
      if (isClick) ViewUtils.trackEvent(9, "CLICK");
      ArrayList<Outline> childList = new ArrayList<>();
      int currentPos = clickedPos + 1;

      // 收集所有需要隐藏的子节点
      collectChildren(childList, clickedNode.localId, currentPos);

      if (childList.size() > 0) {
        // 获取第一个子节点位置并移除所有子节点
        int startRemove = fragment.visibleChapters.indexOf(childList.get(0));
        fragment.visibleChapters.removeAll(childList);
        notifyItemRangeRemoved(startRemove, childList.size());

        // 将所有隐藏的子节点标记为已折叠
        for (Outline n : childList) {
          n.visible = true;
        }
      }

      // 标记当前节点为已折叠并更新视图
      clickedNode.visible = true;
      notifyItemChanged(clickedPos);
      // currentPos now holds the row that moved up beside the clicked node, and its corners and
      // margins depend on that neighbour.
      notifyItemChanged(currentPos);
    }
  }

  /**
   * 获取节点深度
   * 深度从0开始递增，表示节点的层级。
   */
  public final int getDepth(Outline node) {
    // Follows bookId links up through allChapters with a linear search per level. For C under B
    // under root A it returns 2. A parent missing from allChapters still counts as one level and
    // ends the walk.
    int depth = 0;
    while (true) {
      long parentId = node.bookId;
      if (parentId == 0) return depth; // 如果没有父节点，返回当前深度
      depth++;
      OutlineReferFragment fragment = this.fragment;
      // 查找父节点并更新当前节点为父节点
      Outline parent = null;
      for (Outline n : (ArrayList<Outline>) fragment.allChapters) {
        if (n.localId == parentId) {
          parent = n;
          break;
        }
      }
      node = parent;
      // 如果找不到父节点，退出循环
      if (node == null) return depth;
    }
  }

  /**
   * 递归收集子节点
   */
  public final void collectChildren(ArrayList<Outline> childList, long nodeId, int startPos) {
    // Relies on every expanded subtree sitting contiguously right after its parent in
    // visibleChapters. The scan stops at the first row that is not a direct child of nodeId.
    while (startPos < this.fragment.visibleChapters.size()) {
      Outline childNode = (Outline) this.fragment.visibleChapters.get(startPos);

      // 如果子节点的父节点ID不等于当前节点ID，则退出
      if (childNode.bookId != nodeId) break;

      // 将子节点添加到集合中
      childList.add(childNode);

      // 如果子节点已经展开，进一步收集其子节点
      if (!childNode.visible) {
        // For an expanded child, its visible subtree is gathered first. startPos then jumps to the
        // last collected row, so the scan continues with the child's next sibling.
        collectChildren(childList, childNode.localId, startPos + 1);

        // 更新起始位置为最后添加的子节点位置
        startPos = fragment.visibleChapters.indexOf(childList.get(childList.size() - 1));
      }

      // 增加位置以继续处理下一个子节点
      startPos++;
    }
  }

  /**
   * 递归收集祖先节点
   */
  public final void addAncestors(long bookId, ArrayList<Outline> acc) {
    // Appends the node whose localId is bookId and then recurses to its parent. The list is filled
    // from the nearest parent up to the root, and the scan stops at a node with no match.
    for (Outline item : (ArrayList<Outline>) fragment.allChapters) {
      if (item.localId == bookId) {
        acc.add(item);

        if (item.bookId != 0) {
          addAncestors(item.bookId, acc); // 递归向上查找父节点
        }
        break;
      }
    }
  }

  /**
   * 如果对应的用户章节不存在，则创建该章节。
   */
  public final long ensureChapter(long userId, long parentId, Outline chapterInfo) {
    // Returns the user's chapter id linked to chapterInfo through relatedId, creating it under
    // parentId if needed. Because existing copies are reused, repeated opens do not duplicate
    // chapters. Callers treat a negative result as failure.
    OutlineReferFragment fragment = this.fragment;

    WritingDao writingDao = new WritingDao(fragment.getContext());
    writingDao.openDatabase();
    long chapterId;
    Outline chapter;

    if ((chapter = writingDao.findChapterByRelatedId(chapterInfo.localId, userId)) == null) {
      // 插入新章节
      long pos = writingDao.maxChapterOrder(parentId, userId);

      ContentValues values = new ContentValues();
      values.put("userId", userId);
      values.put("name", chapterInfo.title);
      // A new chapter goes after the parent's current highest order number.
      values.put("orderNum", pos + 1);
      values.put("relatedId", chapterInfo.localId);
      values.put("parentId", parentId);
      long now = System.currentTimeMillis();
      values.put("createTime", now);
      values.put("updateTime", now);
      values.put("pushed", 0);
      values.put("deleted", 0);
      // Article nodes are stored with isArticle 1 and plain chapters with 0.
      values.put("isArticle", (chapterInfo instanceof ArticleNode) ? 1 : 0);
      values.put("isPublic", 1);
      chapterId = writingDao.insertChapter(values);

      // 刷新对应条目
      int pos2 = fragment.visibleChapters.indexOf(chapterInfo);
      if (pos2 >= 0) {
        notifyItemChanged(pos2);
      }
    } else {
      chapterId = chapter.localId;
    }

    writingDao.close();
    return chapterId;
  }

  /**
   * 递归保存子章节
   */
  public final void saveSubtree(long userId, long outlineId, long parentId) {
    // Copies each direct child of outlineId in the reference outline under the user's chapter
    // parentId. It recurses into chapters but not articles, which have no children.
    for (Outline item : (ArrayList<Outline>) fragment.allChapters) {
      if (item.bookId == outlineId) {
        // 查找或插入章节
        long chapterId = ensureChapter(userId, parentId, item);

        if (!(item instanceof ArticleNode) && chapterId >= 0) {
          saveSubtree(userId, item.localId, chapterId);
        }
      }
    }
  }
}
