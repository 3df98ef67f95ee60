/*
 * Renders an article preview as a RecyclerView list built from mixed objects: TextHolder titles,
 * MediaItem rows (text, image, video, audio), Feedback comments and a Dimension statistics row.
 * getItemViewType turns each object's class, and for MediaItem its type, into one of seven
 * view-type ids. onCreateViewHolder inflates the matching layout and sets text sizes and
 * backgrounds once per holder. onBindViewHolder fills a holder only when both the holder class and
 * the item class match a branch. Image, video and audio binds start loaders that receive the
 * adapter and the holder's views.
 */
package app.ui.misc;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.common.ScaledTitleSpan;
import app.common.DateFormats;
import app.model.Feedback;
import app.model.MediaItem;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so holders arrive typed as RecyclerView.ViewHolder and
 * every bind branch casts them after an instanceof check.
 */
public final class ArticlePreviewAdapter extends RecyclerView.Adapter {

    /**
     * These seven ids are what getItemViewType returns and what onCreateViewHolder switches on;
     * they only need to be distinct from each other.
     */
    private static final int ITEM_VIEW_TYPE_TITLE = 0;
    private static final int ITEM_VIEW_TYPE_TEXT = 1;
    private static final int ITEM_VIEW_TYPE_IMAGE = 2;
    private static final int ITEM_VIEW_TYPE_VIDEO = 3;
    private static final int ITEM_VIEW_TYPE_AUDIO = 4;
    private static final int ITEM_VIEW_TYPE_COMMENT = 5;
    private static final int ITEM_VIEW_TYPE_STATISTICS = 6;

    public final Context context;
    /**
     * Holds TextHolder, MediaItem, Feedback and Dimension objects in display order. The
     * constructor stores the caller's list reference, so later edits to that list appear once the
     * adapter is notified.
     */
    public final List items;
    /**
     * Stays null unless the context passed in is an ArticlePreviewActivity.
     */
    public ArticlePreviewActivity activity;
    public final RecyclerView recyclerView;
    public final long articleId;
    public final long selectedId;
    public final boolean readOnly;

    public ArticlePreviewAdapter(Context context, ArrayList items, RecyclerView recyclerView, long articleId, long selectedId, boolean readOnly) {
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;
        this.articleId = articleId;
        this.selectedId = selectedId;
        this.readOnly = readOnly;
        if (context instanceof ArticlePreviewActivity) {
            this.activity = (ArticlePreviewActivity) context;
        }
    }

    /** Whether the adapter's article is the one to be selected (or the adapter is in read-only mode). */
    public static boolean isSelectedArticle(ArticlePreviewAdapter adapter) {
        // && binds tighter than ||, so readOnly alone makes this true; otherwise both ids must be
        // positive and equal. Example: articleId 12 and selectedId 12 give true, while 0 and 0
        // give false unless readOnly.
        return adapter.articleId > 0 && adapter.selectedId > 0 && adapter.articleId == adapter.selectedId || adapter.readOnly;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context rather than the parent's.
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case ITEM_VIEW_TYPE_TITLE: {
                // attachToRoot is false because RecyclerView attaches the holder's view itself.
                View view = inflater.inflate(R.layout.recycler_articlepreview_title, parent, false);
                ArticleViewHolder holder = new ArticleViewHolder(view);
                // Title text is scaled by 3f, the same factor used for text bodies and
                // descriptions. Audio time labels use 2.7f and statistics counts use 2.8f.
                ViewUtils.scaleTextSize(holder.title, 3f);
                return holder;
            }
            case ITEM_VIEW_TYPE_IMAGE: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_image, parent, false);
                ImageGridViewHolder holder = new ImageGridViewHolder(this, view);
                ViewUtils.scaleTextSize(holder.descriptionView, 3f);
                float r = ViewUtils.dp(10);
                // Eight identical values give every corner the same 10dp radius.
                holder.containerView.setRadii(new float[]{r, r, r, r, r, r, r, r});
                return holder;
            }
            case ITEM_VIEW_TYPE_AUDIO: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_audio, parent, false);
                AudioViewHolder holder = new AudioViewHolder(this, view);
                //播放按钮
                ImageView imageView = holder.playButton;

                float radius = ViewUtils.dp(5);
                // The audio row sits on a light grey background rounded by 5dp.
                GradientDrawable gradientDrawable = ViewUtils.createRoundedDrawable(radius, 0xFFF2F2F2);
                holder.audioContainer.setBackground(gradientDrawable);

                // The play button's drawable is built from the play and pause icons for
                // android.R.attr.state_selected.
                StateListDrawable rankProgressDrawable = ViewUtils.createPlayPauseDrawable(Color.WHITE, Color.WHITE, R.mipmap.play, R.mipmap.pause, android.R.attr.state_selected);
                imageView.setImageDrawable(rankProgressDrawable);
                // Behind the icon is a solid fill in the current theme colour.
                imageView.setBackground(ViewUtils.createSolidDrawable(ColorUtils.getThemeColor()));

                ViewUtils.scaleTextSize(holder.currentTime, 2.7f);
                ViewUtils.scaleTextSize(holder.totalTime, 2.7f);
                ViewUtils.scaleTextSize(holder.transcript, 3f);
                return holder;
            }
            case ITEM_VIEW_TYPE_VIDEO: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_video, parent, false);
                VideoViewHolder holder = new VideoViewHolder(this, view);
                ViewUtils.scaleTextSize(holder.description, 3f);
                float r = ViewUtils.dp(10);
                holder.videoContainer.setRadii(new float[]{r, r, r, r, r, r, r, r});
                return holder;
            }
            case ITEM_VIEW_TYPE_COMMENT: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_comment, parent, false);
                CommentViewHolder holder = new CommentViewHolder(view);
                return holder;
            }
            case ITEM_VIEW_TYPE_STATISTICS: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_statistics, parent, false);
                CommentViewHolder2 holder = new CommentViewHolder2(this, view);
                ViewUtils.scaleTextSize(holder.commentCount, 2.8f);
                ViewUtils.scaleTextSize(holder.likeCount, 2.8f);
                return holder;
            }
            case ITEM_VIEW_TYPE_TEXT: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_text, parent, false);
                ContentViewHolder holder = new ContentViewHolder(view);
                ViewUtils.scaleTextSize(holder.content, 3f);
                return holder;
            }
            // getItemViewType only returns the seven ids above, so this branch handles any other
            // id by inflating the text layout without scaling its text.
            default: {
                View view = inflater.inflate(R.layout.recycler_articlepreview_text, parent, false);
                return new ContentViewHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder and item are checked together. A pair that matches no branch leaves the holder
        // exactly as it was.
        Object object = items.get(position);
        if (holder instanceof ArticleViewHolder && object instanceof TextHolder) {
            ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
            TextHolder textHolder = (TextHolder) object;
            viewHolder.title.setText(textHolder.text);
            // The title layout's progress bar is always hidden on bind.
            viewHolder.progressBar.setVisibility(View.GONE);
        } else if (holder instanceof ContentViewHolder && object instanceof MediaItem) {
            ContentViewHolder viewHolder = (ContentViewHolder) holder;
            MediaItem text = (MediaItem) object;
            // Empty text hides the content view with GONE, so a text row with no text takes no
            // space.
            if (!TextUtils.isEmpty(text.getTextOrEmpty())) {
                if (text.isShowAI) {
                    // The prefix "AI " is three characters long, so the spans over 0..3 cover
                    // exactly the prefix and its space. Example: text "hi" becomes "AI hi".
                    String str2 = StringUtils.concat("AI ", text.getTextOrEmpty());
                    SpannableStringBuilder builder = new SpannableStringBuilder(str2);
                    int aiColor = ColorUtils.getThemeColor();
                    // 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE. Colour, bold and scale apply only to
                    // the prefix, not to the article text after it.
                    builder.setSpan(new ForegroundColorSpan(aiColor), 0, 3, 34);
                    builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, 34);
                    builder.setSpan(new ScaledTitleSpan(0.37f), 0, 3, 34);
                    viewHolder.content.setText(builder);
                } else
                    viewHolder.content.setText(text.getTextOrEmpty());
                viewHolder.content.setVisibility(View.VISIBLE);
            } else {
                viewHolder.content.setVisibility(View.GONE);
            }
        } else if (holder instanceof ImageGridViewHolder && object instanceof MediaItem) {
            ImageGridViewHolder viewHolder = (ImageGridViewHolder) holder;
            MediaItem item = (MediaItem) object;
            // A new loader is created and started on every bind and is not awaited. It gets the
            // fail, image, container and progress views plus the adapter.
            new ThumbnailLoader(viewHolder.failView, viewHolder.imageView, viewHolder.containerView, item, viewHolder.adapter, viewHolder.progressView).start();
            if (!TextUtils.isEmpty(item.getTextOrEmpty())) {
                viewHolder.descriptionView.setText(item.getTextOrEmpty());
                viewHolder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.descriptionView.setVisibility(View.GONE);
            }
        } else if (holder instanceof VideoViewHolder && object instanceof MediaItem) {
            VideoViewHolder viewHolder = (VideoViewHolder) holder;
            MediaItem item = (MediaItem) object;
            new ThumbnailLoaderThread(viewHolder.loadFailView, viewHolder.thumbnail, viewHolder.videoContainer, item, viewHolder.adapter, viewHolder.progress).start();
            if (!TextUtils.isEmpty(item.getTextOrEmpty())) {
                viewHolder.description.setText(item.getTextOrEmpty());
                viewHolder.description.setVisibility(View.VISIBLE);
            } else {
                viewHolder.description.setVisibility(View.GONE);
            }
            // A fresh handler with action 0 and this item replaces any listener left from an
            // earlier bind of the same holder.
            ViewClickHandler clickHandler = new ViewClickHandler(viewHolder, 0, item);
            viewHolder.videoContainer.setOnClickListener(clickHandler);
        } else if (holder instanceof AudioViewHolder && object instanceof MediaItem) {
            AudioViewHolder viewHolder = (AudioViewHolder) holder;
            MediaItem item = (MediaItem) object;
            // The audio loader is given the total-time label and circle progress view to fill for
            // this item.
            new AudioRowHolder(viewHolder.adapter, viewHolder.audioContainer, viewHolder.totalTime,
                    viewHolder.circleProgress, item).start();
            viewHolder.playButton.setOnClickListener(new AudioPlayClickListener(viewHolder));
            viewHolder.seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(viewHolder));

            // Holders are reused, so full alpha, an enabled seek bar and a visible container are
            // set again on every bind.
            viewHolder.playButton.setAlpha(1.0f);
            viewHolder.seekBar.setEnabled(true);
            viewHolder.audioContainer.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(item.getTextOrEmpty())) {
                viewHolder.transcript.setText(item.getTextOrEmpty());
                viewHolder.transcript.setVisibility(View.VISIBLE);
            } else {
                viewHolder.transcript.setVisibility(View.GONE);
            }
        } else if (holder instanceof CommentViewHolder && object instanceof Feedback) {
            CommentViewHolder commentViewHolder = (CommentViewHolder) holder;
            Feedback feedback = (Feedback) object;
            String phoneNumber = feedback.phoneNumber;
            // With no phone number, a label made from the fixed prefix plus the userId is shown.
            // Example: userId 42 gives "用户42".
            if (TextUtils.isEmpty(phoneNumber)){
                phoneNumber = "用户" + feedback.userId;
            }
            commentViewHolder.userNameView.setText(phoneNumber);
            commentViewHolder.contentView.setText(feedback.content);
            // A new formatter is made on each bind. createdAt is read as epoch milliseconds and
            // shown as year.month.day separated by dots.
            DateFormat dateFormat = DateFormats.newLocalDateFormat("yyyy.MM.dd");
            String time = dateFormat.format(new Date(feedback.createdAt));
            commentViewHolder.timeView.setText(time);

            GradientDrawable gradientDrawable = ViewUtils.createSolidDrawable(Color.parseColor("#CCCCCC"));
            commentViewHolder.avatarView.setBackground(gradientDrawable);

            GradientDrawable gradientDrawable2 = ViewUtils.createRoundedDrawable(ViewUtils.dp(8), Color.WHITE);
            commentViewHolder.commentContainer.setBackground(gradientDrawable2);
        } else if (holder instanceof CommentViewHolder2 && object instanceof Dimension){
            Dimension dimension = (Dimension) object;
            CommentViewHolder2 viewHolder2 = (CommentViewHolder2) holder;
            // Dimension is reused here: height carries the comment count and width the like count.
            // A value of zero or less hides that label.
            if (dimension.height > 0){
                viewHolder2.commentCount.setVisibility(View.VISIBLE);
                viewHolder2.commentCount.setText("评论 " + dimension.height);
            } else {
                // INVISIBLE rather than GONE keeps the label's space, so the like count does not
                // shift when there are no comments.
                viewHolder2.commentCount.setVisibility(View.INVISIBLE);
            }

            if (dimension.width > 0){
                viewHolder2.likeCount.setVisibility(View.VISIBLE);
                viewHolder2.likeCount.setText("赞 " + dimension.width);
                // The like click listener is only attached when the like count is positive.
                viewHolder2.likeCount.setOnClickListener(new ActionClickListener(0, viewHolder2));
            } else {
                viewHolder2.likeCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        Object o1 = items.get(position);
        if (o1 instanceof TextHolder) {
            return ITEM_VIEW_TYPE_TITLE;
        } else if (o1 instanceof MediaItem) {
            MediaItem item = (MediaItem) o1;
            // VIDEO, AUDIO and IMG get their own rows. Any other media type is shown as a text
            // row.
            switch (item.type) {
                case VIDEO: {
                    return ITEM_VIEW_TYPE_VIDEO;
                }
                case AUDIO: {
                    return ITEM_VIEW_TYPE_AUDIO;
                }
                case IMG: {
                    return ITEM_VIEW_TYPE_IMAGE;
                }
                default: {
                    return ITEM_VIEW_TYPE_TEXT;
                }
            }
        } else if (o1 instanceof Feedback){
            return ITEM_VIEW_TYPE_COMMENT;
        } else if (o1 instanceof Dimension){
            return ITEM_VIEW_TYPE_STATISTICS;
        }
        // Unrecognised objects get the text type. onBindViewHolder then binds nothing for them,
        // because the text branch requires a MediaItem.
        return ITEM_VIEW_TYPE_TEXT;
    }
}
