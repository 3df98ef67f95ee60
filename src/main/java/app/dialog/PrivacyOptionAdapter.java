/*
 * RecyclerView adapter for a PrivacyMenuDialog's options. Each row shows the option label and a
 * theme-tinted check that is visible only when the option id equals the dialog's current mode.
 * Every bind attaches a fresh PrivacyOptionClickListener holding this adapter, the option and the
 * holder, and that listener changes the mode and rebinds the list.
 */
package app.dialog;

import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;
import app.ui.misc.StringUtils;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

import java.util.ArrayList;
import java.util.List;

public final class PrivacyOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final PrivacyMenuDialog owner;
    public final List options;

    public PrivacyOptionAdapter(PrivacyMenuDialog privacyMenuDialog, ArrayList arrayList) {
        this.owner = privacyMenuDialog;
        this.options = arrayList;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // options must be non-null; there is no null guard here.
        return this.options.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        PrivacyOptionHolder privacyOptionHolder = (PrivacyOptionHolder) viewHolder;
        PrivacyOption privacyOption = (PrivacyOption) this.options.get(i);
        privacyOptionHolder.text.setText(privacyOption.label);
        int i2 = this.owner.mode;
        int i3 = privacyOption.id;
        ImageView imageView = privacyOptionHolder.check;
        if (i3 == i2) {
            imageView.setVisibility(0);
        } else {
            imageView.setVisibility(8);
        }
        // A new listener is attached on each bind, so a recycled holder always reacts for the
        // option it currently shows.
        privacyOptionHolder.itemView.setOnClickListener(new PrivacyOptionClickListener(this, privacyOption, privacyOptionHolder));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup recyclerView, int i) {
        PrivacyOptionHolder privacyOptionHolder = new PrivacyOptionHolder(StringUtils.inflate(recyclerView, R.layout.recycler_item_privacy_option, recyclerView, false));
        // The tinted check bitmap is created once per holder here rather than on every bind.
        Bitmap createTintedBitmap = ViewUtils.getTintedBitmap(R.mipmap.gou, ColorUtils.getThemeColor());
        privacyOptionHolder.check.setImageBitmap(createTintedBitmap);
        return privacyOptionHolder;
    }
}
