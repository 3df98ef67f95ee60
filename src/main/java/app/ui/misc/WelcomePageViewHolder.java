/*
 * Holds a welcome page's title, subtitle and logo views, looked up once from the item layout. It
 * scales the title text by 4.0 and the subtitle text by 3.0 through ViewUtils.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

/**
 * WelcomePageViewHolder 欢迎页
 */
public final class WelcomePageViewHolder extends RecyclerView.ViewHolder {

    public final TextView mainTitle; 
    public final TextView subTitle; 
    public final ImageView logo; 

    public WelcomePageViewHolder(View view) {
        super(view);
        mainTitle = view.findViewById(R.id.tv_main_title);
        subTitle = view.findViewById(R.id.tv_sub_title);
        logo = view.findViewById(R.id.iv_logo);
        ViewUtils.scaleTextSize(mainTitle, 4.0f);
        ViewUtils.scaleTextSize(subTitle, 3.0f);
    }
}
