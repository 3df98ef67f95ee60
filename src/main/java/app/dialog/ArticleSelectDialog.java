/*
 * Builds a cancelable dialog from which the user picks an article, and starts background loading
 * as soon as it is built. The list starts empty and is rendered by an ArticleSelectAdapter that
 * reads this object's articles field. So rows appear only once that list is filled and the adapter
 * is notified. Clicking a row leads through ArticleClickListener, which reads source and dialog
 * from this object.
 */
package app.dialog;

import app.common.ColorUtils;
import app.model.SyncTask;
import app.support.ArticleSource;
import app.task.BackgroundTask;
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

import java.util.ArrayList;

public final class ArticleSelectDialog {
    // 目标笔记结构引用
    public final ArticleSource source;
    // 笔记列表
    public final ArrayList<SyncTask> articles = new ArrayList<>();
    // 适配器对象
    public final ArticleSelectAdapter adapter;
    // 弹窗对象
    public final Dialog dialog;
    // 调用者所在的活动
    public final Activity activity;
    // 时间戳
    public final long timestamp;
    // 起始位置
    public int position = 0;
    // 正在查询的标记
    public boolean loading = false;
    // 初始为 true 的状态标记
    public boolean visible = true;

    // 构造函数
    public ArticleSelectDialog(long timestamp, FragmentActivity activity, ArticleSource source) {
        // 记录参数值
        this.timestamp = timestamp;
        this.activity = activity;
        this.source = source;
        // 创建弹窗
        dialog = new Dialog(activity, R.style.MyDialog);
        // Taps outside and the back key both close it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // 获取当前的主题颜色
        int themeColor = ColorUtils.getThemeColor();

        // 获取弹窗内容容器并设置内容视图
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_select_article);
        window.setWindowAnimations(R.style.DialogWindowAnim);

        // 指定弹框宽度
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is the screen width less dp2px(40).
        params.width = ViewUtils.getScreenWidth() - ViewUtils.dp2px(40);
        window.setAttributes(params);

        // 获取根容器并设置背景
        ConstraintLayout parentLayout = window.findViewById(R.id.csl_parent);
        int radius = ViewUtils.dp2px(5);
        parentLayout.setBackground(ViewUtils.roundRectDrawable(radius, Color.WHITE));

        // 设置标题
        TextView titleView = window.findViewById(R.id.tv_title);
        // The title text comes from the layout; only its size is scaled here.
        ViewUtils.setScaledTextSize(titleView, 3.2f);

        // 获取列表容器视图
        RCVMaxHeight recyclerView = window.findViewById(R.id.rv_articles);
        // 设置列表样式
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
        // Unlike the list dialog's adapter, this one is kept in a field, so the rendered list can
        // be refreshed through it later.
        adapter = new ArticleSelectAdapter(this);
        // 为列表容器设置适配器
        recyclerView.setAdapter(adapter);
        // The scroll listener is also given this dialog.
        recyclerView.addOnScrollListener(new androidx.recyclerview.widget.m_2(7, this));

        // 取消按钮
        TextView tvCancel = window.findViewById(R.id.tv_cancel);
        tvCancel.setBackground(ViewUtils.pressedDrawable(0xFFFFFF, 0x11000000, null));
        // 设置按钮点击事件
        tvCancel.setOnClickListener(new ArticleSelectDismissListener(this));
        tvCancel.setTextColor(themeColor);
        ViewUtils.setScaledTextSize(tvCancel, 2.8f);

        // 启动后台任务
        BackgroundTask task = new BackgroundTask(17, this);
        // The task is created and started last. This means every final field, including adapter
        // and dialog, is already set by the time the task receives this dialog.
        task.start();
    }
}
