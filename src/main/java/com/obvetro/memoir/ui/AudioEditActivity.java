/*
 * Screen for recording, playing, clipping and re-recording a single audio clip, then returning it
 * to the caller. onCreate reads the "path" extra, measures that file through NativeUtil, fills the
 * AudioWave with placeholder frames and seeds the parallel lists mFilePaths and mTimes. onClick
 * sends each button to recording, playback, the insert/override toggle, clipping, cancel or
 * completion. The recorder task's recording flag, the media player, the wave's cutting and append
 * state and the two lists are shared state that updateButtons reads to choose which controls are
 * visible. On completion, the result is set only when mChanged is true.
 */
package com.obvetro.memoir.ui;

import app.common.ColorUtils;
import app.common.PermissionHelper;
import app.common.DateFormats;
import app.dialog.LoadingDialog;
import app.dialog.ToastHelper;
import app.task.AudioRecorder;
import app.ui.misc.AlbumHandler;
import app.ui.misc.AudioEditListener;
import app.ui.misc.MediaCompletionListener;
import app.ui.misc.PlayerErrorListener;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;
import app.audio.AudioSelectListener;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.R;
import com.obvetro.widget.wave.AudioWave;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is its own click listener for all seven button layouts and the back arrow, so
 * onClick dispatches on the view id.
 */
public class AudioEditActivity extends BaseActivity implements View.OnClickListener {
	public AlbumHandler mHandler;
	public String mFilePath;
	public AudioWave mWave;
	public LinearLayout mInsertLayout;
	public TextView mTimeText;
	public LinearLayout mPlayLayout;
	public LinearLayout mClipLayout;
	public LinearLayout mCancelLayout;
	public LinearLayout mReRecordLayout;
	public LinearLayout mRecordLayout;
	public LinearLayout mCompleteLayout;
	public TextView mRecordText;
	public ImageView mRecordIcon;
	public ImageView mPlayIcon;
	public TextView mPlayText;
	public TextView mInsertText;
	public TextView mClipText;
	public ImageView mInsertIcon;
	/**
	 * Despite its name this is a LoadingDialog, not a recorder; stopRecording shows it while a
	 * recording winds down.
	 */
	public LoadingDialog mRecorder;

	public boolean mPaused = false;
	/**
	 * Request code 0, shared by the permission check in onClick and by both result callbacks
	 * below.
	 */
	public static final int DEFAULT_FLAG = 0;

	public AudioRecorder mRecorderTask;
	public MediaPlayer mMediaPlayer;
	public long mStartTime;
	public boolean mInsertMode = true;
	public long mLastMaxTime = -1;
	/**
	 * Parallel to mTimes: entry i of mTimes is the length in milliseconds of the file at entry i
	 * here. onCreate and re-record keep them the same size by adding to and clearing both
	 * together.
	 */
	public final ArrayList<String> mFilePaths = new ArrayList<String>();
	public final ArrayList<Long> mTimes = new ArrayList<Long>();
	/**
	 * Set by re-record and by applying a clip; only when it is true does the completion button set
	 * a result.
	 */
	public boolean mChanged = false;
	/** Set when recording starts outside insert mode and the wave is rewound to its start. */
	public boolean waveReset = false;

	/**
	 * Sums the finished segments and, while a recording is live, adds the time since mStartTime.
	 * For example, mTimes {4000, 2500} with recording started 1200 ms ago gives 7700. The
	 * mStartTime > 0 check means a recording whose start time is not yet stamped adds nothing.
	 */
	public final long getRecordedTime() {
		long maxTime = 0;
		for (long v : mTimes) {
			maxTime += v;
		}
		if (mRecorderTask != null && mRecorderTask.recording && mStartTime > 0) {
			maxTime += System.currentTimeMillis() - mStartTime;
		}

		return maxTime;
	}

	/**
	 * Does nothing unless a recording is in progress. Clearing the shared recording flag is the
	 * stop signal; the dialog and the disabled record button show that stopping is under way, and
	 * message 0 is dropped from the handler queue.
	 */
	public final void stopRecording() {
		if (mRecorderTask != null && mRecorderTask.recording) {
			mRecorder.show();
			mRecordLayout.setEnabled(false);
			mRecorderTask.recording = false;
			mHandler.removeMessages(0);
		}
	}

	/**
	 * Returns early if any layout is still unbound, so it is harmless before onCreate has found
	 * the views. A clip counts as present only if both lists are non-empty and the first duration
	 * is above zero.
	 */
	public final void updateButtons() {
		if (mReRecordLayout == null || mRecordLayout == null
				|| mCompleteLayout == null || mCancelLayout == null
				|| mPlayLayout == null) {
			return;
		}

		// 是否有录音文件
		boolean hasRecord = mFilePaths.size() > 0 && mTimes.size() > 0
				&& mTimes.get(0) > 0;

		boolean playing = mMediaPlayer != null && mMediaPlayer.isPlaying();// 是否正在播放
		boolean appendMode = mWave.isAppendMode();
		boolean isCut = mWave.cutting;// 是否剪辑中
		boolean recording = mRecorderTask != null && mRecorderTask.recording;

		// Worked case: while playing, insert, clip, re-record, record and complete are all hidden.
		// Play stays visible, showing its pause label, and cancel shows only if cutting is on.
		if (isCut) {
			mCancelLayout.setVisibility(View.VISIBLE);
		} else {
			mCancelLayout.setVisibility(View.INVISIBLE);

		}
		// 插入
		if (!appendMode && !isCut && !playing && !recording) {
			mInsertLayout.setVisibility(View.VISIBLE);

		} else {
			mInsertLayout.setVisibility(View.INVISIBLE);
		}

		// 播放(有录音且未在录制时显示)
		if (!hasRecord || recording) {
			mPlayLayout.setVisibility(View.INVISIBLE);
		} else {
			mPlayLayout.setVisibility(View.VISIBLE);
		}

		// 剪辑(有录音时显示，录制和播放时隐藏)
		if (playing || !hasRecord || recording) {
			mClipLayout.setVisibility(View.INVISIBLE);
		} else {
			mClipLayout.setVisibility(View.VISIBLE);
		}

		// 重录(有录音时显示，录制、播放和剪辑时隐藏)
		if (playing || !hasRecord || isCut || recording) {
			mReRecordLayout.setVisibility(View.INVISIBLE);
		} else {
			mReRecordLayout.setVisibility(View.VISIBLE);
		}

		// 录制(剪辑和播放时候就不显示)
		if (playing || isCut) {
			mRecordLayout.setVisibility(View.INVISIBLE);
		} else {
			mRecordLayout.setVisibility(View.VISIBLE);
		}

		// 完成 (录制完毕显示 剪辑的时候不显示 播放的时候不显示)
		if (playing || !hasRecord || isCut || recording) {
			mCompleteLayout.setVisibility(View.INVISIBLE);
		} else {
			mCompleteLayout.setVisibility(View.VISIBLE);
		}

		if (mWave.cutting) {// 剪辑按钮场景
			if (mClipText != null) {
				mClipText.setText(R.string.audioedit_cut);
			}
		} else {
			if (mClipText != null) {
				mClipText.setText(R.string.audioedit_cut_one);
			}
		}

		if (mPlayText != null && mPlayIcon != null) {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mPlayText.setText(R.string.audioedit_pause);
				mPlayIcon.setImageResource(R.drawable.audioedit_pause_audio);
			} else {
				mPlayText.setText(R.string.audioedit_play);
				mPlayIcon.setImageResource(R.drawable.audioedit_play_audio);
			}
		}

		// Only the recording label is set here; the idle label depends on append and insert mode,
		// so updateRecordButton, called next, sets it.
		if (mRecordText != null && mRecordIcon != null) {
			if (mRecorderTask != null && mRecorderTask.recording) {
				mRecordText.setText(R.string.audioedit_stop_record);
				mRecordIcon.setImageResource(R.drawable.audioedit_pause_audio);
			}
		}

		updateRecordButton();
		updateInsertButton();
	}

	/**
	 * The label shows the opposite mode: when mInsertMode is true it shows the override text and
	 * icon, which is what a tap on the layout would switch to.
	 */
	public final void updateInsertButton() {

		if (mInsertLayout == null) {
			return;
		}

		// In append mode or while cutting, updateButtons hides this layout, so its label is left
		// untouched.
		if (mWave.isAppendMode() || mWave.cutting) {
			return;
		}
		if (mInsertText != null) {
			mInsertText
					.setText(getString(mInsertMode ? R.string.audioedit_override
							: R.string.audioedit_insert));
			mInsertIcon
					.setImageResource(mInsertMode ? R.drawable.audioedit_override_audio
							: R.drawable.audioedit_insert_audio);
		}

	}

	/**
	 * Chooses one of four labels. "Stop" while recording. In append mode, "record" when the wave
	 * has no frames yet and "continue" once it has some. Otherwise insert or override audio,
	 * following mInsertMode.
	 */
	public final void updateRecordButton() {

		if (mRecordLayout == null) {
			return;
		}
		if (mRecordText != null && mRecordIcon != null) {
			if (mRecorderTask != null && mRecorderTask.recording) {
				mRecordText.setText(R.string.audioedit_stop_record);
				mRecordIcon.setImageResource(R.drawable.audioedit_pause_audio);
			} else {
				if (mWave.isAppendMode()) {
					if (mWave.getFrames().size() <= 0) {
						mRecordText.setText(R.string.audioedit_record);
					} else {
						mRecordText.setText(R.string.audioedit_continue_record);
					}
				} else {
					mRecordText
							.setText(getString(mInsertMode ? R.string.audioedit_insert_audio
									: R.string.audioedit_override_audio));
				}

				mRecordIcon.setImageResource(R.mipmap.audioedit_record);
			}

		}

	}

	/**
	 * Positions are in milliseconds and are truncated to whole seconds before formatting. For
	 * example, position 65400 and duration 125999 pass 65 and 125 to formatMinutes.
	 */
	public final void updateTimeRange() {
		if (mTimeText == null || mWave == null) {
			return;
		}

		if (mWave.getDuration() <= 0) {
			mTimeText.setText("00:00 - 00:00");
		} else {
			long duration = mWave.getDuration();
			long currentPosition = mWave.getCurrentPosition();

			String currentPositionStr = DateFormats
					.formatMinutes((int) (currentPosition / 1000));

			String durationStr = DateFormats
					.formatMinutes((int) (duration / 1000));

			mTimeText.setText(currentPositionStr + " - " + durationStr);
		}

	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_audio_edit);
		super.onCreate(savedInstanceState);
		mHandler = new AlbumHandler(this, 0);

		mFilePath = getIntent().getStringExtra("path");
		mRecorder = new LoadingDialog(this);

		int bgColor = ColorUtils.getThemeColor();
		// Radial background that starts white at the centre and reaches the theme colour at a
		// radius of 80% of the screen width.
		int colors[] = new int[] { 0xffffffff, bgColor };

		RelativeLayout parent = (RelativeLayout) findViewById(R.id.rl_parent);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		drawable.setColors(colors);
		drawable.setGradientRadius(ViewUtils.getScreenWidth() * 0.8f);
		drawable.setGradientCenter(0.5f, 0.5f);
		parent.setBackground(drawable);

		TextView tv = (TextView) findViewById(R.id.tv_title);
		ViewUtils.setTextScale(tv, 3.2f);

		ImageView back = (ImageView) findViewById(R.id.iv_back);
		back.setImageDrawable(ViewUtils.createIconDrawable(0xff000000,
				0x00ffffff, R.mipmap.back, R.mipmap.back,
				android.R.attr.state_pressed));
		back.setOnClickListener(this);

		mWave = (AudioWave) findViewById(R.id.audio_wave);
		mWave.setListener(new AudioEditListener(this));

		// An existing file is loaded only if the path is non-empty and the file is non-empty.
		// Otherwise both lists stay empty, so hasRecord is false and only record is offered.
		if (!TextUtils.isEmpty(mFilePath)) {
			File file = new File(mFilePath);
			if (file.exists() && file.length() > 0) {
				NativeUtil nativeUtil = new NativeUtil();
				long lId = nativeUtil.createCover();
				nativeUtil.init(lId, mFilePath);

				long fileDuration = nativeUtil.getDuration(lId);
				// The native duration is divided by 1000 to get the milliseconds used everywhere
				// else. For example, 12,340,000 becomes 12340 ms, and 12340 / 1000 * 25 = 308.5
				// truncates to 308 frames, one per 40 ms.
				fileDuration /= 1000;
				// The native handle from createCover is used only between init and this cleanup
				// call.
				nativeUtil.cleanup(lId);
				// 每秒 25 帧波形
				int frames = (int) (fileDuration / 1000f * 25);
				for (int i = 0; i < frames; i++) {
					mWave.addFrame(5, fileDuration);
				}
				mFilePaths.add(mFilePath);
				mTimes.add(fileDuration);
			}
		}

		mTimeText = (TextView) findViewById(R.id.tv_time_range);

		mInsertLayout = (LinearLayout) findViewById(R.id.ll_insert);
		mInsertLayout.setOnClickListener(this);
		// Each button gets its own StateListDrawable built with the same arguments, because one
		// Drawable instance holds a single state and callback and cannot be shared between views.
		StateListDrawable drawable2 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mInsertLayout.setBackground(drawable2);
		mInsertIcon = (ImageView) mInsertLayout.findViewById(R.id.iv_insert);
		mInsertText = (TextView) mInsertLayout.findViewById(R.id.tv_insert);

		mPlayLayout = (LinearLayout) findViewById(R.id.ll_play);
		mPlayLayout.setOnClickListener(this);
		StateListDrawable drawable8 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mPlayLayout.setBackground(drawable8);
		mPlayIcon = (ImageView) mPlayLayout.findViewById(R.id.iv_play);
		mPlayText = (TextView) mPlayLayout.findViewById(R.id.tv_play);

		mClipLayout = (LinearLayout) findViewById(R.id.ll_clip);
		mClipLayout.setOnClickListener(this);
		StateListDrawable drawable3 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mClipLayout.setBackground(drawable3);
		mClipText = (TextView) mClipLayout.findViewById(R.id.tv_clip);

		mCancelLayout = (LinearLayout) findViewById(R.id.ll_cancel);
		mCancelLayout.setOnClickListener(this);
		StateListDrawable drawable7 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mCancelLayout.setBackground(drawable7);

		mReRecordLayout = (LinearLayout) findViewById(R.id.ll_rerecord);
		mReRecordLayout.setOnClickListener(this);
		StateListDrawable drawable4 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mReRecordLayout.setBackground(drawable4);

		mRecordLayout = (LinearLayout) findViewById(R.id.ll_record);
		mRecordLayout.setOnClickListener(this);
		StateListDrawable drawable5 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mRecordLayout.setBackground(drawable5);
		mRecordText = (TextView) mRecordLayout.findViewById(R.id.tv_record);
		mRecordIcon = (ImageView) mRecordLayout.findViewById(R.id.iv_record);

		mCompleteLayout = (LinearLayout) findViewById(R.id.ll_complete);
		mCompleteLayout.setOnClickListener(this);
		StateListDrawable drawable6 = ViewUtils.createStateDrawable(
				0xffbdbdbd, 0xffbdbdbd, ViewUtils.dpToPx(1),
				0xfff5f5f5,
				0xffe0e0e0, new float[] { ViewUtils
						.dpToPx(8) }, android.R.attr.state_pressed);
		mCompleteLayout.setBackground(drawable6);

		// Sets the initial visibility from whatever the file load above put into the lists.
		updateButtons();

	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		if (mRecorderTask != null) {
			mRecorderTask.recording = false;
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mHandler.removeMessages(0);

	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case DEFAULT_FLAG:
				PermissionHelper.handleDenied(AudioEditActivity.this,
						requestCode);
				break;
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case DEFAULT_FLAG:
				PermissionHelper.requestPermissions(AudioEditActivity.this,
						requestCode, permissions);
				break;

		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		ArrayList<Long> times = mTimes;
		ArrayList<String> paths = mFilePaths;

		switch (id) {
			case R.id.ll_insert:
				// Only the mode and the two labels change here; the wave and the lists are not
				// touched.
				mInsertMode = !mInsertMode;
				updateInsertButton();// 切换插入按钮的状态
				updateRecordButton();// 切换录制按钮的状态，
				break;
			case R.id.ll_play:
				// Tapping while playing calls stop rather than pause. That is why the start path
				// below always resets, sets the data source and prepares again.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
						updateButtons();
					}
					break;
				}
				// Playback is allowed only when exactly one segment exists. With zero or several
				// segments, the no-record hint is shown instead.
				if (paths.size() == 1) {
					File path = new File(paths.get(0));
					if (path.exists()) {
						try {
							if (mMediaPlayer == null) {
								mMediaPlayer = new MediaPlayer();
								mMediaPlayer
										.setOnErrorListener(new PlayerErrorListener());
								mMediaPlayer
										.setOnCompletionListener(new MediaCompletionListener(
												2, this));

							}
							mMediaPlayer.reset();
							mMediaPlayer.setDataSource(paths.get(0));
							mMediaPlayer.prepare();
							long currentPosition = mWave.getCurrentPosition();
							long duration = mWave.getDuration();
							// Playback rewinds to the start when the cursor is within 100 ms of
							// the end. For example, with duration 12340 a position of 12260 is at
							// least 12240, so it rewinds; a position of 12000 seeks to 12000.
							if (duration > 0
									&& currentPosition >= duration - 100) {
								mWave.setCurrentPosition(0);
								mMediaPlayer.seekTo(0);
							} else {
								mMediaPlayer.seekTo((int) currentPosition);
							}
							mPaused = false;
							mMediaPlayer.start();
							mHandler.sendEmptyMessage(1);
							updateButtons();

						} catch (IOException e) {
							Toast.makeText(this, "播放启动失败", Toast.LENGTH_SHORT)
									.show();
						}

					} else {
						Toast.makeText(this,
								R.string.audio_edit_no_record_hint,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(this, R.string.audio_edit_no_record_hint,
							Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.ll_record:
				if (mRecorderTask != null && mRecorderTask.recording) {
					stopRecording();
				} else {
					long time = getRecordedTime();
					// 3,000,000 ms is a cap of 50 minutes on the total, counting a recording in
					// progress.
					if (time >= 3000000L) {
						ToastHelper.showToast("录音已达到最大时长限制~");
					} else {
						// Passes the RECORD_AUDIO permission, its hint string and UiTaskRunnable
						// code 3 to PermissionHelper.checkAndRun under request code DEFAULT_FLAG.
						PermissionHelper.checkAndRun(this, null,
								DEFAULT_FLAG, new String[] { getString(R.string.audiorecord_hint_permission) },
								new UiTaskRunnable(3, this),
								null, new String[] { "android.permission.RECORD_AUDIO" });

					}
				}
				break;
			case R.id.ll_rerecord:
				// Resets the wave's position, cut range, offset and frames directly, and empties
				// both lists. After this, hasRecord is false and only the record control stays
				// visible.
				mChanged = true;
				mWave.currentPosition = 0;
				mWave.cutting = false;
				((ArrayList) mWave.source.frames).clear();
				mWave.cutStartTime = 0;
				mWave.cutEndTime = 0;
				mWave.offset = 0;
				mWave.cutStartX = 0;
				mWave.cutEndX = 0;
				mWave.invalidate();
				mFilePaths.clear();
				mTimes.clear();
				if (mRecorderTask != null) {
					mRecorderTask.recording = false;
				}
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				updateButtons();
				updateTimeRange();
				break;
			case R.id.ll_clip:
				// A second tap while cutting applies the selection. trimAudio and clipRange both
				// read cutStartTime and cutEndTime before resetCutRange runs, and the wave
				// duration is then taken from mTimes.get(0).
				if (mWave.cutting) {
					if (mWave.cutting) {
						// 按选中范围剪辑
						AudioSelectListener listener = mWave.listener;
						if (listener != null) {
							((AudioEditListener) listener).trimAudio(
									mWave.cutStartTime, mWave.cutEndTime);
						}
						mWave.clipRange(mWave.cutStartTime, mWave.cutEndTime);
						mWave.resetCutRange();
						mWave.cutting = false;
						mWave.invalidate();
						AudioSelectListener callback = mWave.listener;
						if (callback != null) {
							AudioEditActivity activity = ((AudioEditListener) callback).activity;
							activity.mChanged = true;
							activity.mWave.setDuration(activity.mTimes.get(0));
							activity.updateButtons();
						}
                    }
                } else {
					// 进入剪辑状态，默认选中范围
					mWave.cutStartX = (mWave.cutEndX = Math.max(
							-mWave.offset,
							Math.min(100f, mWave.getContentLength())))
							- Math.min(100f, mWave.getContentLength());
					mWave.cutting = true;
					mWave.updateCutRange();
					mWave.invalidate();
					updateButtons();
                }
                break;

			case R.id.ll_cancel:
				// Leaves cutting mode without applying anything; the cut range values stay as they
				// were.
				mWave.cutting = false;
				mWave.invalidate();
				updateButtons();
				break;
			case R.id.ll_complete:
				// If nothing changed, no result is set and the activity just finishes, so the
				// caller receives the default RESULT_CANCELED.
				if (mChanged) {
					Intent data = new Intent();
					// Only a first segment with a positive duration is passed, with mFilePath, to
					// ViewUtils.overwriteFile.
					if (times.get(0) > 0) {
						ViewUtils.overwriteFile(paths.get(0), mFilePath);
					}
					data.putExtra("path", mFilePath);
					data.putExtra("EXTRA_BOL_HASCHANGE", mChanged);
					setResult(RESULT_OK, data);
				}
				finish();
				break;
			case R.id.iv_back:
				finish();
				break;

		}

	}

}
