/*
 * Drives the audio editor's clip list through NativeUtil's ffmpeg bridge. onDataRead stamps the
 * start of a recording. onRecordFinished may boost the new clip, adds it to mFilePaths with its
 * length and, when there are several clips, joins them into one file. trimAudio cuts a time range
 * out of the first file. trimAudio and the joining step both reset the activity's shared
 * mFilePaths and mTimes to one file and its duration.
 */
package app.ui.misc;

import android.text.TextUtils;

import app.audio.AudioSelectListener;
import app.task.RecordListener;

import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.ui.AudioEditActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class AudioEditListener implements AudioSelectListener, RecordListener {
    public final AudioEditActivity activity;
    
    /**
     * Removes the span from n to n2 milliseconds of the first file. With n = 5000 and n2 = 8000,
     * ffmpeg copies 0 to 5.000 s and 8.000 s to the end, then merges the two parts. With n of 0,
     * only the tail from n2 is kept.
     */
    public final void trimAudio(final long n, final long n2) {
        final NativeUtil nativeUtil = new NativeUtil();
        String s = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
        File file = new File(ViewUtils.getDirPath("tmp"), s);
        final File file2 = file;
        if (n > 0L) {
            final String[] split = String.format(Locale.ENGLISH, "ffmpeg -i %s -ss 0 -to %.3f -c copy %s", this.activity.mFilePaths.get(0), n / 1000.0f, file2.getAbsolutePath()).split(" ");
            nativeUtil.ffmpegcmd(split.length, split);
        }
        s = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
        final File file3 = file = new File(ViewUtils.getDirPath("tmp"), s);
        final String[] split2 = String.format(Locale.ENGLISH, "ffmpeg -i %s -ss %.3f -c copy %s", this.activity.mFilePaths.get(0), n2 / 1000.0f, file3.getAbsolutePath()).split(" ");
        nativeUtil.ffmpegcmd(split2.length, split2);
        if (n > 0L) {
            s = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
            final File file4 = file = new File(ViewUtils.getDirPath("tmp"), s);
            final String[] array = { file2.getAbsolutePath(), file3.getAbsolutePath() };
            nativeUtil.mergeMp3Files(file4.getAbsolutePath(), array);
        }
        this.activity.mFilePaths.clear();
        this.activity.mFilePaths.add(file.getAbsolutePath());
        this.activity.mTimes.clear();
        // The handle from createCover is released with cleanup once the duration has been read.
        final long cover = nativeUtil.createCover();
        nativeUtil.init(cover, file.getAbsolutePath());
        final long n3 = nativeUtil.getDuration(cover) / 1000;
        nativeUtil.cleanup(cover);
        this.activity.mTimes.add(n3);
    }
    
    public final void updatePlayback() {
        this.activity.updateTimeRange();
        this.activity.updateButtons();
        if (this.activity.mMediaPlayer != null && this.activity.mMediaPlayer.isPlaying() && this.activity.mWave.cutting) {
            this.activity.mMediaPlayer.getCurrentPosition();
            this.activity.mWave.getCutStartTime();
            this.activity.mWave.getCutEndTime();
        }
    }
    
    @Override
    public final void onRecordFinished(final String s) {
        this.activity.mChanged = true;
        final NativeUtil nativeUtil = new NativeUtil();
        // Gain needed to bring the clip to -19 on NativeUtil's volume scale. A reading of -28
        // gives v = 9.0, which exceeds 3 and yields the filter volume=+9.0dB,dynaudnorm.
        final double v = -19.0 - nativeUtil.getVolume(s);
        String absolutePath = s;
        // Boost quiet recordings
        if (v > 3.0) {
            final String s2 = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
            final File file = new File(ViewUtils.getDirPath("tmp"), s2);
            final String[] array = new String[12];
            array[0] = "ffmpeg";
            array[1] = "-i";
            array[2] = s;
            array[3] = "-af";
            array[4] = "volume=+" + v + "dB,dynaudnorm";
            array[5] = "-c:a";
            array[6] = "libmp3lame";
            array[7] = "-q:a";
            array[8] = "0";
            array[9] = "-b:a";
            array[10] = "128k";
            array[11] = file.getAbsolutePath();
            nativeUtil.ffmpegcmd(12, array);
            absolutePath = file.getAbsolutePath();
        }
        // A non-negative mLastMaxTime puts the new clip before the current last path and resets
        // the marker to -1. This needs at least one existing path, since an index of size - 1 on
        // an empty list would be -1.
        if (this.activity.mLastMaxTime >= 0L) {
            this.activity.mLastMaxTime = -1L;
            final ArrayList filePaths = this.activity.mFilePaths;
            filePaths.add(filePaths.size() - 1, absolutePath);
        }
        else {
            this.activity.mFilePaths.add(absolutePath);
        }
        // Duration comes from wall-clock time since recording started, so recordStartTime must be
        // set by onDataRead first.
        final long n = System.currentTimeMillis() - this.activity.mStartTime;
        this.activity.mTimes.add(n);
        // These calls throw NullPointerException if mRecorderTask is null. Afterwards the start
        // time and task are cleared, so the next onDataRead starts fresh timing.
        this.activity.mRecorderTask.getClass();
        this.activity.mRecorderTask.getClass();
        this.activity.mStartTime = 0L;
        this.activity.mRecorderTask = null;
        // Concatenate all segments into one file
        if (this.activity.mFilePaths.size() > 1) {
            final NativeUtil nativeUtil2 = new NativeUtil();
            final String s3 = StringUtils.buildUniqueName(new StringBuilder("audio_"), ".mp3");
            final File file2 = new File(ViewUtils.getDirPath("tmp"), s3);
            final String[] array2 = new String[this.activity.mFilePaths.size()];
            String s4 = "";
            long duration = 0L;
            // Builds ffmpeg's concat input as concat:a|b|c while summing each file's measured
            // duration, so mTimes ends with one total for the joined file.
            for (int i = 0; i < this.activity.mFilePaths.size(); ++i) {
                array2[i] = (String) this.activity.mFilePaths.get(i);
                final long cover = nativeUtil2.createCover();
                nativeUtil2.init(cover, array2[i]);
                final long n2 = nativeUtil2.getDuration(cover) / 1000;
                nativeUtil2.cleanup(cover);
                duration += n2;
                s4 = (TextUtils.isEmpty(s4) ? ("concat:" + array2[i]) : StringUtils.builderOf(s4, "|").append(array2[i]).toString());
            }
            nativeUtil2.ffmpegcmd(6, new String[] { "ffmpeg", "-i", s4, "-c", "copy", file2.getAbsolutePath() });
            this.activity.mFilePaths.clear();
            this.activity.mFilePaths.add(file2.getAbsolutePath());
            this.activity.mTimes.clear();
            this.activity.mTimes.add(duration);
        }
        // UI updates are posted to the main thread through a kind-2 UiTaskRunnable.
        this.activity.runOnUiThread(new UiTaskRunnable(2, this));
    }
    
    @Override
    public final void onDataRead() {
        // Only the first read after a reset (mStartTime 0) sets the clock and restarts handler
        // message 0. Removing the message first keeps a single one queued.
        if (this.activity.mStartTime <= 0L) {
            this.activity.mStartTime = System.currentTimeMillis();
            this.activity.mHandler.removeMessages(0);
            this.activity.mHandler.sendEmptyMessage(0);
        }
    }
    
    public AudioEditListener(final AudioEditActivity activity) {
        this.activity = activity;
    }
}
