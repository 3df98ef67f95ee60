/*
 * Bottom-anchored dialog, opened from ArticlePreviewActivity, that lists a supplied user list
 * through LikeUserAdapter. onCreate does all the setup. It pins the window to the bottom at full
 * width, puts the list size in the title, and wires the close button to onClick. It then attaches
 * a vertical LinearLayoutManager with the adapter, and styles the root with rounded top corners
 * and the close button with a faint theme-colour background. The constructor stores the list
 * reference as given.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.util.ArrayList;
import java.util.List;

public final class LikeUsersDialog extends Dialog implements View.OnClickListener {
    public RecyclerView recyclerView;
    public LikeUserAdapter adapter;
    public final List users;

    /**
     * The list must be non-null, because onCreate calls size() on it for the title and passes it
     * to the adapter.
     */
    public LikeUsersDialog(ArticlePreviewActivity articlePreviewActivity, ArrayList arrayList) {
        super(articlePreviewActivity, R.style.MyDialog);
        this.users = arrayList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view.getId() == R.id.tv_close) {
            dismiss();
        }
    }

    @Override // android.app.Dialog
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_like_users);
        Window window2 = getWindow();
        if (window2 != null) {
            // 80 is Gravity.BOTTOM and a width of -1 is MATCH_PARENT, so the dialog spans the full
            // screen width along the bottom edge.
            window2.setGravity(80);
            WindowManager.LayoutParams attributes = window2.getAttributes();
            attributes.width = -1;
            window2.setAttributes(attributes);
            window2.setWindowAnimations(R.style.DialogAnimFromBot);
        }
        View findViewById = findViewById(android.R.id.content);
        TextView textView = (TextView) findViewById(R.id.tv_title);
        TextView textView2 = (TextView) findViewById(R.id.tv_close);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        List list = this.users;
        // The title shows the entry count, e.g. a list of 3 users ends the title with "(3)".
        textView.setText("点赞列表 (" + list.size() + ")");
        textView2.setOnClickListener(this);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.recyclerView.getContext(), 1, false));
        LikeUserAdapter likeUserAdapter = new LikeUserAdapter(list);
        this.adapter = likeUserAdapter;
        this.recyclerView.setAdapter(likeUserAdapter);
        int themeColor = ColorUtils.getThemeColor();
        int dp = ViewUtils.dp(16.0f);
        // The radii array holds x,y pairs per corner: 16dp for top-left and top-right, 0 for
        // bottom-right and bottom-left, fitting a sheet that sits on the bottom edge; -1 is opaque
        // white.
        GradientDrawable createCornerBackground = ViewUtils.createCornerBackground(-1, new float[]{dp, dp, dp, dp, 0.0f, 0.0f, 0.0f, 0.0f});
        View findViewById2 = findViewById(R.id.dialog_root);
        if (findViewById2 != null) {
            findViewById2.setBackground(createCornerBackground);
        }
        // The close button background is a 4dp rounded shape in the theme colour passed through
        // scaleAlpha with 0.1f.
        int scaleAlpha = ColorUtils.scaleAlpha(0.1f, themeColor);
        textView2.setBackground(ViewUtils.createRoundBackground(ViewUtils.dp(4.0f), scaleAlpha));
        RecyclerView.Adapter currentAdapter = this.adapter;
        if (currentAdapter != null) {
            currentAdapter.notifyDataSetChanged();
        }
    }
}
