/*
 * Media picker screen: a four-column grid of media items with a slide-up folder list, drag
 * selection, a fast-scroll handle with a date label, and a confirm button. onCreate reads the
 * media type, preview type and limits from the intent, builds the views and animations, then asks
 * for storage permission through PermissionHelper with AlbumAction callbacks. The selection lives
 * in SELECTION_MEDIAS. onActivityResult rebuilds it from a preview result, and the subtitle button
 * returns it both as the activity result and as an app broadcast. Leaving by confirm or by back
 * releases the shared BitmapLoader cache.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.AlbumAction;
import app.ui.misc.AlbumAnimationListener;
import app.ui.misc.TextChangeListener;
import app.ui.misc.ChapterComparator;
import app.ui.misc.AlbumScrollbarTouchListener;
import app.ui.misc.AlbumAdapter;
import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;
import app.ui.misc.AlbumHandler;
import app.ui.misc.DirectoryAdapter;
import app.ui.misc.StringUtils;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m_2;

import app.common.BitmapLoader;
import app.common.ColorUtils;
import app.common.PermissionHelper;
import app.common.SystemUtils;
import app.common.DateFormats;

import com.obvetro.memoir.R;
import com.obvetro.widget.ProgressCustom;

import app.dialog.ToastHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import app.model.Directory;
import app.model.MediaInfo;

import app.select.SelectionProcessor;
import app.select.SelectionTouchListener;

public class AlbumActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key, the class name plus ".type", holding the media type string that onCreate
     * parses.
     */
    public static final String EXTRA_TYPE = (AlbumActivity.class.getName() + ".type");
    public TranslateAnimation DirectoryHideAnimation;
    public TranslateAnimation DirectoryShowAnimation;
    /**
     * Current selection. Each item's selectCount holds its 1-based order, and onClick sorts this
     * list with ChapterComparator before returning it.
     */
    public final ArrayList<MediaInfo> SELECTION_MEDIAS = new ArrayList();
    public final m_2 OnScrollListener = new m_2(1, this);
    public AlbumAdapter gridAdapter;
    public DirectoryAdapter dAdapter;
    public TextView dateIndicator;
    /**
     * Formats a date as year, month and day for the fast-scroll date label.
     */
    public final SimpleDateFormat dateFormat = DateFormats.newLocalDateFormat("yyyy年MM月dd日");
    public final ArrayList<Directory> directories = new ArrayList();
    public String directoryStr = "";
    public ListView lvDirectories;
    public ProgressCustom pbProgressCustom;
    /**
     * Parsed from EXTRA_TYPE. A failed parse leaves 0, which onCreate replaces with 1, and only
     * types 1, 2 and 3 get a permission set.
     */
    public int mediaType;
    /**
     * Pixel width of one grid cell: a quarter of the screen width less 4 dp.
     */
    public int column;
    public View fastScrollerHandle;
    public ArrayList<MediaInfo> mediaItems = new ArrayList();
    public AlbumHandler handler;
    public boolean isSelectMode = false;
    public float touchY = 0.0f;
    public VelocityTracker velocityTracker;
    /**
     * Compared against item modifyTime values in isItemInDirectory.
     */
    public long endTime = System.currentTimeMillis();
    public long startTime = System.currentTimeMillis();
    public int previewType;
    public int videoLimit;
    public int picLimit = 1;
    public int picVideoLimit;
    public boolean isScrolling = false;
    public boolean isFirstLoad = true;
    public boolean isDirectoryShown = false;
    public ImageView btnBack;
    public RecyclerView recyclerView;
    public ImageView multiIcon;
    public LinearLayout multiLayout;
    public TextView selectCountView;
    public TextView tvHint;
    public TextView tvSubTitle;
    public TextView tvTitle;

    /**
     * Fades the handle in over 150 ms only when it is not already visible (0 is VISIBLE), so
     * repeated calls during a scroll do not restart the fade.
     */
    public static void showFastScroller(AlbumActivity instance) {
        if (instance.fastScrollerHandle.getVisibility() != 0) {
            instance.fastScrollerHandle.setVisibility(0);
            instance.fastScrollerHandle.setAlpha(0.0f);
            instance.fastScrollerHandle.animate().alpha(1.0f).setDuration(150).start();
        }
    }

    /**
     * Returns true only when the item passes a time check and its path appears in the named
     * directory's media list. An unselected item must have modifyTime equal to endTime, and a
     * selected item must equal startTime. For example, an unselected item at endTime goes on to
     * the path search, while the same item at any other time returns false at once. A directory
     * that is not found also gives false.
     */
    public static boolean isItemInDirectory(MediaInfo item, AlbumActivity instance, String directory, ArrayList<Directory> directories) {
        long timestamp = item.modifyTime;
        if ((item.selected || timestamp == instance.endTime) && (!item.selected || timestamp == instance.startTime)) {
            ArrayList<MediaInfo> medias = AlbumActivity.findDirectory(directory, directories);
            if (medias != null) {
                Iterator iterator = medias.iterator();
                while (iterator.hasNext()) {
                    if (((MediaInfo) iterator.next()).path.equals(item.path)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // Merges two lists ordered by modification time, the later item first
    public static void mergeByDate(AlbumActivity instance, ArrayList<MediaInfo> source1, ArrayList<MediaInfo> source2, ArrayList<MediaInfo> merged) {
        // Both sources must already be ordered latest first. If source1 is empty the result is
        // source2. If merged already holds as many items as source1, only source1 is appended.
        if (source1.size() == 0) {
            merged.addAll(source2);
        } else if (merged.size() == source1.size()) {
            merged.addAll(source1);
        } else {
            int index1 = 0;
            int index2 = 0;
            // Two-pointer merge in which ties go to source1 because of >=. With source1 times [9,
            // 5] and source2 [7, 5], merged receives 9, then 7, then source1's 5, then source2's
            // 5.
            while (index1 < source1.size() && index2 < source2.size()) {
                MediaInfo video1 = (MediaInfo) source1.get(index1);
                MediaInfo video2 = (MediaInfo) source2.get(index2);
                if (video1.modifyTime >= video2.modifyTime) {
                    merged.add((MediaInfo) source1.get(index1));
                    index1++;
                } else {
                    merged.add((MediaInfo) source2.get(index2));
                    index2++;
                }
            }
            // Whichever list still has items is appended as it stands, and at most one of these
            // two loops runs.
            while (index1 < source1.size()) {
                merged.add((MediaInfo) source1.get(index1));
                index1++;
            }
            while (index2 < source2.size()) {
                merged.add((MediaInfo) source2.get(index2));
                index2++;
            }
        }
    }

    /**
     * Matches directoryPath ignoring case. The first match wins and its own medias list is
     * returned; null is returned when nothing matches.
     */
    public static ArrayList<MediaInfo> findDirectory(String directoryPath, ArrayList<Directory> directories) {
        Iterator iterator = directories.iterator();
        while (iterator.hasNext()) {
            Directory directory = (Directory) iterator.next();
            if (directory.directoryPath.equalsIgnoreCase(directoryPath)) {
                return directory.medias;
            }
        }
        return null;
    }

    /**
     * Shows the date of the first visible grid item. Does nothing unless the grid and its layout
     * manager exist, mediaItems is non-empty, and the manager is a GridLayoutManager.
     */
    public final void updateDateIndicator() {
        if (this.recyclerView != null && this.recyclerView.getLayoutManager() != null && this.mediaItems != null && !this.mediaItems.isEmpty()) {
            RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                int firstVisiblePosition = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                // findFirstVisibleItemPosition returns -1 when no item is visible, hence the range
                // check before indexing mediaItems.
                if (firstVisiblePosition >= 0 && firstVisiblePosition < this.mediaItems.size()) {
                    // modifyTime is treated as seconds; multiplying by 1000 gives the milliseconds
                    // that Date expects.
                    this.dateIndicator.setText(this.dateFormat.format(new Date(((MediaInfo) this.mediaItems.get(firstVisiblePosition)).modifyTime * 1000)));
                }
            }
        }
    }

    /**
     * Reapplies the theme colors and rebinds both adapters so visible rows redraw after a
     * night-mode change.
     */
    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyTheme();
        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
        if (this.dAdapter != null) {
            this.dAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_album);
        super.onCreate(savedInstanceState);
        Intent data = getIntent();
        String mediaTypeStr = data.getStringExtra(EXTRA_TYPE);
        try {
            // A parse failure is only printed and leaves mediaType at 0, which the check below
            // turns into 1.
            this.mediaType = StringUtils.mediaTypeOf(mediaTypeStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.mediaType == 0) {
            this.mediaType = 1;
        }
        String typeStr = data.getStringExtra(AlbumPreviewActivity.TYPE_EXTRA_KEY);
        try {
            this.previewType = StringUtils.previewTypeOf(typeStr);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // Each limit keeps its field's current value when the extra is absent: picLimit 1,
        // videoLimit and picVideoLimit 0.
        this.videoLimit = data.getIntExtra("EXTRA_INT_VIDEO", this.videoLimit);
        this.picLimit = data.getIntExtra("EXTRA_INT_PIC", this.picLimit);
        this.picVideoLimit = data.getIntExtra("EXTRA_INT_PIC_VIDEO", this.picVideoLimit);
        data.getLongExtra("EXTRA_LON_MAX_DUR", 3600000);
        this.handler = new AlbumHandler(this, 0);
        // Cell width is (screen width - 4 dp) / 4. On a 1080 px screen at density 3 that is (1080
        // - 12) / 4 = 267 px.
        this.column = (int) ((ViewUtils.getScreenWidth() - ViewUtils.dpToPx(4.0f)) / 4.0f);
        int themeColor = ColorUtils.getThemeColor();
        View vStatus = findViewById(R.id.v_status);
        // The status view is stretched to the status bar height and tinted with the theme color.
        vStatus.getLayoutParams().height = ViewUtils.getStatusBarHeight(this);
        vStatus.setBackgroundColor(themeColor);
        findViewById(R.id.rl_back).setOnClickListener(this);
        this.btnBack = (ImageView) findViewById(R.id.iv_back);
        this.btnBack.setImageDrawable(ViewUtils.createStateDrawable(-1, -1996488705, R.mipmap.close, R.mipmap.close, 16842919));
        this.pbProgressCustom = (ProgressCustom) findViewById(R.id.pb_loading);
        int color = ColorUtils.getThemeColor();
        findViewById(R.id.rl_title).setBackgroundColor(color);
        this.multiLayout = (LinearLayout) findViewById(R.id.ll_title);
        this.multiLayout.setOnClickListener(this);
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        ViewUtils.setStatusBarColor(this, color);
        this.tvTitle.getPaint().setFakeBoldText(true);
        this.multiIcon = (ImageView) findViewById(R.id.iv_hint);
        this.multiIcon.setImageBitmap(ViewUtils.tintBitmap(R.mipmap.album_more, -1));
        // Arrow rotations pivot on the icon center (type 1 is RELATIVE_TO_SELF), and fillAfter
        // keeps the final angle after each run.
        RotateAnimation circle = new RotateAnimation(0.0f, 180.0f, 1, 0.5f, 1, 0.5f);
        circle.setDuration(200);
        circle.setRepeatCount(0);
        circle.setFillAfter(true);
        RotateAnimation reverse = new RotateAnimation(180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
        reverse.setDuration(200);
        reverse.setRepeatCount(0);
        reverse.setFillAfter(true);
        AlphaAnimation show = new AlphaAnimation(0.0f, 1.0f);
        show.setDuration(200);
        show.setRepeatCount(0);
        show.setFillAfter(true);
        AlphaAnimation hide = new AlphaAnimation(1.0f, 0.0f);
        hide.setDuration(200);
        hide.setRepeatCount(0);
        hide.setFillAfter(true);
        // Types 2 and 1 are RELATIVE_TO_PARENT and RELATIVE_TO_SELF, so the list slides up from
        // one parent height below into its own place.
        this.DirectoryShowAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 2, 1.0f, 1, 0.0f);
        this.DirectoryShowAnimation.setDuration(200);
        this.DirectoryShowAnimation.setRepeatCount(0);
        // Show and hide each get an AlbumAnimationListener with the matching arrow rotation, the
        // opposite fade, and mode 0 or 1.
        this.DirectoryShowAnimation.setAnimationListener(new AlbumAnimationListener(this, circle, hide, 0));
        // Mirror of the show slide: from its own place down by one parent height.
        this.DirectoryHideAnimation = new TranslateAnimation(2, 0.0f, 2, 0.0f, 1, 0.0f, 2, 1.0f);
        this.DirectoryHideAnimation.setDuration(200);
        this.DirectoryHideAnimation.setRepeatCount(0);
        this.DirectoryHideAnimation.setAnimationListener(new AlbumAnimationListener(this, reverse, show, 1));
        this.selectCountView = (TextView) findViewById(R.id.tv_selectCount);
        // 8 is GONE. Text changes on the count are reported to TextChangeListener.
        this.selectCountView.setVisibility(8);
        this.selectCountView.addTextChangedListener(new TextChangeListener(this, 0));
        this.tvSubTitle = (TextView) findViewById(R.id.tv_subTitle);
        this.tvSubTitle.setTextColor(ViewUtils.createColorStateList(-1, 16777215, 16842919));
        this.tvSubTitle.setOnClickListener(this);
        this.tvSubTitle.setVisibility(0);
        this.recyclerView = (RecyclerView) findViewById(R.id.rcv_content);
        // Four spans, matching the quarter-width cell size kept in column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setHasFixedSize(true);
        layoutManager.setItemPrefetchEnabled(true);
        // Prefetching and a view cache of 50 items reduce rebinding while the grid scrolls fast.
        layoutManager.setInitialPrefetchItemCount(50);
        this.recyclerView.setItemViewCacheSize(50);
        this.gridAdapter = new AlbumAdapter(this);
        this.recyclerView.setAdapter(this.gridAdapter);
        // Touch listener for selecting items by dragging over the grid
        SelectionProcessor processor = new SelectionProcessor(new ActionListener(2, this));
        processor.mode = 2;
        SelectionTouchListener touchListener = new SelectionTouchListener();
        touchListener.processor = processor;
        touchListener.enabled = true;
        this.recyclerView.addOnItemTouchListener(touchListener);
        this.recyclerView.addOnScrollListener(this.OnScrollListener);
        this.fastScrollerHandle = findViewById(R.id.v_fast_scroller_handle);
        // The handle starts GONE and is revealed through showFastScroller.
        this.fastScrollerHandle.setVisibility(8);
        this.dateIndicator = (TextView) findViewById(R.id.tv_date_indicator);
        ViewUtils.setScaledTextSize(this.dateIndicator, 3.2f);
        this.fastScrollerHandle.setOnTouchListener(new AlbumScrollbarTouchListener(this));
        this.lvDirectories = (ListView) findViewById(R.id.lv_directories);
        this.lvDirectories.setVisibility(8);
        this.dAdapter = new DirectoryAdapter(this);
        this.lvDirectories.setAdapter(this.dAdapter);
        this.tvHint = (TextView) findViewById(R.id.tv_hint);
        this.tvHint.setVisibility(8);
        // applyTheme reads lvDirectories and tvHint, so it can run only after both have been
        // found.
        applyTheme();
        String[] permissions = null;
        String[] permissionHints = null;
        // Only types 1, 2 and 3 get a permission set. On API 33 and above, types 1 and 3 pass
        // READ_EXTERNAL_STORAGE through mapStoragePermission with the flag false and true
        // respectively. Type 2 asks for both mapped forms at every API level.
        if (this.mediaType == 1) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = new String[]{SystemUtils.mapStoragePermission(permissions[0], false)};
            }
            permissionHints = new String[]{getString(R.string.warning_album_open)};
        } else if (this.mediaType == 3) {
            permissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = new String[]{SystemUtils.mapStoragePermission(permissions[0], true)};
            }
            permissionHints = new String[]{getString(R.string.warning_album_open)};
        } else if (this.mediaType == 2) {
            permissions = new String[]{SystemUtils.mapStoragePermission("android.permission.READ_EXTERNAL_STORAGE", true), SystemUtils.mapStoragePermission("android.permission.READ_EXTERNAL_STORAGE", false)};
            permissionHints = new String[]{getString(R.string.warning_album_open)};
        }
        // Request code 0 is the code that onActivityResult and onRequestPermissionsResult route
        // back to PermissionHelper. The two AlbumAction instances, modes 1 and 2, are handed over
        // as callbacks.
        PermissionHelper.checkAndRun(this, null, 0, permissionHints, new AlbumAction(this, 1), new AlbumAction(this, 2), permissions);
        ViewUtils.setScaledTextSize(this.tvHint, 2.7f);
        ViewUtils.setScaledTextSize(this.tvTitle, 3.2f);
        ViewUtils.setScaledTextSize(this.tvSubTitle, 3.2f);
    }

    /**
     * Night mode -1 (follow system) and any unknown value use the system setting, 1 forces light,
     * and 2 keeps the initial dark value.
     */
    public final void applyTheme() {
        boolean isDarkModel = true;
        switch (AppCompatDelegate.getDefaultNightMode()) {
            case -1:
                isDarkModel = ViewUtils.isSystemDarkMode(this);
                break;
            case 1:
                isDarkModel = false;
                break;
            case 2:
                break;
            default:
                isDarkModel = ViewUtils.isSystemDarkMode(this);
                break;
        }
        ((LinearLayout) findViewById(R.id.ll_parent)).setBackgroundColor(isDarkModel ? -11184811 : -723724);
        this.lvDirectories.setBackgroundColor(isDarkModel ? -10066330 : -1);
        this.tvHint.setTextColor(isDarkModel ? -7829368 : -13421773);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title:
                // The folder list toggles only while the grid is visible (0 is VISIBLE), and the
                // list's current visibility decides between hide and show.
                if (this.recyclerView.getVisibility() == 0) {
                    this.recyclerView.invalidate();
                    if (this.lvDirectories.getVisibility() == 0) {
                        this.lvDirectories.startAnimation(this.DirectoryHideAnimation);
                        return;
                    } else {
                        this.lvDirectories.startAnimation(this.DirectoryShowAnimation);
                        return;
                    }
                }
                return;
            case R.id.rl_back:
                onBackPressed();
                return;
            case R.id.tv_subTitle:
                // Confirm: the selection is sorted, returned on the launching intent with
                // RESULT_OK (-1), and also sent as an ACTION_MEDIA_INFO app broadcast.
                if (this.SELECTION_MEDIAS.size() > 0) {
                    Collections.sort(this.SELECTION_MEDIAS, new ChapterComparator(0, this));
                    Intent intent = getIntent();
                    intent.putExtra("selections", this.SELECTION_MEDIAS);
                    setResult(-1, intent);
                    Intent brocast = new Intent("ACTION_MEDIA_INFO");
                    brocast.putExtra("selections", this.SELECTION_MEDIAS);
                    SystemUtils.sendAppBroadcast(brocast);
                    BitmapLoader loader = BitmapLoader.getInstance();
                    // The shared BitmapLoader cache is trimmed, and both the cache and singleton
                    // references are cleared before finishing, the same steps onBackPressed takes.
                    loader.memoryCache.trimToSize(-1);
                    loader.memoryCache = null;
                    BitmapLoader.instance = null;
                    finish();
                    return;
                }
                // With nothing selected, a toast is shown and the screen stays open.
                ToastHelper.showToast(getString(R.string.album_select_sth));
                return;
            default:
                return;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int i;
        switch (requestCode) {
            case 0:
                // Request 0 belongs to the permission flow started in onCreate, and
                // PermissionHelper handles it.
                PermissionHelper.handleDenied(this, requestCode);
                return;
            case 1:
                // The preview's returned list replaces the selection. Old counts are reset, then
                // each item of the first directory whose path appears in the returned list is
                // selected again.
                if (data != null) {
                    ArrayList<MediaInfo> returnMedias = (ArrayList) data.getSerializableExtra("EXTRA_MEDIA_LIST_SEL");
                    for (i = 0; i < this.SELECTION_MEDIAS.size(); i++) {
                        ((MediaInfo) this.SELECTION_MEDIAS.get(i)).selectCount = 0;
                    }
                    this.SELECTION_MEDIAS.clear();
                    ArrayList<MediaInfo> tmp = (ArrayList) ((Directory) this.directories.get(0)).medias;
                    for (i = 0; i < tmp.size(); i++) {
                        MediaInfo item1 = (MediaInfo) tmp.get(i);
                        for (int j = 0; j < returnMedias.size(); j++) {
                            if (((MediaInfo) returnMedias.get(j)).path.equals(item1.path)) {
                                // selectCount is the item's 1-based position in the returned list,
                                // while SELECTION_MEDIAS follows directory order. Returned [B, A]
                                // over a directory [A, B, C] gives A count 2, B count 1 and the
                                // list [A, B]. Returned items that are not in the first directory
                                // are dropped.
                                item1.selectCount = j + 1;
                                this.SELECTION_MEDIAS.add(item1);
                                break;
                            }
                        }
                    }
                    this.selectCountView.setText(String.valueOf(this.SELECTION_MEDIAS.size()));
                    if (resultCode == -1) {
                        // RESULT_OK from the preview confirms at once by running the subtitle
                        // click path.
                        this.tvSubTitle.performClick();
                        return;
                    }
                    this.gridAdapter.notifyDataSetChanged();
                    // Otherwise the grid refreshes and scrolls to the returned position when it is
                    // 0 or more.
                    int position = data.getIntExtra("EXTRA_INT_POSITION", -1);
                    if (position >= 0) {
                        this.recyclerView.scrollToPosition(position);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results for request 0 are passed back to PermissionHelper together with the
        // requested permissions.
        if (requestCode == 0) {
            PermissionHelper.requestPermissions(this, requestCode, permissions);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes an open folder list instead of leaving the screen.
        if (this.lvDirectories.getVisibility() == 0) {
            this.lvDirectories.startAnimation(this.DirectoryHideAnimation);
            return;
        }
        // The same BitmapLoader release as the confirm path, done before leaving.
        BitmapLoader loader = BitmapLoader.getInstance();
        loader.memoryCache.trimToSize(-1);
        loader.memoryCache = null;
        BitmapLoader.instance = null;
        super.onBackPressed();
    }

    @Override
    public final void onDestroy() {
        // Drops pending what=0 messages so that AlbumHandler delivers none to the destroyed
        // activity.
        this.handler.removeMessages(0);
        super.onDestroy();
    }
}
