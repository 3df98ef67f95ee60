/*
 * Holds the title and time text views of a voice row, found by id once when the holder is created
 * so binding can reuse them.
 */
package app.ui.misc;

import android.view.View;
import android.widget.TextView;

import com.obvetro.memoir.R;

public final class VoiceViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {
    public final TextView voiceTitleView;
    public final TextView voiceTimeView;

    public VoiceViewHolder(View convertView) {
        super(convertView);
        voiceTitleView = (TextView) convertView.findViewById(R.id.tv_voice_title);
        voiceTimeView = (TextView) convertView.findViewById(R.id.tv_voice_time);
    }
}
