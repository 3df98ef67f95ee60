/*
 * Holds the avatar image and the phone number and time text views of one list row. They are looked
 * up once when the row view is created, so binding code can reuse them.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class AvatarViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
	public final ImageView	avatar;
	public final TextView	phoneText;
	public final TextView	timeText;

	public AvatarViewHolder(View view) {
		super(view);
		avatar = view.findViewById(R.id.iv_avatar);
		phoneText = view.findViewById(R.id.tv_phone_number);
		timeText = view.findViewById(R.id.tv_time);
	}
}
