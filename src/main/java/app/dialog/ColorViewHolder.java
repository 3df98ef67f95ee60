/*
 * Holds the swatch view, found by id in an inflated color item, so the adapter can set its
 * background on each bind without searching the item again.
 */
package app.dialog;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class ColorViewHolder extends RecyclerView.ViewHolder {

    public final View colorView;

    public ColorViewHolder(@NonNull View itemView) {
        super(itemView);
        this.colorView = itemView.findViewById(R.id.v);
    }
}
