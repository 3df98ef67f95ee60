/*
 * Lets a floating button on the text input page be dragged inside the rl_parent layout while still
 * working as a button. DOWN stores the offset between the view and the finger and clears the
 * activity's edited flag. MOVE places and clamps the view, and sets the flag once a step exceeds
 * 20 pixels. UP performs a click only if the flag stayed false.
 */
package app.ui.misc;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.TextInputActivity;

/**
 * 悬浮按钮拖拽
 */
public final class DraggableTouchListener implements View.OnTouchListener {

    public final TextInputActivity activity;

    public DraggableTouchListener(TextInputActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        TextInputActivity activity = this.activity;
        switch (action) {
            case 0: // ACTION_DOWN
                // The offset is the view position minus the raw finger position. A view at x 100
                // touched at raw x 150 stores -50, so a move to raw x 180 puts the view at 130 and
                // the grab point stays under the finger.
                activity.touchStartX = view.getX() - event.getRawX();
                activity.touchStartY = view.getY() - event.getRawY();
                activity.edited = false;
                break;

            case 1: // ACTION_UP
                // 触发点击事件（如果是一次点击而不是拖动）
                if (!activity.edited) {
                    view.performClick();
                }
                break;

            case 2: // ACTION_MOVE
                // 计算新的位置
                float newX = event.getRawX() + activity.touchStartX;
                float newY = event.getRawY() + activity.touchStartY;
                // 检测是否进行了拖动
                if (!activity.edited &&
                        (Math.abs(newX - view.getX()) > 20 ||
                                Math.abs(newY - view.getY()) > 20)) {
                    // The 20 pixel test compares against the view's current position, which every
                    // MOVE already updates, so it measures one event's step, not the distance from
                    // the DOWN point.
                    activity.edited = true;
                }
                // 获取父布局的宽高
                View parentView = (RelativeLayout) activity.findViewById(R.id.rl_parent);
                int parentWidth = parentView.getWidth();
                int parentHeight = parentView.getHeight();
                // 确保按钮不会移出父布局的左边界和上边界
                if (newX < 0) {
                    newX = 0;
                }
                if (newY < 0) {
                    newY = 0;
                }
                // 确保按钮不会移出父布局的右边界和下边界
                if (newX > (parentWidth - view.getWidth())) {
                    newX = parentWidth - view.getWidth();
                }
                if (newY > (parentHeight - view.getHeight())) {
                    newY = parentHeight - view.getHeight();
                }
                // 应用新的位置
                view.setX(newX);
                view.setY(newY);
                break;

            default:
                return false;
        }
        return true;
    }
}
