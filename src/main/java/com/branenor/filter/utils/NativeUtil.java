package com.branenor.filter.utils;

import android.graphics.Bitmap;

public class NativeUtil {
    static {
        System.loadLibrary("ffmpeg");
        System.loadLibrary("multi");
    }

    public native void ffmpegcmd(int argc, String[] argv);

    /**
     * 初始化，打开视频文件
     */
    public native void init(long player,String path);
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
    public native int getDuration(long player);

    /**
     * Render a frame, output to Bitmap object
     */
    public native int drawFrameAt(long player,Bitmap bitmap, int desWidth, int desHeight);


    public native long createCover();


    public native void cleanup(long player);
    public native double getVolume(String path);
    public native int mergeMp3Files(String outputPath, String[] filePaths);
    public native void compress(String p1,String p2,long p3,long p4);
}
