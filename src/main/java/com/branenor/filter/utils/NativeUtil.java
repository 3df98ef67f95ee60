package com.branenor.filter.utils;

import android.graphics.Bitmap;

public class NativeUtil {
    static {
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("multi");
        } catch (UnsatisfiedLinkError e) {
            // the libraries are not part of this build: the methods the app calls work in NativeFallback
        }
    }

    public void ffmpegcmd(int argc, String[] argv) { NativeFallback.ffmpegcmd(argc, argv); }

    /**
     * 初始化，打开视频文件
     */
    public void init(long player,String path) { NativeFallback.init(player, path); }
    /**
     * Returns the screen width of the video
     */
    public native int getWidth(long player);

    /**
     * Returns the screen height of the video
     */
    public native int getHeight(long player);

    /**
     * Returns the frame rotation angle
     */
    public native int getRotate(long player);

    /**
     * Returns the duration of the video
     */
    public long getDuration(long player) { return NativeFallback.getDuration(player); }

    /**
     * Render a frame, output to Bitmap object
     */
    public native int drawFrameAt(long player,Bitmap bitmap, int desWidth, int desHeight);


    public long createCover() { return NativeFallback.createCover(); }


    public void cleanup(long player) { NativeFallback.cleanup(player); }
    public double getVolume(String path) { return NativeFallback.getVolume(path); }
    public int mergeMp3Files(String outputPath, String[] filePaths) { return NativeFallback.mergeFiles(outputPath, filePaths); }
    public void compress(String p1,String p2,long p3,long p4) { NativeFallback.compress(p1, p2, p3, p4); }
}
