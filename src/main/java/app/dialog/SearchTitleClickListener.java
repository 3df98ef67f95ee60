package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obvetro.memoir.ui.SearchAreaCodeActivity;

/**
 * 点区号选择框的搜索标题，打开区号搜索页；选中结果以 SearchDialog.ACTION_CODE_SELECED 广播回来。
 */
public final class SearchTitleClickListener implements View.OnClickListener {

    public final Context context;

    public SearchTitleClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, SearchAreaCodeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
