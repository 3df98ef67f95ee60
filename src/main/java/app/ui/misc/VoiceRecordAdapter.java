/*
 * Lists voice recordings for MainActivity from the list passed to the constructor, which the
 * adapter keeps by reference. Each row shows the file name without its folder and extension, or 音频
 * plus the id when there is no path. It also shows the creation time formatted with the
 * yyyy-MM-dd-HHmmss pattern.
 */
package app.ui.misc;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.common.DateFormats;
import app.model.VoiceRecord;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public final class VoiceRecordAdapter extends RecyclerView.Adapter {
    public final MainActivity activity;
    public final List records;

    public VoiceRecordAdapter(MainActivity activity, ArrayList records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.item_voice_record, parent, false);
        return new VoiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VoiceViewHolder vh = (VoiceViewHolder) holder;
        VoiceRecord record = (VoiceRecord) records.get(position);
        // Show the file name without directory and extension
        String path = record.path;
        if (path != null) {
            // The folder is stripped before the extension so that a dot in a directory name is not
            // taken for one. Example: "/rec/v1.2/note.m4a" becomes "note.m4a" and then "note";
            // "take.1.aac" becomes "take.1"; a name with no dot is kept whole.
            int index = path.lastIndexOf("/");
            if (index >= 0) {
                path = path.substring(index + 1);
            }
            index = path.lastIndexOf(".");
            if (index >= 0) {
                path = path.substring(0, index);
            }
        }
        vh.voiceTitleView.setText(path == null ? "音频 " + record.id : path);
        // A new formatter is made on every bind, and the timestamp is passed boxed as a Long.
        String createString = DateFormats.newLocalDateFormat("yyyy-MM-dd-HHmmss").format(Long.valueOf(record.createTime));
        vh.voiceTimeView.setText(StringUtils.concat("创建时间: ", createString));
        // Each bind attaches a fresh OutlineClickListener that receives only the adapter.
        vh.itemView.setOnClickListener(new OutlineClickListener(this));
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
