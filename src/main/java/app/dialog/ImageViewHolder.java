package app.dialog;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.r1_2;

import com.obvetro.memoir.R;

/**
 * Holds one image cell. imageView is the view with id iv_image.
 */
public final class ImageViewHolder extends r1_2 {

    public final ImageView imageView;

    public ImageViewHolder(@NonNull View itemView) {
        super(itemView);
        this.imageView = itemView.findViewById(R.id.iv_image);
    }
}
