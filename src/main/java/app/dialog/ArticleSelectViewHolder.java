/*
 * Row holder for the article-choosing list. It looks up the name, word-count and edit-time views
 * once per inflated row, so binding a row only has to set their text.
 */
package app.dialog;

import app.ui.misc.ViewUtils;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class ArticleSelectViewHolder extends RecyclerView.ViewHolder {
    // 笔记名称
    public final TextView nameView;
    // 字数
    public final TextView wordCountView;
    // 编辑时间
    public final TextView editTimeView;

    // 构造函数
    public ArticleSelectViewHolder(@NonNull View i) {
        super(i);
        // 提取子视图对象
        nameView = i.findViewById(R.id.tv_article_name);
        wordCountView = i.findViewById(R.id.tv_word_count);
        editTimeView = i.findViewById(R.id.tv_edit_time);
        // 设置整体背景
        View layout = i.findViewById(R.id.ll_parent);
        // The row's ll_parent gets a pressed-state background, so a tap shows feedback.
        layout.setBackground(ViewUtils.pressedDrawable(0xFFFFFF, 0x11000000, null));
    }
}
