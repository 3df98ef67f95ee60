/*
 * Runs one of three actions on an AlbumActivity, chosen by the action code given at construction,
 * so each action can be posted as a Runnable.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.AlbumActivity;

public final class AlbumAction implements Runnable {
    public final int action;
    public final AlbumActivity activity;

    public AlbumAction(AlbumActivity albumActivity, int i) {
        this.action = i;
        this.activity = albumActivity;
    }

    @Override
    public final void run() {
        // Code 0 hides the fast scroller handle (8 is GONE). Code 1 shows the progress bar (0 is
        // VISIBLE) and starts an AlbumLoader. Every other code finishes the activity.
        switch (this.action) {
            case 0:
                this.activity.fastScrollerHandle.setVisibility(8);
                return;
            case 1:
                this.activity.pbProgressCustom.setVisibility(0);
                new AlbumLoader(this.activity).start();
                return;
            default:
                AlbumActivity albumActivity = this.activity;
                albumActivity.finish();
                return;
        }
    }
}
