/*
 * Caches a card row's title, dot and left and right button views once, when the holder is built,
 * so adapter binding reaches them through the final fields without repeating the lookups.
 */
package app.ui.misc;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * 卡片视图
 */
public final class CardViewHolder extends RecyclerView.ViewHolder {

    /**
     * 左按钮
     */
    public final LinearLayout leftLayout;
    /**
     * bullet
     */
    public final View dotView;
    /**
     * 标题
     */
    public final TextView titleView;
    /**
     * 右按钮
     */
    public final LinearLayout rightLayout;

    /**
     * 构造函数
     *
     * @param body 主体
     */
    public CardViewHolder(View body) {
        // Each lookup is cast to the widget type its field declares, so a layout whose views
        // differ in type throws ClassCastException here; an id missing from the layout leaves its
        // field null.
        super(body);
        // Init views

        // 标题
        this.titleView = (TextView) body.findViewById(R.id.tv_card_title);

        // Bullet
        this.dotView = body.findViewById(R.id.v_card_dot);

        // 详情
        LinearLayout bottom = (LinearLayout) body.findViewById(R.id.ll_card_details);

        // 按钮
        this.leftLayout = (LinearLayout) body.findViewById(R.id.ll_left);
        this.rightLayout = (LinearLayout) body.findViewById(R.id.ll_right);
    }
}
