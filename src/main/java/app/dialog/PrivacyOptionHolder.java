/*
 * ViewHolder for a privacy option row that caches its label and check icon; PrivacyOptionAdapter
 * sets the check bitmap and toggles its visibility.
 */
package app.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetro.memoir.R;

public final class PrivacyOptionHolder extends RecyclerView.ViewHolder {
    public final TextView text;
    public final ImageView check;

    public PrivacyOptionHolder(View view) {
        super(view);
        this.text = (TextView) view.findViewById(R.id.tv_option_text);
        this.check = (ImageView) view.findViewById(R.id.iv_check);
    }
}
