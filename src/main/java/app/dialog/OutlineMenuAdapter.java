/*
 * BaseAdapter for OutlineSelectDialog's ListView. Row 0 is the current user's own entry, and rows
 * 1..n map to dialog.items[i-1], each an Invitation labelled by phone number or, if that is empty,
 * by fromUserId. A check icon marks the row whose id string equals dialog.selectedValue. Row views
 * are recycled with an OutlineViewHolder kept in the view tag.
 */
package app.dialog;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.model.Invitation;
import app.ui.misc.ViewUtils;

import com.obvetro.memoir.R;

import java.util.List;

public final class OutlineMenuAdapter extends BaseAdapter {
    public final OutlineSelectDialog dialog;
    public final Activity activity;

    public OutlineMenuAdapter(OutlineSelectDialog outlineSelectDialog, FragmentActivity fragmentActivity) {
        this.dialog = outlineSelectDialog;
        this.activity = fragmentActivity;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        List list = this.dialog.items;
        // One extra row is added for the user's own entry, so a null or empty list still yields 1
        // row; e.g. 2 invitations give 3 rows.
        return (list == null ? 0 : list.size()) + 1;
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        OutlineViewHolder OutlineViewHolder;
        Bitmap createTintedBitmap;
        ColorStateList createColorStateList;
        View inflate;
        TextView textView;
        String str;
        final Activity activity = this.activity;
        // Text colours, the tinted check bitmap and the adaptive text size are set only when a row
        // is first inflated; recycled rows keep that styling and only get new text and check
        // visibility.
        if (view == null) {
            OutlineViewHolder = new OutlineViewHolder();
            inflate = activity.getLayoutInflater().inflate(R.layout.listview_outline_select, viewGroup, false);
            OutlineViewHolder.menuText = (TextView) inflate.findViewById(R.id.tv_menu);
            createColorStateList = ViewUtils.createColorStateList(-16777216, 16777215, android.R.attr.state_pressed);
            OutlineViewHolder.menuText.setTextColor(createColorStateList);
            LinearLayout parentLayout = (LinearLayout) inflate.findViewById(R.id.ll_parent);
            OutlineViewHolder.checkIcon = (ImageView) inflate.findViewById(R.id.iv_check);
            createTintedBitmap = ViewUtils.getTintedBitmap(R.mipmap.gou, ColorUtils.getThemeColor());
            OutlineViewHolder.checkIcon.setImageBitmap(createTintedBitmap);
            inflate.setTag(OutlineViewHolder);
            ViewUtils.setAdaptiveTextSize(OutlineViewHolder.menuText, 2.8f);
        } else {
            OutlineViewHolder = (OutlineViewHolder) view.getTag();
            inflate = view;
        }
        OutlineSelectDialog outlineSelectDialog = this.dialog;
        if (i == 0) {
            textView = OutlineViewHolder.menuText;
            str = activity.getString(R.string.home_outline_mine);
        } else {
            // Positions are shifted by one because row 0 has no entry in items.
            Invitation invitation = (Invitation) outlineSelectDialog.items.get(i - 1);
            String str2 = invitation.phoneNumber;
            // An empty or null phone number falls back to the invitation's fromUserId as the label
            // argument.
            if (TextUtils.isEmpty(str2)) {
                str2 = String.valueOf(invitation.fromUserId);
            }
            textView = OutlineViewHolder.menuText;
            str = activity.getString(R.string.home_outline_other, str2);
        }
        textView.setText(str);
        // The id compared with selectedValue depends on the row: the stored KEY_STR_USERID setting
        // for row 0, and the invitation's fromUserId as a string for the others.
        String stringSetting = i == 0 ? AppSettings.getInstance().getStringSetting("KEY_STR_USERID") : String.valueOf(((Invitation) outlineSelectDialog.items.get(i - 1)).fromUserId);
        String selectedValue = outlineSelectDialog.selectedValue;
        // A null on either side, or unequal strings, hides the check (8 is GONE, 0 is VISIBLE).
        // Both branches set visibility because a recycled view may still carry the previous row's
        // state.
        if (stringSetting == null || selectedValue == null || !stringSetting.equals(selectedValue)) {
            OutlineViewHolder.checkIcon.setVisibility(8);
            return inflate;
        }
        OutlineViewHolder.checkIcon.setVisibility(0);
        return inflate;
    }
}
