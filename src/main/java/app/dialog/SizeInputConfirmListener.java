/*
 * Handles the confirm button for width and height entry in the export dialog. It checks both
 * values, passes valid ones to the export callback as floats, and then dismisses the dialog.
 */
package app.dialog;

import android.text.TextUtils;
import android.view.View;

import app.common.AppUtils;
import app.ui.misc.ArticleExportCallback;

/**
 * 尺寸输入确认按钮
 */
public final class SizeInputConfirmListener implements View.OnClickListener {
    public final ExportPdfDialog owner;

    public SizeInputConfirmListener(ExportPdfDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // With no export callback set, the inputs are not read and the dialog simply closes.
        if (owner.exportCallback != null) {
            String widthStr = owner.widthInput.getText().toString().trim();
            String heightStr = owner.heightInput.getText().toString().trim();
            // Empty, unparsable or too-small input refocuses the width field and returns early, so
            // the dialog stays open for correction.
            if (TextUtils.isEmpty(widthStr) || TextUtils.isEmpty(heightStr)) {
                AppUtils.requestFocusDelayed(owner.widthInput);
                return;
            }

            try {
                float width = Float.parseFloat(widthStr);
                float height = Float.parseFloat(heightStr);
                // Both values must be at least 100. For example, 210 by 99 is rejected, while 210
                // by 297 is passed on.
                if (width < 100 || height < 100) {
                    ToastHelper.showToast("\u5c3a\u5bf8\u4e0d\u80fd\u5c0f\u4e8e100\u6beb\u7c73");
                    AppUtils.requestFocusDelayed(owner.widthInput);
                    return;
                }
                ((ArticleExportCallback) (owner.exportCallback)).onPositionPicked(width, height);
            } catch (NumberFormatException ignored) {
                AppUtils.requestFocusDelayed(owner.widthInput);
                return;
            }
        }

        try {
            if (owner.dialog != null)
                owner.dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
