/*
 * One TextWatcher class with three behaviours chosen by mode. Mode 0, built with a LoginActivity,
 * shows the clear button for non-empty text and reformats the phone input from its digits and the
 * country code's digits. Mode 1 toggles an ImageView in onTextChanged, and any other mode does the
 * same in afterTextChanged. target holds the last digit string in mode 0 and the ImageView
 * otherwise.
 */
package app.ui.misc;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import app.common.StringUtils;

import com.obvetro.memoir.ui.LoginActivity;

/**
 * 输入框监听（手机号格式化与清除按钮显示）
 */
public final class InputWatcher implements TextWatcher {

    public final int mode;
    public final Object owner;
    /**
     * Not final: in mode 0 it is replaced by each new digit string.
     */
    public Object target;

    public InputWatcher(LoginActivity activity) {
        this.mode = 0;
        this.owner = activity;
        this.target = "";
    }

    public final void afterTextChanged(Editable editable) {
        switch (mode) {
            case 0:
            case 1:
                break;
            default:
                // 根据输入内容显示或隐藏清除按钮
                if (editable == null || editable.length() < 1) {
                    ((ImageView) target).setVisibility(View.GONE);
                } else {
                    ((ImageView) target).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public final void beforeTextChanged(CharSequence text, int start, int before, int count) {

    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        switch (mode) {
            case 0:
                int i = text == null ? 0 : text.length();
                String stringFromEdit = StringUtils.digitsOnly(text.toString());
                // 根据编辑框中内容来更新窗体显示
                LoginActivity activity = (LoginActivity) owner;
                if (i >= 1) {
                    activity.clearButton.setVisibility(View.VISIBLE);
                } else {
                    activity.clearButton.setVisibility(View.GONE);
                }
                // 内容未变化时不重新设置，避免重复触发
                if (!stringFromEdit.equals((String) target)) {
                    target = stringFromEdit;
                    String formatted = StringUtils.formatPhone(stringFromEdit, StringUtils.digitsOnly(activity.countryCodeView.getText().toString()));
                    // The cursor position is computed from the formatted text and the field's
                    // current state before setText replaces the content.
                    int adjustCursor = StringUtils.adjustCursor(formatted, activity.phoneInput);
                    activity.phoneInput.setText(formatted);
                    activity.phoneInput.setSelection(adjustCursor);
                    return;
                }
                return;
            case 1:
                if (text != null && text.length() >= 1) {
                    ((ImageView) target).setVisibility(View.VISIBLE);
                    break;
                } else {
                    ((ImageView) target).setVisibility(View.GONE);
                    break;
                }
            default:
                break;
        }
    }

    public InputWatcher(Object owner, ImageView target, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }
}
