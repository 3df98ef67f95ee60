/*
 * Builds a cancelable article-list dialog with a rounded white panel, a title and a theme-coloured
 * cancel button. The ArticleListAdapter created here has no list of its own; it reads articles
 * through its host reference, so it sees whatever list this object holds. The constructor only
 * builds the window, and showing it is left to whoever holds dialog.
 */
package app.dialog;

import app.common.ColorUtils;
import app.model.SyncTask;
import app.ui.misc.ViewUtils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obvetro.memoir.R;
import com.obvetro.widget.RCVMaxHeight;

import java.util.List;

/**
 * Dialog listing the given articles under a title. It holds the list, the user id and activity for
 * the adapter and the row clicks.
 */
public final class ArticleListDialog {
    // 笔记列表
    public final List<SyncTask> articles;
    // 用户ID
    public final long userId;
    // 调用者所在的活动
    public final Activity activity;
    // 弹窗对象
    public final Dialog dialog;

    // 构造函数
    public ArticleListDialog(String source, List<SyncTask> articles, long userId, FragmentActivity activity) {
        // 记录参数值
        this.articles = articles;
        this.userId = userId;
        this.activity = activity;
        // 创建弹窗
        dialog = new Dialog(activity, R.style.MyDialog);
        // Both a tap outside and the back key close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // 获取当前的主题颜色
        int themeColor = ColorUtils.getThemeColor();

        // 获取弹窗内容容器并设置内容视图
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_article_list);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        // 指定弹框宽度
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width less dp2px(40); if that call returns 120, a 1080 px screen
        // gives a 960 px wide dialog.
        params.width = ViewUtils.getScreenWidth() - ViewUtils.dp2px(40);
        window.setAttributes(params);

        // 获取根容器并设置背景
        ConstraintLayout parentLayout = window.findViewById(R.id.csl_parent);
        int radius = ViewUtils.dp2px(5);
        parentLayout.setBackground(ViewUtils.roundRectDrawable(radius, Color.WHITE));

        // 设置标题
        TextView titleView = window.findViewById(R.id.tv_title);
        // The source argument is used only as the title text.
        titleView.setText(source);
        ViewUtils.setScaledTextSize(titleView, 3.2f);

        // 获取列表容器视图
        RCVMaxHeight recyclerView = window.findViewById(R.id.rv_articles);
        // 设置列表样式
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // 为列表容器设置适配器
        recyclerView.setAdapter(new ArticleListAdapter(this));

        // 取消按钮
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        // The cancel text gets a pressed-state background, so a tap shows feedback.
        tvCancel.setBackground(ViewUtils.pressedDrawable(0xFFFFFF, 0x11000000, null));
        // 设置按钮点击事件
        tvCancel.setOnClickListener(new ArticleListDismissListener(this));
        // The theme colour is read once at construction, so a later theme change does not restyle
        // a dialog that is already built.
        tvCancel.setTextColor(themeColor);
        ViewUtils.setScaledTextSize(tvCancel, 2.8f);
    }
}
