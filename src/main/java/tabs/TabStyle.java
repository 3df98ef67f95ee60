/*
 * Builds plain, centred, single-line text tabs and restyles them when the selection changes; the
 * two methods find each other's views through the tv_content id.
 */
package tabs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import app.ui.misc.ViewUtils;
import app.widget.TagAdapter;

import com.obvetro.memoir.R;

/**
 * PagerSlider 默认的标签样式：文字标签，选中时换颜色
 */
public class TabStyle implements TagAdapter {
    public int textColor;
    public float textSize;
    public int selectedTextColor;

    public TabStyle(int textColor, float textSize, int selectedTextColor) {
        this.textColor = textColor;
        this.textSize = textSize;
        this.selectedTextColor = selectedTextColor;
    }

    @Override
    public View createView(Context context, int index, String text) {
        TextView tv = new TextView(context);
        // updateView finds the text view by this id; without it, the tab would never get its size
        // or colour.
        tv.setId(R.id.tv_content);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine();
        return tv;
    }

    @Override
    public void updateView(View view, int position, boolean selected) {
        TextView tv = (TextView) view.findViewById(R.id.tv_content);
        // A view without tv_content, such as one built by another adapter, is left as it is.
        if (tv != null) {
            ViewUtils.setTextSizeScaled(tv, textSize);
            tv.setTextColor(selected ? selectedTextColor : textColor);
        }
    }
}
