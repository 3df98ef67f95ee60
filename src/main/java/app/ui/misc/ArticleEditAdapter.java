/*
 * Binds the article edit list: one row per entry in the activity's items list, then one footer
 * spacer row whose height is itemHeight. onCreateViewHolder applies the rounded backgrounds, text
 * scaling and pressed-state icons once per row view, so onBindViewHolder only sets content and
 * visibility. Binding picks a layout by the ordinal of the item's type. Case 0 shows the audio
 * block with text and a retry button, and case 1 shows text with an optional colored "AI " prefix.
 * Case 2 shows a preview fed by an upload task and case 3 a preview fed by an image loader. An
 * item with a null type shows an empty text row.
 */
package app.ui.misc;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.common.ScaledTitleSpan;
import app.model.MediaItem;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleEditActivity;

public final class ArticleEditAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder> {

    /**
     * The activity supplies the state read during binding: items, userId, playingIndex and
     * isPlaying.
     */
    public final ArticleEditActivity activity;
    /**
     * Footer spacer height in pixels; at 0 the spacer is collapsed until a caller sets this and
     * rebinds the footer.
     */
    public int itemHeight = 0;

    public ArticleEditAdapter(ArticleEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int getItemCount() {
        // The extra row is the footer, so an empty items list still gives a count of 1 and shows
        // only the spacer.
        return activity.items.size() + 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // The footer sits at items.size(), one past the last item. ArticleDragCallback checks view
        // type 1 to keep it from being dragged or dropped onto.
        if (position == activity.items.size()) {
            return 1;
        }
        return 0;
    }

    public final int getLastIndex() {
        // Index of the last real item, not counting the footer; it is -1 when items is empty.
        return activity.items.size() - 1;
    }

    @Override
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ArticleEditActivity activity = this.activity;

        if (viewType == 1) {
            // The footer row uses its own layout and an EmptyHolder; its height is set at bind
            // time.
            View itemView = activity.getLayoutInflater().inflate(R.layout.recycler_articleedit_footer_spacer, parent, false);
            return new EmptyHolder(itemView);
        }

        // Every non-footer type shares one row layout, and the bind step hides or shows its parts
        // per item type.
        View itemView = activity.getLayoutInflater().inflate(R.layout.recycler_articleedit_item, parent, false);
        ArticleItemHolder holder = new ArticleItemHolder(this, itemView);

        ImageView addTopButton = holder.addTopButton;
        ImageView addBottomButton = holder.addBottomButton;
        ImageView deleteButton = holder.deleteButton;
        TextView itemNumber = holder.itemNumber;
        // 背景色为白色，四个角为 10dp 的圆角
        float radius = ViewUtils.dp(10);
        // Styling is done here, once per created view, so recycled holders keep it and binds only
        // touch content.
        holder.background.setBackground(
                ViewUtils.createRoundedBackground(0xFFFFFFFF, new float[]{radius}));
        // 序号数字背景。
        ColorUtils.getThemeColor();
        float topRadius = ViewUtils.dp(10);
        float bottomRadius = 0f;
        itemNumber.setBackground(ViewUtils.createRoundedBackground(0x11000000, new float[]{topRadius, topRadius, bottomRadius, bottomRadius, topRadius, topRadius, bottomRadius, bottomRadius}));
        // 序号的数字字体较小
        ViewUtils.setTextScale(itemNumber, 2.7f);
        // 设置圆角
        holder.mediaView.setRadii(new float[]{topRadius, topRadius, topRadius, topRadius,
                topRadius, topRadius, topRadius, topRadius});
        // 设置播放按钮的选择器效果
        holder.videoPlayOverlay.setImageDrawable(ViewUtils.createStateDrawable(0xFFFFFFFF, 0xFFFFFF, R.mipmap.play, R.mipmap.play, android.R.attr.state_pressed));
        // 设置刷新按钮的选择器效果
        holder.refreshButton.setImageDrawable(ViewUtils.createStateDrawable(0xFF000000, 0xFFFFFF, R.mipmap.widget_sticker_spin, R.mipmap.widget_sticker_spin, android.R.attr.state_pressed));
        // 音频布局设置圆角背景
        holder.audioLayout.setBackground(ViewUtils.createRoundedBackground(0xFFDDDDDD, new float[]{ViewUtils.dp(5)}));
        // 内容文本字体较小
        ViewUtils.setTextScale(holder.contentText, 2.9f);
        // 音频时长字体较小
        ViewUtils.setTextScale(holder.audioTime, 2.7f);
        // 编辑按钮选择器效果。
        holder.audioEdit.setImageDrawable(ViewUtils.createStateDrawable(0xFFFFFFFF, 0xFFFFFF, R.mipmap.articleedit_edit, R.mipmap.articleedit_edit, android.R.attr.state_pressed));
        // 设置删除按钮的选择器效果。
        deleteButton.setBackground(ViewUtils.createPressedBackground(0xFFFFFFFF, 0xFFFFFF, android.R.attr.state_pressed));
        // The delete and both add buttons get the same pressed background and the same grey tint;
        // only the icon differs.
        deleteButton.setImageDrawable(ViewUtils.createTintedIcon(R.drawable.ic_delete, 0xFF666666));
        // 设置在底部添加按钮的选择器效果。
        addBottomButton.setBackground(ViewUtils.createPressedBackground(0xFFFFFFFF, 0xFFFFFF, android.R.attr.state_pressed));
        addBottomButton.setImageDrawable(ViewUtils.createTintedIcon(R.drawable.outline_add, 0xFF666666));
        // 设置在顶部添加按钮的选择器效果。
        addTopButton.setBackground(ViewUtils.createPressedBackground(0xFFFFFFFF, 0xFFFFFF, android.R.attr.state_pressed));
        addTopButton.setImageDrawable(ViewUtils.createTintedIcon(R.drawable.outline_add, 0xFF666666));
        return holder;
    }

    @Override
    public final void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof EmptyHolder) {
            EmptyHolder emptyHolder = (EmptyHolder) holder;
            // 设置底部占位的高度
            View itemView = emptyHolder.itemView;
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            // The spacer's existing LayoutParams are reused with a new height and reapplied, so a
            // changed itemHeight takes effect on the next bind of the footer.
            layoutParams.height = itemHeight;
            itemView.setLayoutParams(layoutParams);
        } else if (holder instanceof ArticleItemHolder) {
            ArticleItemHolder itemHolder = (ArticleItemHolder) holder;
            // 获取当前要显示的媒体项
            MediaItem item = activity.items.get(position);
            // 设置序号（从1开始）
            itemHolder.itemNumber.setText(String.valueOf(position + 1));
            // 如果是刚刚提交上传的内容，描黑显示。否则，浅显显示。
            if (itemHolder.background != null) {
                // Version 1 is drawn fully opaque and any other value at half opacity.
                // ArticleDragCallback sets version 0 on rows it renumbers.
                itemHolder.background.setAlpha(item.version == 1 ? 1.0f : 0.5f);
            }
            // 重置所有视图的可见性状态
            itemHolder.mediaView.setVisibility(View.GONE);
            itemHolder.audioLayout.setVisibility(View.GONE);
            itemHolder.textIcon.setVisibility(View.GONE);
            itemHolder.videoPlayOverlay.setVisibility(View.GONE);
            if (item.type == null) {
                itemHolder.textIcon.setVisibility(View.VISIBLE);
                itemHolder.contentText.setText("");
                // 隐藏重试按钮
                if (itemHolder.refreshButton != null) {
                    itemHolder.refreshButton.setVisibility(View.GONE);
                }
                // 隐藏进度
                if (itemHolder.progress != null) {
                    itemHolder.progress.setVisibility(View.GONE);
                }
            } else {
                // 显示第一个项目的顶部操作按钮，隐藏其他项目的顶部操作按钮
                itemHolder.addTopButton.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // 按媒体类型的序号处理不同的显示逻辑
                switch (item.type.ordinal()) {
                    case 0:
                        // 显示音频控制界面
                        itemHolder.audioLayout.setVisibility(View.VISIBLE);
                        // 设置显示文本和重试按钮
                        if (item.getTextOrEmpty() != null && !item.getTextOrEmpty().isEmpty()) {
                            itemHolder.contentText.setText(item.getTextOrEmpty());

                            // 显示重试按钮
                            if (itemHolder.refreshButton != null) {
                                itemHolder.refreshButton.setVisibility(View.VISIBLE);
                                // 设置重试按钮点击事件
                                itemHolder.refreshButton.setOnClickListener(new SttClickListener(itemHolder));
                            }
                        } else {
                            // With no text, the row shows a prompt string and hides the retry
                            // button.
                            itemHolder.contentText.setText(activity.getString(R.string.articleedit_click_to_stt));
                            // 隐藏重试按钮
                            if (itemHolder.refreshButton != null) {
                                itemHolder.refreshButton.setVisibility(View.GONE);
                            }
                        }
                        // 创建音频加载线程以异步加载并显示音频时长
                        new AudioLoadThread(activity, itemHolder.audioTime, item, activity.userId).start();
                        // 根据播放状态设置播放/暂停按钮
                        if (activity.playingIndex == position && activity.isPlaying) {
                            itemHolder.audioPlayPause.setImageResource(R.mipmap.pause);
                        } else {
                            itemHolder.audioPlayPause.setImageResource(R.mipmap.play);
                        }
                        // 隐藏进度
                        if (itemHolder.progress != null) {
                            itemHolder.progress.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // 显示文本内容
                        itemHolder.textIcon.setVisibility(View.VISIBLE);
                        if (item.getTextOrEmpty() != null && !item.getTextOrEmpty().isEmpty()) {
                            if (item.isShowAI) {
                                String aiPreffix = "AI ";
                                // The prefix is the string "AI " including its space, so the spans
                                // below cover aiPreffix.length() = 3 characters.
                                String content = StringUtils.concat(aiPreffix, item.getTextOrEmpty());
                                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                                int themeColor = ColorUtils.getThemeColor();
                                ssb.setSpan(new ForegroundColorSpan(themeColor), 0, aiPreffix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, aiPreffix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                final float SCALE_PROPORTION = 0.37f;
                                // The first three characters get three spans together: theme
                                // color, bold and ScaledTitleSpan(0.37f). For text "hello" the
                                // displayed content starts with the styled prefix.
                                ssb.setSpan(new ScaledTitleSpan(SCALE_PROPORTION), 0, aiPreffix.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                                itemHolder.contentText.setText(ssb);
                            } else {
                                itemHolder.contentText.setText(item.getTextOrEmpty());
                            }
                        } else {
                            itemHolder.contentText.setText("");
                        }
                        // 隐藏重试按钮
                        if (itemHolder.refreshButton != null) {
                            itemHolder.refreshButton.setVisibility(View.GONE);
                        }
                        // 隐藏进度
                        if (itemHolder.progress != null) {
                            itemHolder.progress.setVisibility(View.GONE);
                        }
                        break;
                    case 2:
                        // 显示媒体预览
                        itemHolder.mediaView.setVisibility(View.VISIBLE);
                        // 创建文件上传任务。
                        new ArticleUploadTask(activity, itemHolder.previewImage, itemHolder.videoPlayOverlay, item, itemHolder.progress).start();
                        // 设置显示文本（如果有）
                        if (item.getTextOrEmpty() != null && !item.getTextOrEmpty().isEmpty()) {
                            itemHolder.contentText.setText(item.getTextOrEmpty());
                        } else {
                            itemHolder.contentText.setText("");
                        }
                        // 隐藏重试按钮
                        if (itemHolder.refreshButton != null) {
                            itemHolder.refreshButton.setVisibility(View.GONE);
                        }
                        break;
                    case 3:
                        // 显示媒体预览（图片/视频）
                        itemHolder.mediaView.setVisibility(View.VISIBLE);
                        itemHolder.videoPlayOverlay.setVisibility(View.GONE);
                        // 创建图片加载线程以异步加载实际图片
                        new ImageLoadThread(activity, itemHolder.previewImage, item).start();
                        // 设置显示文本（如果有）
                        if (item.getTextOrEmpty() != null && !item.getTextOrEmpty().isEmpty()) {
                            itemHolder.contentText.setText(item.getTextOrEmpty());
                        } else {
                            itemHolder.contentText.setText("");
                        }
                        // 隐藏重试按钮
                        if (itemHolder.refreshButton != null) {
                            itemHolder.refreshButton.setVisibility(View.GONE);
                        }
                        // 隐藏进度
                        if (itemHolder.progress != null) {
                            itemHolder.progress.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }
}
