/*
 * Clickable text span drawn underlined in the theme colour. On click it opens PlayVidActivity with
 * its url in the vid_url extra, started from the context of the owning GuideDialog's dialog.
 */
package app.dialog;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.common.ColorUtils;

import com.obvetro.memoir.ui.PlayVidActivity;

public final class VideoLinkSpan extends ClickableSpan {
    public final GuideDialog owner;
    public final String url;

    public VideoLinkSpan(GuideDialog dlg, String url) {
        super();
        this.owner = dlg;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.owner.dialog.getContext(), PlayVidActivity.class);
        intent.putExtra("vid_url", url);
        GuideDialog dlg = this.owner;
        dlg.dialog.getContext().startActivity(intent);
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        // The theme colour is read on every draw, so a theme change shows on the next redraw.
        ds.setColor(ColorUtils.getThemeColor());
        ds.setUnderlineText(true);
    }
}
