package app.scan;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Hands each point the decoder finds in a frame on to the scan screen's viewfinder. It is called
 * on the decode thread.
 */
public final class ResultPointListener implements ResultPointCallback {
    public final ViewfinderView viewfinderView;

    public ResultPointListener(ViewfinderView viewfinderView) {
        this.viewfinderView = viewfinderView;
    }

    @Override
    public void foundPossibleResultPoint(ResultPoint point) {
        viewfinderView.addPossibleResultPoint(point);
    }
}
