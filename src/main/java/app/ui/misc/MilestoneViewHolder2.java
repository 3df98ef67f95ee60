/*
 * A plain holder for two text views, with no behavior of its own.
 */
package app.ui.misc;

import android.widget.TextView;

public final class MilestoneViewHolder2 {
    public TextView titleView, subtitleView;


}
