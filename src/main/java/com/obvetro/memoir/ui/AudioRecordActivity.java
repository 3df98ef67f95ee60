/*
 * Records a voice note for one article chapter, lets the user play it back, and saves it as an
 * audio content row. recordPaths is the list of recorded segment files that both playback and
 * completion read. Both paths go through mergeRecordings, which turns that list into one file
 * under .voice. Pausing clears the recorder's recording flag and shows the re-record, complete and
 * continue buttons. Completing inserts the row through WritingDao, notifies SyncService and opens
 * ArticleEditActivity. onCreate must load an ArticleNode, or the activity finishes before any
 * views are wired.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.AlbumHandler;
import app.ui.misc.RecordCompletionListener;
import app.ui.misc.UiTaskRunnable;
import app.ui.misc.ViewUtils;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.ColorUtils;
import app.common.Logger;
import app.common.PermissionHelper;
import app.common.SystemUtils;

import app.dialog.PlayState;
import app.dialog.ToastHelper;

import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;

import app.task.AudioRecorder;

import app.writing.WritingDao;

import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.R;
import com.obvetro.memoir.service.SyncService;
import com.obvetro.widget.CircularRecordButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AudioRecordActivity extends BaseActivity implements View.OnClickListener {
    public CircularRecordButton recordButton;

    public TextView timerText;
    public TextView statusText;
    public LinearLayout controlButtons;
    /**
     * Every read of this field in the class checks it for null first; onClick, pauseRecording,
     * getElapsedMillis and onDestroy use its public recording flag directly.
     */
    public AudioRecorder recorder;
    /**
     * Created on the first playback and reused after that; onDestroy releases it and sets it back
     * to null.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Segment files, kept in the order they are merged. Rerecord deletes each file and clears the
     * list, and an empty list blocks playback and completion with a toast.
     */
    public final ArrayList<String> recordPaths = new ArrayList<>();
    /**
     * In this class it is only cleared, on rerecord, together with recordPaths.
     */
    public final ArrayList segmentPaths = new ArrayList<>();
    public AlbumHandler handler;
    public ArticleNode articleNode;
    public long userId;
    public boolean isInviter;

    /**
     * Index of the segment that is played directly when only one exists.
     */
    public static final int initialIndex = 0;
    /**
     * Wall-clock start of the live segment; 0 or less means getElapsedMillis adds nothing for it.
     */
    public long segmentStartTime = 0;
    /**
     * Base time that getElapsedMillis adds the live segment to; rerecord resets it to 0.
     */
    public long elapsedMillis = 0;
    /**
     * Set only by pauseRecording and cleared by rerecord; the continue button does nothing unless
     * it is true.
     */
    public boolean isPaused = false;
    /**
     * Playback offset in ms, saved when playback pauses. -1 or 0 plays from the start, and
     * rerecord resets it so a new take does not start at an old offset.
     */
    public int resumePosition = -1;
    /**
     * The running segment is added only while the recorder's flag is set and a start time exists.
     * Example: elapsedMillis 12000 and a segment started 3500 ms ago give 15500; with the flag
     * cleared, the same call returns just 12000.
     */
    public final long getElapsedMillis() {
        long total = elapsedMillis;
        if (recorder != null && recorder.recording && segmentStartTime > 0) {
            total += (System.currentTimeMillis() - segmentStartTime);
        }
        return total;
    }
    /**
     * Returns a single playable path under .voice, or null when the native merge throws. With one
     * segment it is copied to a new merged_ file, as the tmp folder of the segments is emptied at
     * the next start. An empty list makes get(0) throw, so callers check isEmpty first.
     */
    public final String mergeRecordings() {
        if (recordPaths.size() <= 1) {
            String outputFile = ViewUtils.getStorageDir(".voice") + "/merged_" + System.currentTimeMillis() + ".mp3";
            ViewUtils.copyFile(recordPaths.get(0), outputFile);
            return outputFile;
        }

        try {
            NativeUtil nativeUtil = new NativeUtil();
            String outputFile = ViewUtils.getStorageDir(".voice") + "/merged_" + System.currentTimeMillis() + ".mp3";

            // The array is filled in list order, so the order of recordPaths is the order of the
            // audio in the merged file.
            String[] inputFiles = new String[recordPaths.size()];
            for (int i = 0; i < recordPaths.size(); i++) {
                inputFiles[i] = recordPaths.get(i);
            }
            nativeUtil.mergeMp3Files(outputFile, inputFiles);

            return outputFile;
        } catch (Exception e) {
            Logger.log("error", "合并音频失败", e);
            return null;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 0 is the one that onClick passes to checkAndRun, so only results from that
        // request reach handleDenied.
        if (requestCode == 0) {
            PermissionHelper.handleDenied(this, requestCode);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps on the record button are dispatched on the ordinal of its PlayState, so the case
        // numbers follow the declaration order of that enum. Reordering its constants changes
        // which action a tap runs.
        if (view.getId() == R.id.circularRecordButton) {
            switch (recordButton.getState().ordinal()) {
                case 0:
                    // Ask for the microphone permission, then start recording
                    String[] hints = new String[]{this.getString(R.string.audiorecord_hint_permission)};
                    String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                    // Request code 0 links this request to onRequestPermissionsResult and
                    // onActivityResult. The continue button makes the same call with the same
                    // arguments.
                    PermissionHelper.checkAndRun(this, null, 0, hints, new UiTaskRunnable(5, this), null, permissions);
                    break;
                case 1:
                    this.pauseRecording();
                    break;
                case 2:
                    // Play back what has been recorded so far
                    if (recordPaths.isEmpty()) {
                        ToastHelper.showToast(this.getString(R.string.audio_edit_no_record_hint));
                        return;
                    }

                    // One segment is played from its own file. More than one are merged first, so
                    // each such tap writes a new merged_ file.
                    String playPath = recordPaths.get(initialIndex);
                    if (recordPaths.size() > 1) {
                        playPath = mergeRecordings();
                        if (playPath == null) {
                            ToastHelper.showToast(this.getString(R.string.audiorecord_mergefail));
                            return;
                        }
                    }

                    try {
                        if (mediaPlayer == null) {
                            mediaPlayer = new MediaPlayer();
                            mediaPlayer.setOnCompletionListener(new RecordCompletionListener(this));
                        }
                        // reset() returns a reused player to the idle state, where setDataSource
                        // is allowed again. Without it, the second playback would throw
                        // IllegalStateException and land in the catch.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(playPath);
                        // prepare() is synchronous, so the file is loaded on the UI thread before
                        // start.
                        mediaPlayer.prepare();
                        // Seeks only to a positive offset saved by the pause branch; -1 and 0 both
                        // play from the start.
                        if (resumePosition > 0) {
                            mediaPlayer.seekTo(resumePosition);
                        }
                        mediaPlayer.start();

                        recordButton.setState(PlayState.PLAYING);
                        statusText.setText(R.string.audiorecord_click_to_pause_play);
                        // Message 3 is posted when playback starts and removed by the pause
                        // branch, by rerecord and by onDestroy.
                        handler.sendEmptyMessage(3);
                    } catch (Exception playError) {
                        // If prepare or start fails, the button state and status text stay
                        // unchanged.
                        Logger.log("error", "播放失败", playError);
                    }
                    break;
                case 3:
                    // Pause playback and remember where it stopped
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // The offset is updated only when the player is actually playing;
                        // otherwise the button and text still switch to paused.
                        resumePosition = mediaPlayer.getCurrentPosition();
                        mediaPlayer.pause();
                        handler.removeMessages(3);
                    }
                    recordButton.setState(PlayState.PAUSED);
                    statusText.setText(R.string.audiorecord_click_to_play);
            }
        } else if (view.getId() == R.id.ll_rerecord) {
            // Playback is stopped before the files it may be reading are deleted, and message 3 is
            // dropped whether or not it was playing.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            handler.removeMessages(3);
            // Only the segment files are deleted; merged_ files made for playback stay in .voice.
            for (String path : recordPaths) {
                (new File(path)).delete();
            }

            // Every piece of recording and playback state is reset, so the next record tap starts
            // a fresh take at 00:00 with the controls hidden.
            resumePosition = -1;
            recordPaths.clear();
            segmentPaths.clear();
            elapsedMillis = 0;
            isPaused = false;
            recordButton.setState(PlayState.IDLE);
            statusText.setText(R.string.audiorecord_click_to_record);
            timerText.setText("00:00");
            timerText.setVisibility(View.GONE);
            controlButtons.setVisibility(View.INVISIBLE);
        } else if (view.getId() == R.id.ll_complete) {
            if (recordPaths.isEmpty()) {
                ToastHelper.showToast(this.getString(R.string.audio_edit_no_record_hint));
                return;
            }

            // A null result from a failed merge skips all the saving below and leaves the user
            // here without a message.
            String finalPath = mergeRecordings();
            if (finalPath != null) {
                MediaItem contentItem = new MediaItem();
                contentItem.type = MediaType.AUDIO;
                contentItem.parentId = articleNode.localId;
                contentItem.path = finalPath;
                // The row is stored with orderNum 1, deleted 0 and pushed 0, and createTime equal
                // to updateTime.
                contentItem.position = 1;
                contentItem.updateTime = contentItem.createTime = System.currentTimeMillis();
                contentItem.version = 0;
                WritingDao writingDao = new WritingDao(this);
                writingDao.openDatabase();
                ContentValues values = new ContentValues();
                values.put("orderNum", contentItem.position);
                values.put("parentId", contentItem.parentId);
                values.put("userId", userId);
                values.put("path", contentItem.path);
                values.put("type", contentItem.type.name());
                values.put("deleted", 0);
                values.put("createTime", contentItem.createTime);
                values.put("updateTime", contentItem.updateTime);
                values.put("pushed", 0);
                // The returned local id is sent to SyncService as contentId, so the insert must
                // finish before that intent is built.
                contentItem.localId = writingDao.insertContent(values);
                writingDao.close();

                // Two notices go out: a broadcast of actionModifyOver naming the chapter and the
                // user, then a started SyncService with type 8 for the new row.
                Intent intent = new Intent(SyncService.actionModifyOver);
                intent.putExtra("chapterId", articleNode.localId);
                intent.putExtra("userId", userId);
                SystemUtils.sendAppBroadcast(intent);
                intent = new Intent(this, SyncService.class);
                intent.putExtra("type", 8);
                intent.putExtra("contentId", contentItem.localId);
                intent.putExtra("userId", userId);
                this.startService(intent);

                // The editor opens with the same chapter, user and inviter flag, and finish
                // removes this recorder from the back stack.
                intent = new Intent(this, ArticleEditActivity.class);
                intent.putExtra("EXTRA_LON_CHAPTERID", articleNode.localId);
                intent.putExtra("EXTRA_LON_USERIDAUTHOR", userId);
                intent.putExtra("EXTRA_BOL_ISINVITER", isInviter);
                this.startActivity(intent);
                finish();
            }
        } else if (view.getId() == R.id.ll_continue) {
            // Continue acts only after pauseRecording and reruns the permission flow of the first
            // record tap.
            if (isPaused) {
                String[] hints = new String[]{this.getString(R.string.audiorecord_hint_permission)};
                String[] permissions = new String[]{"android.permission.RECORD_AUDIO"};
                PermissionHelper.checkAndRun(this, null, 0, hints, new UiTaskRunnable(5, this), null, permissions);
            }
        } else if (view.getId() == R.id.iv_back) {
            this.onBackPressed();
        } else if (view.getId() == R.id.tv_skip) {
            // Skip opens the editor with the same extras as completion but inserts nothing, and it
            // leaves recorded segment files on disk.
            Intent intent = new Intent(this, ArticleEditActivity.class);
            intent.putExtra("EXTRA_LON_CHAPTERID", articleNode.localId);
            intent.putExtra("EXTRA_LON_USERIDAUTHOR", userId);
            intent.putExtra("EXTRA_BOL_ISINVITER", isInviter);
            this.startActivity(intent);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate looks up
        // R.id.v_status and resizes it.
        this.setContentView(R.layout.activity_audio_record);
        super.onCreate(savedInstanceState);
        // The handler is created before any finish path, because onDestroy calls
        // removeCallbacksAndMessages on it even when this activity ends early.
        handler = new AlbumHandler(this);
        Intent intent = this.getIntent();
        long articleId = intent.getLongExtra("EXTRA_LON_CHAPTERID", -1L);
        // The user arrives as EXTRA_LON_USERID but is passed to the editor as
        // EXTRA_LON_USERIDAUTHOR. -1 in either id means the extra is missing, and the activity
        // finishes.
        userId = intent.getLongExtra("EXTRA_LON_USERID", -1L);
        isInviter = intent.getBooleanExtra("EXTRA_BOL_ISINVITER", false);
        if (articleId != -1 && userId != -1) {
            WritingDao dao = new WritingDao(this);
            dao.openDatabase();
            // Only an ArticleNode is accepted. A missing chapter or any other Outline type is
            // logged and finishes the activity.
            Outline chapter = dao.findChapterById(articleId, userId);
            dao.close();
            if (chapter == null) {
                Logger.log("error", "chapter:" + chapter, null);
                finish();
            } else if (!(chapter instanceof ArticleNode)) {
                Logger.log("error", "chapter:" + chapter.title, null);
                finish();
            } else {
                articleNode = (ArticleNode) chapter;
                int color = ColorUtils.getThemeColor();
                // The background is a radial gradient from white (-1 as an ARGB int) at the centre
                // to the theme color, with a radius of 0.8 times the screen diagonal.
                int[] colors = new int[]{-1, color};
                RelativeLayout rl_parent = this.findViewById(R.id.rl_parent);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
                gradientDrawable.setColors(colors);
                gradientDrawable.setGradientRadius(ViewUtils.getScreenDiagonal() * 0.8F);
                gradientDrawable.setGradientCenter(0.5F, 0.5F);
                rl_parent.setBackground(gradientDrawable);
                ImageView iv_back = this.findViewById(R.id.iv_back);
                StateListDrawable backDrawable = ViewUtils.createStateDrawable(-16777216, 0x00FFFFFF, R.mipmap.back, R.mipmap.back, android.R.attr.state_pressed);
                iv_back.setImageDrawable(backDrawable);
                iv_back.setOnClickListener(this);
                TextView tv_title = this.findViewById(R.id.tv_title);
                ViewUtils.setTextSizeSp(tv_title, 3.2F);
                tv_title.setText(articleNode.title);
                TextView tv_skip = this.findViewById(R.id.tv_skip);
                ViewUtils.setTextSizeSp(tv_skip, 2.7F);
                Drawable skipbbg = ViewUtils.createRoundedDrawable(color, ColorUtils.scaleAlpha(0.1F, color), new float[]{ViewUtils.dpToPx(50.0F)});
                tv_skip.setBackground(skipbbg);
                tv_skip.setOnClickListener(this);
                TextView tv_hint = this.findViewById(R.id.tv_hint);
                ViewUtils.setTextSizeSp(tv_hint, 3.0F);
                float sixR = ViewUtils.dpToPx(10.0F);
                // There are eight radii, two per corner. The first pair is 0, so one corner stays
                // square and the other three are rounded by 10 dp.
                float[] cornerRadii = new float[]{0, 0, sixR, sixR, sixR, sixR, sixR, sixR};
                Drawable hintdrawable = ViewUtils.createCornerDrawable(-1, cornerRadii);
                tv_hint.setBackground(hintdrawable);
                timerText = this.findViewById(R.id.tv_timer);
                ViewUtils.setTextSizeSp(timerText, 3.0F);
                timerText.setTextColor(color);
                recordButton = this.findViewById(R.id.circularRecordButton);
                recordButton.setOnClickListener(this);
                recordButton.setCircleColor(color);
                statusText = this.findViewById(R.id.tv_status);
                ViewUtils.setTextSizeSp(statusText, 3.0F);
                controlButtons = this.findViewById(R.id.ll_control_buttons);
                // Hidden until pauseRecording shows them, and hidden again by rerecord; INVISIBLE
                // keeps their space in the layout.
                controlButtons.setVisibility(View.INVISIBLE);
                LinearLayout ll_rerecord = this.findViewById(R.id.ll_rerecord);
                // One 12 dp radius shared by the backgrounds of the three control buttons.
                float r = ViewUtils.dpToPx(12.0F);
                ll_rerecord.setBackground(ViewUtils.createRoundedDrawable(-1, 0x00FFFFFF, new float[]{r}));
                ll_rerecord.setOnClickListener(this);
                TextView tv_rerecord = this.findViewById(R.id.tv_rerecord);
                ViewUtils.setTextSizeSp(tv_rerecord, 3.0F);
                LinearLayout ll_complete = this.findViewById(R.id.ll_complete);
                ll_complete.setBackground(ViewUtils.createRoundedDrawable(-1, 0x00FFFFFF, new float[]{r}));
                ll_complete.setOnClickListener(this);
                TextView tv_complete = this.findViewById(R.id.tv_complete);
                ViewUtils.setTextSizeSp(tv_complete, 3.0F);
                LinearLayout ll_continue = this.findViewById(R.id.ll_continue);
                ll_continue.setBackground(ViewUtils.createRoundedDrawable(-1, 0x00FFFFFF, new float[]{r}));
                ll_continue.setOnClickListener(this);
                TextView tv_continue = this.findViewById(R.id.tv_continue);
                ViewUtils.setTextSizeSp(tv_continue, 3.0F);
            }
        } else {
            Logger.log("error", "articleId:" + articleId + ",userId:" + userId, null);
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the same flag that pauseRecording clears, but without its view updates.
        if (recorder != null && recorder.recording) {
            recorder.recording = false;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // release() frees the native player, and nulling the field keeps later code from
            // touching a released instance.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // A null token removes every pending callback and message, including 1, 2 and 3, so none
        // is delivered after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, 
												 String[] permissions, 
											     int[] results) {
        super.onRequestPermissionsResult(requestCode, permissions, results);
        // Only request code 0, the microphone request made in onClick, is forwarded to
        // PermissionHelper.
        if (requestCode == 0) {
            PermissionHelper.requestPermissions(this, requestCode, permissions);
        }
    }

    public final void pauseRecording() {
        // Does nothing unless a recording is live, so a tap before recording or a second pause
        // changes nothing.
        if (recorder != null && recorder.recording) {
            recorder.recording = false;
            isPaused = true;
            // Messages 1 and 2 are removed on pause, while message 3 belongs to playback.
            handler.removeMessages(1);
            handler.removeMessages(2);
            recordButton.setState(PlayState.PAUSED);
            statusText.setText(R.string.audiorecord_click_to_play);
            controlButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Truncates to whole seconds: 125999 ms gives 125 s and shows 02:05. Minutes are not capped,
     * so 3725000 ms prints 62:05.
     */
    public final void updateTimerText(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        timerText.setText(String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds));
    }
}
