/*
 * Click listener that closes the dialog held by its ArticleListDialog, reading that field at click
 * time.
 */
package app.dialog;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the owning ArticleListDialog; a null dialog is ignored and dismiss errors are only
 * printed.
 */
public final class ArticleListDismissListener implements android.view.View.OnClickListener {
	public final ArticleListDialog host;

	public ArticleListDismissListener(ArticleListDialog dlg) {
		this.host = dlg;
	}

	@Override
	public void onClick(View v) {
		ArticleListDialog them = host;
	    try {
    		// The field is fetched on each click, so whatever Dialog the host holds when the view
    		// is tapped is the one closed. A null host throws here, inside the try, and the error
    		// is only printed.
    		Dialog dlgTmp = them.dialog;
    		if (dlgTmp != null) {
    			dlgTmp.dismiss();
    		}
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	
	}
}
