/*
 * Binds a list of Invitation objects to rows in the invite screen. onCreateViewHolder inflates
 * each row and styles its cancel button once with a rounded light-gray selector. onBindViewHolder
 * then fills the masked phone, status icon, status text and cancel button from the invitation at
 * that position. The list is kept by reference and getItemCount reads its size, so changes to it
 * appear only after the adapter is notified.
 */
package app.ui.misc;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.chat.AiChatMode;
import app.model.Invitation;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.App;
import com.obvetro.memoir.ui.InviteActivity;

import java.util.ArrayList;
import java.util.List;

public final class InviteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final InviteActivity activity;
    /**
     * A raw List whose elements onBindViewHolder casts to Invitation.
     */
    public final List inviteList;

    public InviteAdapter(InviteActivity activity, ArrayList list) {
        this.activity = activity;
        this.inviteList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        InviteActivity act = activity;
    	LayoutInflater inflater = act.getLayoutInflater();
        View view = inflater.inflate(R.layout.recycler_invite_item, parent, false);
        InviteViewHolder holder = new InviteViewHolder(this, view);

        // 邀请取消按钮背景
        TextView tvCancel = holder.cancelText;
        int theme = ColorUtils.getThemeColor();
        // An opaque light gray. The selector's second color is this fill with its alpha scaled by
        // 0.7.
        int fill = 0xFFF0F0F0;

        float radius = ViewUtils.dpToPx(30);
        // The 30dp corner radius is passed as a one-element array.
        tvCancel.setBackground(ViewUtils.createRoundSelector(fill, ColorUtils.scaleAlpha(0.7f, fill), new float[]{radius}));
        tvCancel.setTextColor(Color.BLACK);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InviteViewHolder viewHolder = (InviteViewHolder) holder;
        Invitation invite = (Invitation) inviteList.get(position);

        // 手机号模糊处理
        String phoneNumber = app.common.StringUtils.maskPhone(invite.phoneNumber);
        // When masking gives an empty string, the row falls back to the numeric user id.
        if (TextUtils.isEmpty(phoneNumber))
            phoneNumber = "" + invite.toUserId;

        viewHolder.phoneText.setText(phoneNumber);
        ViewUtils.setScaledTextSize(viewHolder.phoneText, 2.8f);

        // 显示邀请状态图标
        if (invite.status == 2)
            viewHolder.statusIcon.setImageResource(R.drawable.invite_accepted);
        else if (invite.status == 3)
            viewHolder.statusIcon.setImageResource(R.drawable.invite_refused);
        else
            viewHolder.statusIcon.setImageResource(R.drawable.invite_inviting);

        // Index 0 shows the inviting text, 1 the accepted text and 2 the refused text; any other
        // index leaves the status empty.
        int statusIndex = AiChatMode.getStatusIndex(invite.status);
        String status = "";
        if(statusIndex!= 0){
            if(statusIndex == 1){
                status = ViewUtils.getContext(App.instance).getString(R.string.inviter_accept);
            }else if(statusIndex == 2){
                status = ViewUtils.getContext(App.instance).getString(R.string.inviter_refused);
            }
        }else {
            status = ViewUtils.getContext(App.instance).getString(R.string.inviter_inviting);
        }
        viewHolder.statusText.setText(status);
        ViewUtils.setScaledTextSize(viewHolder.statusText, 2.4f);

        // 邀请取消按钮(待确认或已接受时可取消)
        String cancelText = this.activity.getString(R.string.invite_cancel);
        viewHolder.cancelText.setText(cancelText);
        ViewUtils.setScaledTextSize(viewHolder.cancelText, 2.4f);

        // The cancel button is visible only for status 1 or 2 and is otherwise GONE, so it takes
        // no space. The listener is set on each bind because holders are reused, and it captures
        // this invitation and position.
        int status2 = invite.status;
        if ((status2 == 1) || (status2 == 2)) {
            viewHolder.cancelText.setVisibility(View.VISIBLE);
            viewHolder.cancelText.setOnClickListener(new InviteCancelListener(viewHolder, invite, position));
        } else {
            viewHolder.cancelText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return inviteList.size();
    }


}
