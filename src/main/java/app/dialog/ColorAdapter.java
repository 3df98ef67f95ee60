/*
 * Supplies one round color swatch per entry in the picker's colors array to a RecyclerView.
 * onCreateViewHolder inflates the item layout into a ColorViewHolder. onBindViewHolder gives its
 * color view a state list background: a filled oval with a white ring when selected, a plain solid
 * drawable otherwise. Each bound item gets a ThemeColorClickListener that holds this adapter, so
 * clicks reach the picker through the adapter's picker field.
 */
package app.dialog;

import app.ui.misc.StringUtils;
import app.ui.misc.UiUtils;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final ColorPickerDialog picker;

    public ColorAdapter(ColorPickerDialog picker) {
        this.picker = picker;
        UiUtils.getScreenWidth();
    }

    @Override
    public final int getItemCount() {
        // The count follows the colors array length, so an empty array shows no swatches.
        return picker.colors.length;
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder vh = (ColorViewHolder) holder;
        StateListDrawable shape = new StateListDrawable();
        int colorValue = picker.colors[position];
        int strokeWidth = UiUtils.dpToPx(1);
        GradientDrawable circleBgWithBorderNew = new GradientDrawable();
        circleBgWithBorderNew.setColor(colorValue);
        circleBgWithBorderNew.setShape(GradientDrawable.OVAL);
        // A 1dp opaque white stroke forms the ring that only the selected state shows.
        circleBgWithBorderNew.setStroke(strokeWidth, 0xffffffff);
        GradientDrawable drawable2 = UiUtils.createSolidDrawable(picker.colors[position]);
        // The selected entry must be added before the empty state set, because StateListDrawable
        // uses the first match and an empty set matches every state; in the other order the ring
        // would never show.
        shape.addState(new int[]{android.R.attr.state_selected}, circleBgWithBorderNew);
        shape.addState(new int[]{}, drawable2);
        vh.colorView.setBackground(shape);
        // A new listener is made on each bind, and it holds only the adapter, not the position.
        ThemeColorClickListener l = new ThemeColorClickListener(this);
        vh.itemView.setOnClickListener(l);
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull android.view.ViewGroup parent, int viewType) {
        View view = StringUtils.inflate(parent, R.layout.recycler_dialog_select_color, parent, false);
        return new ColorViewHolder(view);
    }
}
