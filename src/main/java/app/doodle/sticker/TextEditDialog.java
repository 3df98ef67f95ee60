/*
 * A full-screen dialog where the user types text, picks a color and toggles a colored background,
 * then on confirm adds a TextStickerView to the picture editor. onCreate wires up the color group,
 * the background toggle, the return and confirm buttons and a root touch listener. onStart resets
 * the input, toggle and color each time the dialog shows and raises the soft keyboard.
 * updateTextStyle keeps the preview in step with selectedColor and the toggle. onClick copies the
 * same styling onto the new sticker, places it in the editor and registers it with the editor's
 * crop region.
 */
package app.doodle.sticker;

import app.ui.misc.PictureEditCallback;
import app.ui.misc.ViewUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obvetro.memoir.R;
import com.obvetro.widget.doodle.ColorGroup;
import com.obvetro.widget.doodle.PictureEditView;
import com.obvetro.widget.doodle.TextStickerView;

public final class TextEditDialog extends Dialog
        implements RadioGroup.OnCheckedChangeListener, android.view.View.OnClickListener, View.OnTouchListener
{

    private final PictureEditCallback editorHost;

    private EditText textInput;
    private ColorGroup colorGroup;
    private View backgroundToggle;

    private int selectedColor;

    public TextEditDialog(Context context, PictureEditCallback editorHost)
    {
        // Content is set here, so the views onCreate looks up already exist when the dialog is
        // first shown.
        super(context, R.style.TextEditDialog);
        setContentView(R.layout.edit_text_dialog);
        this.editorHost = editorHost;

        Window window = getWindow();
        if (window != null)
        {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        colorGroup = findViewById(R.id.customColorGroup);
        colorGroup.setOnCheckedChangeListener(this);

        textInput = findViewById(R.id.et_text);
        textInput.requestFocus();
        // The input background is a rounded GradientDrawable with a 10dp radius and color 0;
        // updateTextStyle casts it back, so it must stay a GradientDrawable.
        GradientDrawable drawable = ViewUtils.createRoundedDrawable(ViewUtils.dpToPx(getContext(), 10.0F), 0);

        textInput.setBackground(drawable);
        backgroundToggle = findViewById(R.id.iv_enable_bg);
        backgroundToggle.setOnClickListener(this);

        ((ImageView)findViewById(R.id.iv_return)).setOnClickListener(this);
        ((ImageView)findViewById(R.id.iv_ok)).setOnClickListener(this);

        // Touches on the dialog root bring the keyboard back through onTouch.
        findViewById(R.id.root_dialog).setOnTouchListener(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // onStart runs on every show, so the text, toggle and color are reset each time instead of
        // being kept from the last use.
        textInput.setText("");
        selectedColor = colorGroup.getCheckColor();
        backgroundToggle.setSelected(false);

        updateTextStyle(false);

        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
        {
            textInput.requestFocus();
            manager.showSoftInput(textInput, 0);
        }

        StickerDefaults.getInstance();
        // This fixed color replaces the one updateTextStyle just set, and the color group is then
        // checked to match it, while selectedColor keeps the value read above.
        textInput.setTextColor(0xFFFF5151);

        // 回显选中的颜色
        colorGroup.setCheckColor(textInput.getCurrentTextColor());
    }

    /*
     * 若文本有背景，背景设为所选颜色；所选为白色时用黑字，其他颜色用白字。
     * 若文本无背景，直接设置字的颜色，把背景清空。
     */
    private void updateTextStyle(boolean withBackground)
    {
        GradientDrawable drawable = (GradientDrawable)textInput.getBackground();

        if (withBackground)
        {
            // -1 is 0xFFFFFFFF, opaque white as an ARGB int, so a white background gets black
            // text.
            boolean blackPlusWhite = selectedColor == -1;

            textInput.setTextColor(blackPlusWhite ? 0xFF000000 : 0xFFFFFFFF);

            drawable.setColor(selectedColor);
        }
        else
        {
            textInput.setTextColor(selectedColor);
            // Color 0 is fully transparent, which removes the background.
            drawable.setColor(0);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        // The color is read back from the group rather than from the checked id, and the current
        // toggle state is applied again.
        selectedColor = colorGroup.getCheckColor();
        updateTextStyle(backgroundToggle.isSelected());
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.iv_ok)
        {
            // 获取文字框的内容
            String text = textInput.getText().toString();
            // 如果内容不为空，则添加文字贴图
            if (!TextUtils.isEmpty(text) && editorHost != null)
            {
                // This runs only for non-empty text; the data records the background flag, while
                // the text and color go straight onto the sticker's TextView.
                TextStickerData data = new TextStickerData(text, selectedColor, backgroundToggle.isSelected());
                PictureEditView pictureView = editorHost.activity.editView;
                TextStickerView sticker = new TextStickerView(pictureView.getContext(), null, 0);
                sticker.stickerData = data;
                TextView textView = sticker.textView;
                if (textView != null)
                {
                    textView.setText(text);
                    // The styling repeats updateTextStyle's rules on the sticker's own TextView,
                    // whose background must also be a GradientDrawable; with a background the
                    // sticker gets 20px padding on each side.
                    GradientDrawable background = (GradientDrawable)sticker.textView.getBackground();
                    if (sticker.stickerData.withBackground)
                    {
                        sticker.textView.setTextColor(selectedColor == -1 ? 0xFF000000 : 0xFFFFFFFF);
                        background.setColor(selectedColor);
                        sticker.setPadding(20, 20, 20, 20);
                    }
                    else
                    {
                        sticker.textView.setTextColor(selectedColor);
                        background.setColor(0);
                        sticker.setPadding(0, 0, 0, 0);
                    }
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                // Placing the sticker at the editor's scroll offset ties it to the scrolled-to
                // area rather than to the content origin.
                sticker.setX(pictureView.getScrollX());
                sticker.setY(pictureView.getScrollY());
                pictureView.addView(sticker, params);
                sticker.host = pictureView;
                // host is set before the region is told about the sticker.
                pictureView.cropRegion.onStickerAdded(sticker);
            }

            // Confirm always closes the dialog, so empty text just dismisses it.
            dismiss();
        }
        else if (id == R.id.iv_return)
        {
            dismiss();
        }
        else if (id == R.id.iv_enable_bg)
        {
            // The toggle's selected flag is the only record of the background choice;
            // onCheckedChanged and confirm both read it.
            boolean selected = !view.isSelected();
            view.setSelected(selected);
            updateTextStyle(selected);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        InputMethodManager manager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
        {
            textInput.requestFocus();
            manager.showSoftInput(textInput, 0);
        }
        // Returning false lets the touch carry on to other handlers after the keyboard is shown.
        return false;
    }

}
