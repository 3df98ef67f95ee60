package app.dialog;

import android.content.DialogInterface;
import android.content.IntentFilter;

import androidx.appcompat.app.SearchPopup;

import app.common.SystemUtils;
import app.ui.misc.BackgroundTask2;
import app.ui.misc.CountryCodeMap;

import java.util.List;

/**
 * 区号选择框显示后：开始接收搜索页选中的区号，并在后台按拼音排好国家列表。
 */
public final class SearchShowListener implements DialogInterface.OnShowListener {

    public final SearchDialog owner;
    public final List countries;
    public final CountryCodeMap countryCodeMap;

    public SearchShowListener(SearchDialog owner, List countries, CountryCodeMap countryCodeMap) {
        this.owner = owner;
        this.countries = countries;
        this.countryCodeMap = countryCodeMap;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // 关闭时由 SearchDismissListener 注销
        if (owner.popup == null) {
            owner.popup = new SearchPopup(owner);
            SystemUtils.registerReceiverCompat(owner.popup, new IntentFilter(SearchDialog.ACTION_CODE_SELECED));
        }
        new BackgroundTask2(owner, countries, countryCodeMap, 5).start();
    }
}
