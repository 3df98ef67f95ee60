/*
 * One Handler on the main looper serves four kinds of owner, and handleMessage picks its work by
 * the owner's runtime type, not by kind. Only the service branch checks msg.what; each of the
 * other owners acts on any message it receives.
 */
package androidx.appcompat.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.task.BackgroundTask;

import com.obvetro.memoir.service.BaseService;
import com.obvetro.widget.ProgressCustom;
import com.obvetro.widget.QuickAlphabeticBar;
import com.obvetro.widget.slider.Slider;

/**
 * Main-thread handler shared by several hosts; what it does with a message depends on the owner:
 * the alphabet bar hides its popup letter, the slider and the loading ring redraw their next
 * step, and the service retries the upload of the user properties.
 */
public final class f_2 extends Handler {
    public final Object owner;
    public final int kind;

    public f_2(Object owner, int kind) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (owner instanceof QuickAlphabeticBar) {
            // 1.5 s after the last move the popup letter is hidden again.
            ((QuickAlphabeticBar) owner).selectedLetterText.setVisibility(android.view.View.GONE);
        } else if (owner instanceof Slider) {
            // Each step of the page scroll is drawn, which calls computeScroll again.
            ((Slider) owner).invalidate();
        } else if (owner instanceof ProgressCustom) {
            // Next frame: every dot's size rank moves one place round the ring.
            ProgressCustom progress = (ProgressCustom) owner;
            // The modulo wraps the frame index; for example, with 8 frames, frame 7 becomes 0.
            progress.frame = (progress.frame + 1) % progress.frames.length;
            progress.invalidate();
        } else if (owner instanceof BaseService && msg.what == 1) {
            // Only message 1 restarts the upload; BackgroundTask kind 1 receives the service as
            // its target.
            new BackgroundTask(1, owner).start();
        }
    }
}
