package app.common;

import android.app.Activity;

import app.dialog.ShareAction;

/**
 * Holds the values for one share action.
 */
public final class ShareRequest implements ShareAction {
    
    public final Activity activity;
    public final String shareText;
    public final String shareTitle;
    public final String imagePath;
    public final String shareUrl;

    /**
     * The parameter order differs from the field order: title comes before text.
     */
    public ShareRequest(Activity activity, String title, String text, String imagePath, String url) {
        this.activity = activity;
        this.shareTitle = title;
        this.shareText = text;
        this.imagePath = imagePath;
        this.shareUrl = url;
    }
}
