/*
 * Static helpers that each forward a single call either to an
 * android.media.MediaDescription.Builder setter or to TextView.setLetterSpacing. They return
 * nothing, so callers keep their own builder and call build() on it. The class is abstract and has
 * only static methods, so it is used without instances.
 */
package app.ui.misc;

import android.graphics.Bitmap;
import android.media.MediaDescription;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

/**
 * MediaDescription 辅助类
 */
public abstract class MediaDescriptionUtils {

    public static void widenLetterSpacing(TextView textView) {
        // Letter spacing is given in ems: 0.1f adds a tenth of the text size between characters,
        // and resetLetterSpacing sets it back to 0.
        textView.setLetterSpacing(0.1f);
    }

    public static void setTitle(MediaDescription.Builder builder, CharSequence title) {
        builder.setTitle(title);
    }

    /**
     * Whatever is passed as title is stored as the builder's description.
     */
    public static void setDescription(MediaDescription.Builder builder, CharSequence title) {
        builder.setDescription(title);
    }

    public static void setSubtitle(MediaDescription.Builder builder, CharSequence subtitle) {
        builder.setSubtitle(subtitle);
    }


    public static void setExtras(MediaDescription.Builder builder, Bundle bundle) {
        builder.setExtras(bundle);
    }

    public static void setMediaId(MediaDescription.Builder builder, String mediaId) {
        builder.setMediaId(mediaId);
    }

    public static void resetLetterSpacing(TextView textView) {
        textView.setLetterSpacing(0f);
    }

    public static void setIconUri(MediaDescription.Builder builder, Uri uri) {
        builder.setIconUri(uri);
    }

    public static void setIconBitmap(MediaDescription.Builder builder, Bitmap bitmap) {
        builder.setIconBitmap(bitmap);
    }
}
