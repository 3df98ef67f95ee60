/*
 * Draws a hint over the outline row at selectedPosition: a white rounded rectangle with a
 * theme-colored outline and a hint string inside it. Nothing is drawn while selectedPosition is -1
 * or out of range, or while that row has no attached view holder. The paints and rects are created
 * once and reused in onDrawOver, so no objects are allocated per frame apart from the hint string
 * lookup.
 */
package app.ui.misc;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;

public final class MoveHintDecoration extends RecyclerView.ItemDecoration {
    public final OutlineFragment outlineFragment;
    /**
     * -1 means no highlight. The field is set from outside and read at each draw, so a change
     * appears on the list's next redraw.
     */
    public int selectedPosition = -1;

    public final RectF highlightRect = new RectF();
    public final Rect textBounds = new Rect();
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MoveHintDecoration(OutlineFragment outlineFragment) {
        this.outlineFragment = outlineFragment;

        // 描边
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4f);

        // 填充
        fillPaint.setStyle(Paint.Style.FILL);

        // 文字
        textPaint.setTextSize(40f);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 描边取主题色
        int coordinateColor = ColorUtils.getThemeColor();
        strokePaint.setColor(coordinateColor);
        fillPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.BLACK);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state){
        if (selectedPosition < 0 || selectedPosition >= parent.getAdapter().getItemCount())
            return;

        // Returns null when the row is scrolled off screen, so the hint appears only while the row
        // is visible.
        RecyclerView.ViewHolder holder = parent.findViewHolderForAdapterPosition(selectedPosition);
        if (holder == null || holder.itemView == null)
            return;

        View itemView = holder.itemView;
        float cornerRadius = ViewUtils.dpToPx(8);

        // 高亮区域矩形
        float left = itemView.getLeft() + itemView.getPaddingLeft();
        float top = itemView.getTop();
        float right = itemView.getRight() - itemView.getPaddingRight();
        float bottom = itemView.getBottom();

        highlightRect.set(left, top, right, bottom);

        // 绘制圆角矩形
        c.drawRoundRect(highlightRect, cornerRadius, cornerRadius, fillPaint);
        c.drawRoundRect(highlightRect, cornerRadius, cornerRadius, strokePaint);

        // 绘制文字
        String hintText = outlineFragment.getString(R.string.outline_move_hint);
        int paddingTextView = ViewUtils.dpToPx(10);

        // 获取文字尺寸并绘制（使用预分配的 Rect，避免每次 new）
        textPaint.getTextBounds(hintText, 0, hintText.length(), textBounds);

        // The paint is center-aligned, so x is the text's midpoint. Half the text width past the
        // 10dp inset puts the left edge of the text 10dp inside the box; for example, a box left
        // of 0 and text width 200 give x = inset + 100.
        float textX = left + paddingTextView + textBounds.width()/2;
        // Putting the baseline half the text height below the rect's center centers the text
        // vertically.
        float textY = highlightRect.centerY() + textBounds.height()/2;

        c.drawText(hintText, textX, textY, textPaint);
    }

}
