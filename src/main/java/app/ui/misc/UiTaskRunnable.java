/*
 * Dispatches small main-thread actions by an integer code. Each code casts target to a different
 * owner type, so the caller must pair every code with the matching target class or the cast throws
 * ClassCastException. Most cases set a single view or flag. Case 1 starts a PDF export, cases 3
 * and 5 start audio recording, and cases 15 and 14 chain a fade-out of the profile sync icon. Code
 * 12 does nothing. Any code not listed, including negative values, reaches the default case, which
 * clears RecentArticleActivity's loading flag.
 */
package app.ui.misc;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.common.ArticleEditAdapter;
import app.common.Logger;
import app.dialog.PaymentDialog;
import app.dialog.PlayState;
import app.dialog.ProgressDialog2;
import app.dialog.ToastHelper;
import app.model.Coupon;
import app.task.AudioRecorder;
import app.task.BackgroundTask;
import com.branenor.filter.utils.NativeUtil;
import com.google.zxing.activity.CaptureActivity;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticleFragment;
import com.obvetro.memoir.ui.AudioEditActivity;
import com.obvetro.memoir.ui.AudioRecordActivity;
import com.obvetro.memoir.ui.ChapterProgressActivity;
import com.obvetro.memoir.ui.GenArticleActivity;
import com.obvetro.memoir.ui.HomeFragment;
import com.obvetro.memoir.ui.LoginActivity;
import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.memoir.ui.RecentArticleActivity;
import com.obvetro.widget.book.BookPageView;
import com.obvetro.widget.wave.AudioWave;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

// Runs one of several small UI tasks, chosen by taskType, on the given target.
public final class UiTaskRunnable implements Runnable
{
	/**
	 * Chooses the switch case in run and must agree with the runtime type of target.
	 */
	public final int taskType;
	public final Object target;

	public UiTaskRunnable(int taskType, Object target)
	{
		this.taskType = taskType;
		this.target = target;
	}

	public final void run()
	{
		Object target = this.target;
		switch (this.taskType)
		{
			case 0:
				((AlbumLoader) target).activity.tvHint.setVisibility(View.GONE);
				return;

			case 1:
			{
				ArticleFragment fragment = ((ArticleExportCallback) target).fragment;
				float pageWidth = fragment.pageWidth;
				float pageHeight = fragment.pageHeight;
				BookPageView bookView = fragment.bookPageView;
				// Export needs a book view with at least one page; otherwise only a toast is
				// shown.
				if (bookView != null && bookView.getPages() != null && !fragment.bookPageView.getPages().isEmpty())
				{
					String fileName = StringUtils.buildUniqueName(new StringBuilder("回忆录_"), ".pdf");
					String pdfPath = new File(AppUtils.getDir("tmp"), fileName).getAbsolutePath();
					fragment.loadingDialog.hintView.setText("正在导出PDF，请稍候...");
					ProgressDialog2 progressDialog = fragment.loadingDialog;
					// A failure to show the progress dialog is ignored, so the export still starts
					// without it.
					try
					{
						progressDialog.dialog.show();
					}
					catch (Exception e)
					{
						// the dialog may fail to show when the window is already gone
					}
					ArticleEditAdapter writer = new ArticleEditAdapter(fragment.getContext(), fragment.userId, pageWidth, pageHeight);
					ProgressListener callback = new ProgressListener(fragment, pageWidth);
					// The PDF is written on a new thread by an android.support.v4.media.h_2
					// runnable with code 11, which is given the writer, the progress listener and
					// the output path; the UI thread only shows the dialog.
					new Thread(new android.support.v4.media.h_2(writer, callback, pdfPath, 11)).start();
				}
				else
				{
					ToastHelper.showToast("没有可导出的内容");
				}
				return;
			}

			case 2:
			{
				AudioEditListener listener = (AudioEditListener) target;
				AudioEditActivity activity = listener.activity;
				// The duration comes from the first entry of mTimes, so mTimes must not be empty
				// when this case runs.
				activity.mWave.setDuration((Long) activity.mTimes.get(0));
				AudioEditActivity owner = listener.activity;
				owner.mRecorder.dismiss();
				owner.mRecordLayout.setEnabled(true);
				owner.updateButtons();
				owner.updateTimeRange();
				return;
			}

			case 3:
			{
				AudioEditActivity activity = (AudioEditActivity) target;
				// Only with the cursor inside the audio (not at its end) is there audio to split or
				// to override; at the end the new recording is simply appended.
				if (!activity.mWave.isAppendMode())
				{
					if (activity.mInsertMode)
					{
						// split the current audio at the cursor position into a head and a tail part
						NativeUtil util = new NativeUtil();
						String headName = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
						File headFile = new File(AppUtils.getDir("tmp"), headName);
						// The cursor position is in milliseconds, and ffmpeg receives it as
						// seconds with three decimals, so 12345 ms becomes 12.345. At 0 no head is
						// cut, and the tail is the whole file.
						long currentPosition = activity.mWave.getCurrentPosition();
						if (currentPosition > 0L)
						{
							// -c copy cuts without re-encoding; the head spans from 0 to the
							// cursor, and the tail below runs from the cursor to the end.
							String[] headArgs = String.format(Locale.ENGLISH, "ffmpeg -i %s -ss 0 -to %.3f -c copy %s",
									activity.mFilePaths.get(0), Float.valueOf(currentPosition / 1000.0F),
									headFile.getAbsolutePath()).split(" ");
							util.ffmpegcmd(headArgs.length, headArgs);
						}
						String tailName = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
						File tailFile = new File(AppUtils.getDir("tmp"), tailName);
						String[] tailArgs = String.format(Locale.ENGLISH, "ffmpeg -i %s -ss %.3f -c copy %s",
								activity.mFilePaths.get(0), Float.valueOf(currentPosition / 1000.0F),
								tailFile.getAbsolutePath()).split(" ");
						util.ffmpegcmd(tailArgs.length, tailArgs);
						// mFilePaths is rebuilt as head then tail, or tail alone at position 0,
						// and mTimes is rebuilt in the same order so the indices of both lists
						// match.
						activity.mFilePaths.clear();
						if (currentPosition > 0L)
						{
							activity.mFilePaths.add(headFile.getAbsolutePath());
						}
						activity.mFilePaths.add(tailFile.getAbsolutePath());
						activity.mTimes.clear();
						// One native handle serves both duration reads and is released by cleanup
						// only after the tail has been measured.
						long handle = util.createCover();
						if (currentPosition > 0L)
						{
							util.init(handle, headFile.getAbsolutePath());
							long headDuration = util.getDuration(handle) / 1000;
							activity.mTimes.add(Long.valueOf(headDuration));
						}
						util.init(handle, tailFile.getAbsolutePath());
						long tailDuration = util.getDuration(handle) / 1000;
						util.cleanup(handle);
						activity.mTimes.add(Long.valueOf(tailDuration));
						activity.mLastMaxTime = currentPosition;
					}
					else
					{
						AudioWave wave = activity.mWave;
						// Override mode: any active cut selection is ended, and the selected range
						// is trimmed through the wave's listener before recording starts.
						if (wave.cutting)
						{
							wave.cutting = false;
							wave.invalidate();
						}
						Object listener = wave.listener;
						if (listener != null)
						{
							long rangeStart = wave.rangeStart;
							long rangeEnd = wave.rangeEnd;
							((AudioEditListener) listener).trimAudio(rangeStart, rangeEnd);
							wave.clipRange(wave.rangeStart, wave.rangeEnd);
							wave.cursorX = wave.startX;
							wave.invalidate();
							ValueAnimator animator = wave.animator;
							if (animator != null)
							{
								animator.cancel();
							}
							wave.offset = -wave.getContentLength();
							wave.invalidate();
							Object currentListener = wave.listener;
							if (currentListener != null)
							{
								AudioEditActivity owner = ((AudioEditListener) currentListener).activity;
								// waveReset is raised and the wave duration is reloaded from the
								// first entry of mTimes after the trim.
								owner.waveReset = true;
								owner.mWave.setDuration((Long) owner.mTimes.get(0));
								owner.updateButtons();
							}
						}
					}
				}
				try
				{
					// A recorder is created only when none exists; an existing recorder has
					// start() called on it again.
					if (activity.mRecorderTask == null)
					{
						// not the name of a file just cut above in the same millisecond
						String fileName = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
						File file = new File(AppUtils.getDir("tmp"), fileName);
						activity.mRecorderTask = new AudioRecorder(file);
						activity.mRecorderTask.listener = new AudioEditListener(activity);
					}
					activity.mRecorderTask.start();
					activity.updateButtons();
					activity.updateTimeRange();
				}
				catch (IOException e)
				{
					Toast.makeText(activity, "录音启动失败", Toast.LENGTH_SHORT).show();
				}
				return;
			}

			case 4:
				ToastHelper.showToast("录音已达到最大时长限制");
				return;

			case 5:
			{
				AudioRecordActivity activity = (AudioRecordActivity) target;
				// 3000000 ms is 50 minutes; at or beyond that limit, recording is refused with a
				// toast.
				if (activity.getElapsedMillis() >= 3000000L)
				{
					ToastHelper.showToast("录音已达到最大时长限制");
				}
				else
				{
					try
					{
						String fileName = "audio_" + System.currentTimeMillis() + ".mp3";
						File file = new File(AppUtils.getDir("tmp"), fileName);
						AudioRecorder recorder = new AudioRecorder(file);
						activity.recorder = recorder;
						recorder.listener = new ActionListener(5, activity);
						recorder.start();
						// The start time, pause flag and recording UI are set only after
						// recorder.start() returns. If it throws, the screen stays unchanged and
						// the error is only logged.
						activity.segmentStartTime = System.currentTimeMillis();
						activity.isPaused = false;
						activity.recordButton.setState(PlayState.RECORDING);
						activity.statusText.setText(R.string.audiorecord_click_to_pause_record);
						activity.timerText.setVisibility(View.VISIBLE);
						activity.controlButtons.setVisibility(View.INVISIBLE);
						activity.handler.sendEmptyMessage(1);
						activity.handler.sendEmptyMessage(2);
					}
					catch (Exception e)
					{
						Logger.error("error", "录音启动失败", e);
					}
				}
				return;
			}

			case 6:
				ToastHelper.showToast("录音已达到最大时长限制");
				return;

			case 7:
				((ChapterProgressActivity) ((BackgroundTask) target).target).loading = false;
				return;

			case 8:
			{
				GenArticleActivity activity = ((KeyboardVisibilityListener) target).activity;
				activity.scrollToLastMessage();
				return;
			}

			case 9:
			{
				android.support.v4.media.i_2 pair = (android.support.v4.media.i_2) target;
				HomeFragment fragment = (HomeFragment) pair.c;
				Coupon coupon = (Coupon) pair.b;
				// The payment dialog is shown only while the fragment is attached to an activity,
				// since it needs that activity as its context.
				if (fragment.getActivity() != null)
				{
					PaymentDialog paymentDialog = new PaymentDialog(fragment.getActivity(), 6);
					paymentDialog.memberInfo = coupon;
					paymentDialog.updateMemberPrice();
					paymentDialog.show();
				}
				return;
			}

			case 10:
				try
				{
					// The scan screen is started for request code 1; if no activity handles the
					// intent, the failure is logged and a toast is shown.
					Intent intent = new Intent(((HomeMenuListener) target).fragment.getActivity(), CaptureActivity.class);
					((HomeMenuListener) target).fragment.startActivityForResult(intent, 1);
				}
				catch (ActivityNotFoundException e)
				{
					Logger.error("error", "无法启动扫码界面", e);
					ToastHelper.showToast("无法启动扫码功能");
				}
				return;

			case 11:
				((LoginActivity) ((app.worker.BackgroundTask) target).latch).progressDialog.dismiss();
				return;

			case 12:
				break;

			case 13:
				((ProfileFragment) ((DelayedAction) target).target).ivSyncStatus.setVisibility(View.INVISIBLE);
				break;

			case 14:
			{
				// Here target is the case-15 runnable that wraps the DelayedAction.
				Object owner = ((DelayedAction) ((UiTaskRunnable) target).target).target;
				// The icon is checked again here because the fade ends some time after case 15
				// last read it.
				if (((ProfileFragment) owner).ivSyncStatus != null)
				{
					((ProfileFragment) owner).ivSyncStatus.setVisibility(View.INVISIBLE);
				}
				return;
			}

			case 15:
			{
				View statusView = ((ProfileFragment) ((DelayedAction) target).target).ivSyncStatus;
				if (statusView != null)
				{
					// The end action is a case-14 runnable that wraps this one, which is why case
					// 14 unwraps two levels to reach the fragment.
					statusView.animate().alpha(0.0F).setDuration(300L).withEndAction(new UiTaskRunnable(14, this)).start();
				}
				return;
			}

			case 16:
			{
				ProfileSyncRunnable task = (ProfileSyncRunnable) target;
				ProfileFragment fragment = task.fragment;
				fragment.startDataLoad();
				ProfileFragment owner = task.fragment;
				// After startDataLoad is called, the sync icon is shown at full alpha and the
				// syncing flag is cleared.
				owner.ivSyncStatus.setVisibility(View.VISIBLE);
				owner.ivSyncStatus.setAlpha(1.0F);
				owner.syncing = false;
				return;
			}

			default:
				((RecentArticleActivity) ((BackgroundTask) target).target).loading = false;
				return;
		}
	}
}
