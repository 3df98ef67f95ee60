package app.common;

import android.app.Activity;

import android.support.v4.media.h_2;

import app.dialog.ShareAction;
import app.dialog.TripleIndex;
import app.model.ShareContent;

import com.obvetro.memoir.R;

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

    /**
     * Callers pass the link first, then the summary, the remote image URL and the local thumbnail:
     * they become the content's titleUrl, text, site and imagePath for QQShareActivity.
     */
    @Override
    public final void share(TripleIndex platform) {
        ShareContent content = new ShareContent();
        content.title = activity.getString(R.string.app_name);
        content.titleUrl = shareTitle;
        content.text = shareText;
        content.site = imagePath;
        content.imagePath = shareUrl;
        new h_2(activity, content, platform).run();
    }
}
