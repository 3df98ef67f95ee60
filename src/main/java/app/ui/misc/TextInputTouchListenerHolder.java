/*
 * Bundles the text input activity into one object that serves as both the AI polish listener and
 * the AI guide listener.
 */
package app.ui.misc;

import app.gesture.AiGuideListener;
import app.gesture.AiPolishListener;

import com.obvetro.memoir.ui.TextInputActivity;

/**
 * 文本输入页的回调实现
 */
public final class TextInputTouchListenerHolder implements AiPolishListener, AiGuideListener {

    public final TextInputActivity activity;

    public TextInputTouchListenerHolder(TextInputActivity activity) {
        this.activity = activity;
    }
}
