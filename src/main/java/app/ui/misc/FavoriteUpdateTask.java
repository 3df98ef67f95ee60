/*
 * Applies a like or an unlike to the article preview screen once it is known. Both branches
 * dismiss the loading dialog, store the new liked flag and edit the screen's list of like entries
 * in place. Unliking removes the last entry in that list whose fromId is the current user. Liking
 * inserts a new entry for that user at the front. Action 0 then updates the like button and the
 * count label directly, while any other action leaves that to updateLikeState(). Both branches
 * finish with updateHeader().
 */
package app.ui.misc;

import android.text.TextUtils;

import app.common.AppSettings;
import app.common.ColorUtils;
import app.model.Link;

import com.obvetro.memoir.ui.ArticlePreviewActivity;

import java.util.ArrayList;

public final class FavoriteUpdateTask implements Runnable {

    /**
     * 0 selects the branch that updates the button and count views directly; every other value
     * uses updateLikeState().
     */
    public final int action;

    public final ArticlePreviewActivity activity;

    public final boolean liked;

    public FavoriteUpdateTask(ArticlePreviewActivity articlePreviewActivity, boolean liked, int action) {
        this.action = action;
        activity = articlePreviewActivity;
        this.liked = liked;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (action) {
            case 0: {
                ArticlePreviewActivity articlePreviewActivity = activity;
                boolean isLiked = liked;
                articlePreviewActivity.dataLoader.dismiss();
                articlePreviewActivity.liked = isLiked;
                ArrayList likes = articlePreviewActivity.localItems;
                if (!isLiked) {
                    // Long.parseLong throws NumberFormatException if the stored user id is not a
                    // numeric string, which ends the update after the dialog has already been
                    // dismissed.
                    long userId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    // Walking backwards finds the last matching entry first, and the break removes
                    // only that one; when no entry matches, the list is left unchanged.
                    for (int index = likes.size() - 1; index >= 0; index--) {
                        if (((Link) likes.get(index)).fromId == userId) {
                            likes.remove(index);
                            break;
                        }
                    }
                } else {
                    Link like = new Link();
                    like.fromId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    // toId is set to the current wall-clock time in milliseconds.
                    like.toId = System.currentTimeMillis();
                    String phone = AppSettings.getInstance().getStringSetting("KEY_STR_PHONE");
                    String countryCode = AppSettings.getInstance().getStringSetting("KEY_STR_COUNTRY_CODE");
                    // Strips the country code from the stored phone, with or without a leading
                    // "+": with code "1", both "+1555" and "1555" become "555". The isEmpty checks
                    // matter because "+" and "" would otherwise match almost any phone; with an
                    // empty code the phone is kept whole.
                    if (phone.startsWith("+" + countryCode) && !TextUtils.isEmpty(countryCode)) {
                        phone = phone.substring(("+" + countryCode).length(), phone.length());
                    } else if (phone.startsWith(countryCode) && !TextUtils.isEmpty(countryCode)) {
                        phone = phone.substring(countryCode.length(), phone.length());
                    }
                    like.label = phone;
                    // Index 0 puts the user's own like ahead of the existing entries.
                    likes.add(0, like);
                }
                if (articlePreviewActivity.likeButton != null) {
                    articlePreviewActivity.likeButton.setSelected(articlePreviewActivity.liked);
                }
                if (articlePreviewActivity.likeCountText != null) {
                    int count = likes.size();
                    StringBuilder countText = new StringBuilder();
                    // A count of zero shows an empty label rather than "0".
                    if (count > 0) {
                        countText.append(count);
                    }
                    articlePreviewActivity.likeCountText.setText(countText.toString());
                    // The liked state uses the theme color; the not-liked state uses a fixed color
                    // constant.
                    articlePreviewActivity.likeCountText.setTextColor(articlePreviewActivity.liked ? ColorUtils.getThemeColor() : -13421773);
                }
                articlePreviewActivity.updateHeader();
                return;
            }
            default: {
                ArticlePreviewActivity articlePreviewActivity = activity;
                boolean isLiked = liked;
                articlePreviewActivity.dataLoader.dismiss();
                articlePreviewActivity.liked = isLiked;
                ArrayList likes = articlePreviewActivity.localItems;
                if (!isLiked) {
                    // Same list update as action 0; only the view refresh after it differs.
                    long userId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    for (int index = likes.size() - 1; index >= 0; index--) {
                        if (((Link) likes.get(index)).fromId == userId) {
                            likes.remove(index);
                            break;
                        }
                    }
                } else {
                    Link like = new Link();
                    like.fromId = Long.parseLong(AppSettings.getInstance().getStringSetting("KEY_STR_USERID"));
                    like.toId = System.currentTimeMillis();
                    String phone = AppSettings.getInstance().getStringSetting("KEY_STR_PHONE");
                    String countryCode = AppSettings.getInstance().getStringSetting("KEY_STR_COUNTRY_CODE");
                    if (phone.startsWith("+" + countryCode) && !TextUtils.isEmpty(countryCode)) {
                        phone = phone.substring(("+" + countryCode).length(), phone.length());
                    } else if (phone.startsWith(countryCode) && !TextUtils.isEmpty(countryCode)) {
                        phone = phone.substring(countryCode.length(), phone.length());
                    }
                    like.label = phone;
                    likes.add(0, like);
                }
                // Unlike action 0, this branch does not touch likeButton or likeCountText here, so
                // their null checks are left to updateLikeState().
                articlePreviewActivity.updateLikeState();
                articlePreviewActivity.updateHeader();
                return;
            }
        }
    }
}
