/*
 * Runs one of two outline actions when posted. Action 0 shows the fragment's next guide step, and
 * any other value clears the chapter adapter's selection and redraws only the row that was
 * selected.
 */
package app.ui.misc;

import com.obvetro.memoir.ui.OutlineReferFragment;

public final class OutlineReferRunnable2 implements Runnable {

    public final int action;
    public final OutlineReferFragment outlineFragment;

    public OutlineReferRunnable2(OutlineReferFragment outlineFragment, int action) {
        this.action = action;
        this.outlineFragment = outlineFragment;
    }


    @Override
    public void run() {
        switch (action) {
            case 0:
                outlineFragment.showGuideStep();
                break;
            default:
                OutlineChapterAdapter adapter = outlineFragment.chapterAdapter;
                int selectedPosition = adapter.selectedPosition;
                // -1 means nothing is selected, so the old position is saved first so that only
                // that one row is redrawn unselected.
                if (selectedPosition >= 0){
                    adapter.selectedPosition = -1;
                    adapter.notifyItemChanged(selectedPosition);
                }
                break;
        }
    }
}
