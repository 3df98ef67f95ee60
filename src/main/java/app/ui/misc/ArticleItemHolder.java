/*
 * Binds one row of the article edit list: the constructor looks up each child view of the row
 * layout once and keeps it in a final field for the adapter to fill. It then wires the interactive
 * views to listeners that are each given this holder, so every listener can reach the adapter
 * field and the row's list position. The content preview and the drag handle are wired here but
 * not kept as fields. Both add buttons share one listener instance. The audio edit and play
 * buttons get listeners only when the row layout contains them.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

public final class ArticleItemHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
{
	/**
	 * The adapter that created this holder; listeners reach it through the holder they are given.
	 */
	public final ArticleEditAdapter adapter;

	public final RelativeLayout background;

	public final TextView itemNumber;

	public final ImageView deleteButton;

	public final RLRoundCorner mediaView;

	public final ImageView videoPlayOverlay;
	public final ImageView previewImage;

	public final ImageView textIcon;
	public final TextView contentText;

	public final ImageView addBottomButton;

	public final ImageView addTopButton;

	public final ImageView refreshButton;

	public final RelativeLayout audioLayout;

	public final ImageView audioPlayPause;

	public final TextView audioTime;

	public final ImageView audioEdit;

	public final CircleProgress progress;

	public ArticleItemHolder(ArticleEditAdapter articleEditAdapter, View itemView)
	{
		super(itemView);
		adapter = articleEditAdapter;
		background = (RelativeLayout)itemView.findViewById(R.id.rl_bg);
		itemNumber = (TextView)itemView.findViewById(R.id.tv_item_number);
		deleteButton = (ImageView)itemView.findViewById(R.id.iv_delete);
		// Held only as a local View because nothing besides its click listener is needed from it.
		View contentPreview = (LinearLayout)itemView.findViewById(R.id.ll_content_preview);
		mediaView = (RLRoundCorner)itemView.findViewById(R.id.rl_media);
		previewImage = (ImageView)itemView.findViewById(R.id.iv_content_preview);
		textIcon = (ImageView)itemView.findViewById(R.id.iv_text_icon);
		videoPlayOverlay = (ImageView)itemView.findViewById(R.id.iv_video_play_overlay);
		contentText = (TextView)itemView.findViewById(R.id.tv_content_text);
		addBottomButton = (ImageView)itemView.findViewById(R.id.iv_add_rb);
		addTopButton = (ImageView)itemView.findViewById(R.id.iv_add_rt);
		View dragHandle = (ImageView)itemView.findViewById(R.id.iv_drag_handle);
		progress = (CircleProgress)itemView.findViewById(R.id.circle_progress);
		audioLayout = (RelativeLayout)itemView.findViewById(R.id.rl_audio);
		audioPlayPause = (ImageView)itemView.findViewById(R.id.iv_audio_play_pause);
		audioTime = (TextView)itemView.findViewById(R.id.tv_audio_time);
		audioEdit = (ImageView)itemView.findViewById(R.id.iv_audio_edit);
		refreshButton = (ImageView)itemView.findViewById(R.id.iv_refresh);

		dragHandle.setOnTouchListener(new DragStartTouchListener(this));

		deleteButton.setOnClickListener(new DeleteItemClickListener(this));
		contentPreview.setOnClickListener(new ArticleEditItemClickListener(this));
		contentText.setOnClickListener(new ArticleItemClickListener(this));

		// One listener instance serves both add buttons, so it cannot tell them apart by
		// construction; only the clicked view passed to onClick differs.
		View.OnClickListener addClickListener = new AudioUploadClickListener(this);
		addBottomButton.setOnClickListener(addClickListener);
		addTopButton.setOnClickListener(addClickListener);

		// findViewById returns null when the inflated layout lacks the id, so the audio controls
		// are wired only in layouts that contain them; the other lookups above are used without
		// such a check.
		if (audioEdit != null)
		{
			audioEdit.setOnClickListener(new ArticleClickListener(this));
		}
		if (audioPlayPause != null)
		{
			audioPlayPause.setOnClickListener(new AudioPlayClickListener2(this));
		}
	}
}
