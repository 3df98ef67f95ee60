/*
 * Builds a country-code picker dialog with a list and an alphabet index bar. The constructor sizes
 * the window, shows the progress view, and hides the bar and the current-letter label. It does not
 * use the data list or code map itself; it passes them to a SearchShowListener that runs when the
 * dialog is shown. List clicks and scrolls go to indexed listeners that hold this dialog, and the
 * bar is tied to the list through setListView. The constructor leaves popup, listener and
 * adapterHolder null.
 */
package app.dialog;

import app.common.ColorUtils;
import app.ui.misc.CountryCodeMap;
import app.ui.misc.UiUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.IndexedListener;
import androidx.appcompat.app.SearchPopup;
import androidx.appcompat.widget.IndexedItemClickListener;
import androidx.appcompat.widget.IndexedScrollListener;

import com.obvetro.memoir.R;
import com.obvetro.widget.ProgressCustom;
import com.obvetro.widget.QuickAlphabeticBar;

import java.util.List;

/**
 *
 * 带字母索引的搜索框
 *
 */
public final class SearchDialog {
    /**
     * The intent action string is made unique by prefixing the class's full name. The spelling
     * SELECED is part of the value, so senders and receivers must match it exactly.
     */
    public static final String ACTION_CODE_SELECED = SearchDialog.class.getName() + ".ACTION_CODE_SELECED";

    public final Context context;
    public final Dialog dialog;
    public final ProgressCustom progress;
    public final TextView currentAlphaView;
    public final ListView listView;
    public final QuickAlphabeticBar alphabeticBar;

    public SearchPopup popup;
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * body wires up the views.
     */
    public final IndexedListener itemListener = new IndexedListener(this, 0);
    public AlphaIndexCallback listener;
    public CountryListAdapter adapterHolder;

    public SearchDialog(Context activity,  List dataList, CountryCodeMap map) {
        this.context = activity;
        this.dialog = new Dialog(activity, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        Window dlgWindow = dialog.getWindow();
        dlgWindow.setContentView(R.layout.dialog_search);
        dlgWindow.setWindowAnimations(R.style.DialogWindowAnim);
        WindowManager.LayoutParams dlgAttr = dlgWindow.getAttributes();
        // Width and height are the screen size minus fixed margins of 40 dp and 80 dp, so the
        // dialog follows the device size rather than its content.
        dlgAttr.width = UiUtils.getScreenWidth() - UiUtils.dpToPx(40.0f);
        dlgAttr.height = UiUtils.getScreenHeight() - UiUtils.dpToPx(80.0f);
        dlgWindow.setAttributes(dlgAttr);
        dlgWindow.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        ProgressCustom customProgress = dlgWindow.findViewById(R.id.customProgress);
        this.progress = customProgress;
        // The dialog opens in a loading state: the progress view is visible and the index views
        // are hidden.
        customProgress.setVisibility(View.VISIBLE);

        // Both listeners receive this dialog. Only the show listener receives dataList and map,
        // which the constructor does not otherwise touch.
        dialog.setOnDismissListener(new SearchDismissListener(this, activity));
        dialog.setOnShowListener(new SearchShowListener(this, dataList, map));

        RelativeLayout rlParent = dlgWindow.findViewById(R.id.rl_parent);
        Drawable roundDrawable = UiUtils.createRoundRectDrawable(Color.WHITE, new float[]{UiUtils.dpToPx(activity, 10)});
        rlParent.setBackground(roundDrawable);

        QuickAlphabeticBar fastScroller = dlgWindow.findViewById(R.id.fast_scroller);
        this.alphabeticBar = fastScroller;
        fastScroller.setVisibility(View.GONE);
        TextView tvTitle = dlgWindow.findViewById(R.id.tv_title);
        float f = 20;
        int pixelSize = UiUtils.dpToPx(activity, f);
        Bitmap origin = UiUtils.loadBitmap(R.mipmap.search);
        BitmapDrawable drawable = new BitmapDrawable(activity.getResources(), origin);
        // setCompoundDrawables uses the drawable's bounds as they are, so the 20 dp square has to
        // be set first; without bounds the icon would draw at zero size.
        drawable.setBounds(0, 0, pixelSize, pixelSize);
        tvTitle.setCompoundDrawables(drawable, null, null, null);
        // The title text is black at rest and transparent while pressed, so it vanishes for as
        // long as it is touched.
        tvTitle.setTextColor(UiUtils.createStateColorList(Color.BLACK, Color.TRANSPARENT, android.R.attr.state_pressed));
        tvTitle.setOnClickListener(new SearchTitleClickListener(activity));

        TextView tvCurrentAlpha = dlgWindow.findViewById(R.id.tv_currentAlpha);
        this.currentAlphaView = tvCurrentAlpha;
        tvCurrentAlpha.setVisibility(View.GONE);
        ListView lvMenu = dlgWindow.findViewById(R.id.lv_menu);
        this.listView = lvMenu;
        // Item clicks and scroll events go to indexed listeners that hold this dialog.
        lvMenu.setOnItemClickListener(new IndexedItemClickListener(1, this));
        lvMenu.setOnScrollListener(new IndexedScrollListener(1, this));

        // 索引字母条初始化
        fastScroller.touchEnabled = true;
        // The bar's public fields are assigned directly from views inside rl_parent, and
        // setListView is called only after all of them are set.
        fastScroller.rootLayout = rlParent;
        TextView tvSelectedLetter = rlParent.findViewById(R.id.tv_showSelectedLetter);
        fastScroller.selectedLetterText = tvSelectedLetter;
        Context barContext = fastScroller.context;
        // The typeface is loaded from the asset zimu.ttf using the bar's context; createFromAsset
        // throws if that asset is missing.
        tvSelectedLetter.setTypeface(Typeface.createFromAsset(barContext.getAssets(), "zimu.ttf"));
        int themeColor = ColorUtils.getThemeColor();
        fastScroller.indicatorColor = themeColor;
        // 将字母背景图按主题色着色
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The letter background is tinted by extracting only its alpha channel and painting that
        // mask in the theme colour onto a blank bitmap of the same size and config. Each pixel
        // keeps its opacity but takes the theme colour.
        Bitmap letterBg = BitmapFactory.decodeResource(fastScroller.getResources(),
                R.mipmap.quickalphabeticbar_pressed_letter_bg, options);
        Bitmap tintedBg = Bitmap.createBitmap(letterBg.getWidth(), letterBg.getHeight(), letterBg.getConfig());
        Canvas canvas = new Canvas(tintedBg);
        Paint paint = new Paint();
        paint.setColor(themeColor);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(letterBg.extractAlpha(), matrix, paint);
        fastScroller.selectedLetterText.setBackground(new BitmapDrawable(barContext.getResources(), tintedBg));
        fastScroller.selectedLetterText.setVisibility(View.GONE);
        // The labels for the pound sign and for A to Z are looked up one by one in rl_parent, so
        // the layout needs a view for each of these ids.
        fastScroller.poundLabel = rlParent.findViewById(R.id.v_pound);
        fastScroller.letterLabelA = rlParent.findViewById(R.id.v_a);
        fastScroller.letterLabelB = rlParent.findViewById(R.id.v_b);
        fastScroller.letterLabelC = rlParent.findViewById(R.id.v_c);
        fastScroller.letterLabelD = rlParent.findViewById(R.id.v_d);
        fastScroller.letterLabelE = rlParent.findViewById(R.id.v_e);
        fastScroller.letterLabelF = rlParent.findViewById(R.id.v_f);
        fastScroller.letterLabelG = rlParent.findViewById(R.id.v_g);
        fastScroller.letterLabelH = rlParent.findViewById(R.id.v_h);
        fastScroller.letterLabelI = rlParent.findViewById(R.id.v_i);
        fastScroller.letterLabelJ = rlParent.findViewById(R.id.v_j);
        fastScroller.letterLabelK = rlParent.findViewById(R.id.v_k);
        fastScroller.letterLabelL = rlParent.findViewById(R.id.v_l);
        fastScroller.letterLabelM = rlParent.findViewById(R.id.v_m);
        fastScroller.letterLabelN = rlParent.findViewById(R.id.v_n);
        fastScroller.letterLabelO = rlParent.findViewById(R.id.v_o);
        fastScroller.letterLabelP = rlParent.findViewById(R.id.v_p);
        fastScroller.letterLabelQ = rlParent.findViewById(R.id.v_q);
        fastScroller.letterLabelR = rlParent.findViewById(R.id.v_r);
        fastScroller.letterLabelS = rlParent.findViewById(R.id.v_s);
        fastScroller.letterLabelT = rlParent.findViewById(R.id.v_t);
        fastScroller.letterLabelU = rlParent.findViewById(R.id.v_u);
        fastScroller.letterLabelV = rlParent.findViewById(R.id.v_v);
        fastScroller.letterLabelW = rlParent.findViewById(R.id.v_w);
        fastScroller.letterLabelX = rlParent.findViewById(R.id.v_x);
        fastScroller.letterLabelY = rlParent.findViewById(R.id.v_y);
        fastScroller.letterLabelZ = rlParent.findViewById(R.id.v_z);
        // A Handler built without arguments binds to the calling thread's looper, so this
        // constructor has to run on a thread that has a looper, such as the main thread.
        fastScroller.handler = new Handler();
        int length = fastScroller.letters.length;
        // The secondary label reuses tv_currentAlpha, the same view already stored in
        // currentAlphaView and hidden above.
        fastScroller.secondaryLabel = rlParent.findViewById(R.id.tv_currentAlpha);
        // Font scales are 2.3 for the pound label, 2.6 for the secondary label, 3.5 for the
        // selected-letter badge and 2.2 for each letter label.
        UiUtils.applyFontScale(fastScroller.poundLabel, 2.3f);
        UiUtils.applyFontScale(fastScroller.secondaryLabel, 2.6f);
        UiUtils.applyFontScale(fastScroller.selectedLetterText, 3.5f);
        UiUtils.applyFontScale(fastScroller.letterLabelA, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelB, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelC, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelD, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelE, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelF, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelG, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelH, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelI, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelJ, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelK, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelL, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelM, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelN, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelO, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelP, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelQ, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelR, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelS, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelT, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelU, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelV, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelW, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelX, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelY, 2.2f);
        UiUtils.applyFontScale(fastScroller.letterLabelZ, 2.2f);
        // This is called last, after every label, the handler and the colour have been assigned.
        fastScroller.setListView(lvMenu);

        UiUtils.applyFontScale(tvTitle, 2.9f);
    }
}
