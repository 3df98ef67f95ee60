/*
 * Click listener bound to one ArticleSelectDialog that closes that object's current dialog when
 * tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the ArticleSelectDialog; a null dialog is ignored and errors are only printed.
 */
public final class ArticleSelectDismissListener implements android.view.View.OnClickListener {
	public final ArticleSelectDialog host;

	public ArticleSelectDismissListener(ArticleSelectDialog dlg) {
		this.host = dlg;
	}

	@Override
	public void onClick(View v) {
        ArticleSelectDialog selectDlg = this.host;

	    try {
    		// The field is read inside the try, so a null host throws here and the error is only
    		// printed.
    		Dialog theDlg = selectDlg.dialog;
    		if (theDlg != null) {
    			theDlg.dismiss();
    		}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
