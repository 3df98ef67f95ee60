/*
 * Serializable bundle of share fields (title, text, image path, title and origin URLs, site and
 * site URL) that toString lists together.
 */
package app.model;

import java.io.Serializable;

public final class ShareContent implements Serializable {

    public String title, text, imagePath, titleUrl, originTitleUrl, siteUrl, site;

    @Override
    public final String toString() {
        return "ShareContent [title=" + title + ", titleUrl=" + titleUrl + ", originTitleUrl=" + originTitleUrl + ", text=" + text + ", site=null, siteUrl=" +
                siteUrl + ", imagePath=" + imagePath + "]";
    }
}
