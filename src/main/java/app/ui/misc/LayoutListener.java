/*
 * Does one-time work once views have real sizes, with the mode choosing the job. Each branch first
 * unregisters this listener from the view it watches, so it fires once per registration. Mode 0
 * places the multi-select guide on AlbumActivity using the centers of grid items 0 and 3. Mode 1
 * stores a measured container height and the screen width on AlbumPreviewActivity, then attaches
 * the pager adapter. The other modes cap a ScrollView menu at 400dp, 200dp or 300dp. callback is
 * cast to the view type each mode expects, so a wrong type throws ClassCastException.
 */
package app.ui.misc;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.common.AppSettings;
import app.common.SystemUtils;
import app.dialog.MultiSelectDialog;

import com.obvetro.memoir.ui.AlbumActivity;
import com.obvetro.memoir.ui.AlbumPreviewActivity;

public final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final int mode;
    /**
     * Read only by mode 1, where it is cast to AlbumPreviewActivity.
     */
    public final Object owner;
    public final KeyEvent.Callback callback;

    public LayoutListener(Object owner, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.mode) {
            case 0:
                final AlbumActivity a = (AlbumActivity) callback;
                // The listener is removed before the early returns below, so if the items are not
                // yet laid out the guide is skipped, not retried on a later layout.
                SystemUtils.removeLayoutListener(a.recyclerView, this);
                // Null when position 0 has no laid-out view, for example when the album is empty.
                androidx.recyclerview.widget.RecyclerView.ViewHolder firstHolder = a.recyclerView.findViewHolderForAdapterPosition(0);
                if (firstHolder == null) {
                    return;
                }
                View firstView = firstHolder.itemView;
                if (firstView == null) {
                    return;
                }
                final float firstX;
                final float firstY;
                {
                    int[] loc = new int[2];
                    firstView.getLocationInWindow(loc);
                    // Center of the first item in window coordinates: left 40 and width 200 give x
                    // 140.
                    firstX = loc[0] + (firstView.getWidth() / 2.0f);
                    firstY = loc[1] + (firstView.getHeight() / 2.0f);
                }

                // Position 3 must be laid out too, so with fewer than four items the guide is not
                // shown.
                androidx.recyclerview.widget.RecyclerView.ViewHolder secondHolder = a.recyclerView.findViewHolderForAdapterPosition(3);
                if (secondHolder == null) {
                    return;
                }
                View secondView = secondHolder.itemView;
                if (secondView == null) {
                    return;
                }
                final float secondX;
                final float secondY;
                {
                    int[] loc = new int[2];
                    secondView.getLocationInWindow(loc);
                    secondX = loc[0] + (secondView.getWidth() / 2.0f);
                    // y is moved two item heights below the center: top 600 and height 300 give
                    // 750 + 600 = 1350.
                    secondY = loc[1] + (secondView.getHeight() / 2.0f) + (secondView.getHeight() * 2);
                }

                int[] loc = new int[2];
                // The list's own window position goes to the tracker below, not to the dialog.
                a.recyclerView.getLocationInWindow(loc);

                MultiSelectDialog guideDlg = new MultiSelectDialog(
                        a,
                        firstX,
                        secondX,
                        firstY,
                        secondY);
                // A failure to show the dialog is only printed.
                try {
                    Dialog sysDlg = guideDlg.dialog;
                    if (sysDlg != null) {
                        sysDlg.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The flag is cleared after the attempt, so the guide is not offered again even if
                // showing it failed.
                AppSettings.getInstance().setBoolean("KEY_BOL_GUIDE_MULTI_SELECT", false);

                // Set after show; the tracker receives this listener and the list's window
                // location.
                guideDlg.selectionTracker = new android.support.v4.media.session.k_2(this, loc);
                break;
            case 1:
                View container1 = (RelativeLayout) callback;
                SystemUtils.removeLayoutListener(container1, this);
                AlbumPreviewActivity mpa1 = (AlbumPreviewActivity) owner;
                // The measured height and the screen width are stored before the adapter is
                // created, since the height is known only after layout.
                mpa1.pageCount = container1.getHeight();
                mpa1.pageSize = ViewUtils.getScreenWidth();

                AlbumPreviewAdapter adapter1 = new AlbumPreviewAdapter(mpa1);
                mpa1.pager.setAdapter(adapter1);
                break;
            case 2:
                View menu2 = (ScrollView) callback;
                SystemUtils.removeLayoutListener(menu2, this);
                final int maxHeight2 = ViewUtils.dpToPx(400);
                // The height only shrinks: content of 520dp becomes 400dp, while 250dp stays
                // 250dp.
                if (menu2.getHeight() > maxHeight2) {
                    ViewGroup.LayoutParams flp2 = menu2.getLayoutParams();
                    flp2.height = maxHeight2;
                    menu2.setLayoutParams(flp2);
                }
                break;
            case 3:
                View menu3 = (ScrollView) callback;
                SystemUtils.removeLayoutListener(menu3, this);
                final int maxHeight3 = ViewUtils.dpToPx(200);
                if (menu3.getHeight() > maxHeight3) {
                    ViewGroup.LayoutParams flp3 = menu3.getLayoutParams();
                    flp3.height = maxHeight3;
                    menu3.setLayoutParams(flp3);
                }
                break;
            default:
                View menu4 = (ScrollView) callback;
                SystemUtils.removeLayoutListener(menu4, this);
                // Every mode above 3 uses the 300dp cap.
                final int maxHeight4 = ViewUtils.dpToPx(300);
                if (menu4.getHeight() > maxHeight4) {
                    ViewGroup.LayoutParams flp4 = menu4.getLayoutParams();
                    flp4.height = maxHeight4;
                    menu4.setLayoutParams(flp4);
                }
                break;
        }
    }
}
