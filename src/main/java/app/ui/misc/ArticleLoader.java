/*
 * The caller supplies the file path, the block and its index. All three are passed unchanged to
 * the UI-thread callback, so the result lands on the right block.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.ArticleEditActivity;

import app.common.MemoirApiClient;
import app.model.MediaItem;

/**
 * Recognises one audio file's speech off the UI thread, then reports the text or the error back on
 * the UI thread.
 */
public final class ArticleLoader implements Runnable {
    public final ArticleEditActivity activity;
    public final String path;
    public final MediaItem block;
    public final int index;

    public ArticleLoader(ArticleEditActivity articleEditActivity, String str, MediaItem articleBlock, int i) {
        this.activity = articleEditActivity;
        this.path = str;
        this.block = articleBlock;
        this.index = i;
    }

    @Override
    public final void run() {
        ArticleEditActivity articleEditActivity = this.activity;
        try {
            String result = MemoirApiClient.getInstance().recognizeSpeech(this.path);
            // On success, the recognised text goes to ArticleSaveRunnable together with the path,
            // block and index.
            articleEditActivity.runOnUiThread(new ArticleSaveRunnable(articleEditActivity, this.path, this.block, result, this.index));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from recognizeSpeech, is printed, and the path and
            // exception go to the error runnable with code 1.
            articleEditActivity.runOnUiThread(new androidx.emoji2.text.n_2(articleEditActivity, this.path, e, 1));
        }
    }
}
