/*
 * ImageView that shows a looping loading animation of twelve frames at 100 ms each, so one cycle
 * lasts 1.2 s. The constructor builds the animation, sets it as the background and starts it, so
 * the animation runs as soon as the view is inflated, with no call from outside.
 */
package com.obvetro.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvetro.memoir.R;

public class IVProgressBar extends ImageView {
    public IVProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        AnimationDrawable animationDrawable = new AnimationDrawable();
        //为AnimationDrawable添加动画帧
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_01), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_02), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_03), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_04), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_05), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_06), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_07), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_08), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_09), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_10), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_11), 100);
        animationDrawable.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_12), 100);
        // 设置是否只播放一次，false表示循环播放
        animationDrawable.setOneShot(false);

        // The animation is set as the background rather than the image, so any src given to this
        // ImageView draws over it.
        setBackground(animationDrawable);
        // 播放动画
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }


}
