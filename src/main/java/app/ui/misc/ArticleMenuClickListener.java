/*
 * Handles a tap on an article's menu by opening a PDF export dialog, whose result goes to an
 * ArticleExportCallback bound to the same fragment.
 */
package app.ui.misc;

import android.view.View;

import app.common.AppUtils;
import app.dialog.ExportPdfDialog;

import com.obvetro.memoir.ui.ArticleFragment;

public final class ArticleMenuClickListener implements View.OnClickListener {
   public final ArticleFragment fragment;

   public ArticleMenuClickListener(ArticleFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View view) {
      ArticleFragment fragment = this.fragment;
      // A null context means the fragment is not attached, so the tap is ignored.
      if(fragment.getContext() != null) {
         ExportPdfDialog exportDialog = new ExportPdfDialog(fragment.getContext());
         exportDialog.exportCallback = new ArticleExportCallback(fragment);

         // Any exception thrown while showing or focusing is printed and swallowed.
         try {
            if(exportDialog.dialog != null) {
               exportDialog.dialog.show();
               AppUtils.requestFocusDelayed(exportDialog.widthInput);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
