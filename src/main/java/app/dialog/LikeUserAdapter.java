/*
 * RecyclerView adapter that shows a list of Link entries as AvatarViewHolder rows. Each row gets a
 * grey solid avatar background, a label built from Link.label or Link.fromId, and a date built
 * from Link.toId.
 */
package app.dialog;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.DateFormats;
import app.model.Link;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

import java.util.Date;
import java.util.List;

public final class LikeUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List users;

    public LikeUserAdapter(List list) {
        this.users = list;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // A null list is treated as empty, so the RecyclerView shows no rows instead of failing.
        List list = this.users;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        AvatarViewHolder avatarViewHolder = (AvatarViewHolder) viewHolder;
        Link link = (Link) this.users.get(i);
        GradientDrawable createSolidBackground = ViewUtils.createSolidBackground(Color.parseColor("#CCCCCC"));
        View view = avatarViewHolder.avatar;
        view.setBackground(createSolidBackground);
        String str = link.label;
        TextView textView = avatarViewHolder.phoneText;
        // A null label, or one of 7 characters or fewer, is not masked; the row shows a fixed
        // prefix followed by fromId instead.
        if (str == null || str.length() <= 7) {
            textView.setText("用户" + link.fromId);
        } else {
            // Masking keeps the first 3 and last 4 characters, e.g. "13812345678" becomes
            // "138****5678".
            textView.setText(str.substring(0, 3) + "****" + str.substring(str.length() - 4));
        }
        TextView textView2 = avatarViewHolder.timeText;
        // toId is read as a millisecond timestamp and formatted as yyyy.MM.dd; zero or negative
        // values show a fixed literal instead of a date.
        if (link.toId > 0) {
            textView2.setText(DateFormats.newChinaDateFormat("yyyy.MM.dd").format(new Date(link.toId)));
        } else {
            textView2.setText("刚刚");
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        return new AvatarViewHolder(StringUtils.inflate(recyclerView, R.layout.item_like_user, recyclerView, false));
    }
}
