/*
 * Puts a thumbnail tile back into its loading state: image hidden, circular progress shown at
 * zero, overlay hidden and container shown. The two constructors differ only in argument order and
 * set mode 0 or 1. Both modes reach the same end state; mode 1 just shows the container before
 * changing the other views.
 */
package app.ui.misc;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvetro.widget.CircleProgress;
import com.obvetro.widget.RLRoundCorner;

public final class ProgressResetTask implements Runnable {

    public final int mode;

    public final ImageView image;
    public final CircleProgress progress;
    public final View overlay;
    /**
     * Declared as RelativeLayout while the constructors take RLRoundCorner, so the RLRoundCorner
     * passed in is stored as that supertype.
     */
    public final RelativeLayout container;

    /**
     * Image-first argument order selects mode 0.
     */
    public ProgressResetTask(
        ImageView image,
        CircleProgress progress,
        View overlay,
        RLRoundCorner container
    ){
        this.mode = 0;
        this.image = image;
        this.progress = progress;
        this.overlay = overlay;
        this.container = container;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                this.image.setVisibility(View.GONE);
                this.progress.setVisibility(View.VISIBLE);
                this.progress.setProgress(0);
                this.overlay.setVisibility(View.GONE);
                this.container.setVisibility(View.VISIBLE);
                break;
            default:
                this.container.setVisibility(View.VISIBLE);
                this.image.setVisibility(View.GONE);
                this.progress.setVisibility(View.VISIBLE);
                this.progress.setProgress(0);
                this.overlay.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Container-first argument order selects mode 1.
     */
    public ProgressResetTask(
        RLRoundCorner container,
        ImageView image,
        CircleProgress progress,
        View overlay
        ) {
        this.mode = 1;
        this.container = container;
        this.image = image;
        this.progress = progress;
        this.overlay = overlay;
    }
}
