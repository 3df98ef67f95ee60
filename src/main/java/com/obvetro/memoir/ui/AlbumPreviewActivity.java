/*
 * Full-screen pager over a media list that lets the user pick pictures and videos within count and
 * duration limits, then returns the picks to the caller. onCreate reads limits and a pick mode
 * from the Intent, takes the media list from a weak reference in AlbumPreviewCache, and maps the
 * incoming selection onto those same instances by path. onClick enforces the per-mode limits,
 * keeps each chosen item's 1-based selectCount in step with its place in selectedList, and
 * refreshes the badge, thumbnail strip and counter text. The close and menu buttons leave through
 * onBackPressed, which packs selectedList and the current position into the result, and onDestroy
 * drops the cache entry.
 */
package com.obvetro.memoir.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.AlbumPreviewCache;
import app.common.ColorUtils;
import app.dialog.ToastHelper;
import app.model.MediaInfo;
import app.ui.misc.AlbumPageListener;
import app.ui.misc.SelectedMediaAdapter;
import app.ui.misc.LayoutListener;

import app.ui.misc.SpacingDecoration;
import app.ui.misc.ViewUtils;
import app.ui.misc.StringUtils;

import com.obvetro.memoir.R;
import com.obvetro.widget.PageRecyclerViewH;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Items with the selected flag set are handled as videos throughout: their duration is checked,
 * they count against maxVideoCount, and cropping is refused for them.
 */
public class AlbumPreviewActivity extends BaseActivity implements android.view.View.OnClickListener {

    /**
     * Every item the pager can show; selectedList holds the same object instances, so selectCount
     * changes made through either list are seen by both.
     */
    public ArrayList<MediaInfo> mediaList;
    /**
     * Intent extra holding the pick-mode string that onCreate turns into pickMode through
     * StringUtils.previewTypeOf.
     */
    public static final String TYPE_EXTRA_KEY                               = AlbumPreviewActivity.class.getName().concat(".type");
    /**
     * Cache key for the weak reference to the media list; it is derived from AlbumActivity's class
     * name, not this class, and onDestroy removes the entry under it.
     */
    public static final String WEAK_MEDIA_INFOS_KEY = AlbumActivity.class.getName().concat(".WEAK_MEDIA_INFOS");

    /**
     * 图片最多可选数量
     */
    public int                maxPicCount                   = 1;

    /**
     * 已选缩略图
     */
    public RecyclerView       thumbRecycler;
    /**
     * Adapter for the strip of chosen thumbnails; its selectedIndex is the position in
     * selectedList of the item on the current page, or -1.
     */
    public SelectedMediaAdapter thumbAdapter;

    /**
     * 是否确认选择图片
     */
    public boolean            confirmed                     = false;

    public TextView           selectNoText;
    public LinearLayout       topLayout;
    public RelativeLayout     bottomLayout;

    public ExecutorService    executor;
    public PageRecyclerViewH  pager;
    public int                pageSize, pageCount;
    public String             rightTopText;
    /**
     * Chosen items in pick order; the item at index i carries selectCount i + 1.
     */
    public ArrayList<MediaInfo> selectedList;
    /**
     * 0 makes onCreate finish at once; 1 limits pictures and videos separately, 2 limits their
     * total, 3 allows either pictures or videos but not both at once.
     */
    public int                pickMode;
    public int                maxVideoCount;
    public int                maxTotalCount;                          // 图片+视频总和
    /**
     * Compared in whole seconds after rounding; onCreate defaults it to one hour when the Intent
     * has no value.
     */
    public long               maxVideoDurationMs;                    // 视频最大时长(毫秒)
    public AlbumPageListener  pageListener;
    public TextView           menuText, cropText;               // 完成--右上角

    /**
     * Searches selectedList by path rather than by identity and returns the index of the item at
     * the given pager position, or -1; each call is one pass over selectedList.
     */
    public final int findSelectedIndex(int position) {
        MediaInfo mediaInfo = mediaList.get(position);
        for (int i = 0; i < selectedList.size(); i++) {
            MediaInfo b = selectedList.get(i);
            if (b.path.equals(mediaInfo.path)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Draws the number badge for the current page, choosing between the numbered and the empty
     * look from selectNoText's own selected state.
     */
    public final void updateSelectBadge() {
        if (selectNoText.isSelected()) {
            int currentItem = pager.getCurrentItem();
            MediaInfo mediaInfo = mediaList.get(currentItem);
            int selectIndex = mediaInfo.selectCount;
            int themeColor = ColorUtils.getThemeColor();
            // One digit fits the 18dp circle; a count of 10 or more switches to a wrap-content
            // pill with 5dp side padding so that two digits are not clipped.
            if (selectIndex > 0 && selectIndex <= 9) {
                ViewGroup.LayoutParams layoutParams = selectNoText.getLayoutParams();
                layoutParams.width = ViewUtils.dpToPx(18f);
                layoutParams.height = ViewUtils.dpToPx(18f);
                selectNoText.setPadding(0, 0, 0, 0);
                selectNoText.setLayoutParams(layoutParams);
                GradientDrawable circleDrawable = ViewUtils.createCircleDrawable(themeColor);
                selectNoText.setBackground(circleDrawable);
            } else {
                int radius = ViewUtils.dpToPx(10f);
                ViewGroup.LayoutParams layoutParams = selectNoText.getLayoutParams();
                // -2 is WRAP_CONTENT, so the pill sizes itself to the text.
                layoutParams.width = -2;
                layoutParams.height = -2;
                selectNoText.setLayoutParams(layoutParams);
                int padding = ViewUtils.dpToPx(5);
                int padding2 = ViewUtils.dpToPx(0);
                selectNoText.setPadding(padding, padding2, padding, padding2);
                GradientDrawable roundRectDrawable = ViewUtils.createRoundRectDrawable(radius, themeColor);
                selectNoText.setBackground(roundRectDrawable);
            }
            selectNoText.setText(String.valueOf(selectIndex));
        } else {
            // An unselected page shows an empty 18dp ring: a faint translucent fill with a 1dp
            // grey stroke and no text.
            ViewGroup.LayoutParams layoutParams = selectNoText.getLayoutParams();
            layoutParams.width = ViewUtils.dpToPx(18f);
            layoutParams.height = ViewUtils.dpToPx(18f);
            selectNoText.setPadding(0, 0, 0, 0);
            selectNoText.setLayoutParams(layoutParams);
            int dpToPx = ViewUtils.dpToPx(1);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0x11000000);
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setStroke(dpToPx, 0xff666666);
            selectNoText.setBackground(drawable);
            selectNoText.setText("");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one the crop button uses to launch PictureEditActivity; a result
        // without savePath leaves the item unchanged.
        if (requestCode == 0 && data != null) {
            String savePath = data.getStringExtra("savePath");
            if (!TextUtils.isEmpty(savePath)) {
                int currentItem = pager.getCurrentItem();
                MediaInfo mediaInfo = mediaList.get(currentItem);
                // Videos are never sent for cropping, so a result arriving while a video is on the
                // page is ignored.
                if(mediaInfo.selected) {
                    return;
                }
                // The edited file path goes into title while path keeps the source, then the
                // thumbnail (only if the item is chosen) and the page are rebound.
                mediaInfo.title = savePath;
                if (this.findSelectedIndex(currentItem) >= 0 ) {
                    thumbAdapter.notifyItemChanged(this.findSelectedIndex(currentItem));
                }
                pager.getAdapter().notifyItemChanged(currentItem);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // The launching Intent is reused as the result, so the caller gets back its own extras
        // plus the updated selection and position.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_MEDIA_LIST_SEL", this.selectedList);
        intent.putExtra("EXTRA_INT_POSITION", pager.getCurrentItem());
        // Only the menu button sets confirmed; leaving through the close button or system back
        // reports RESULT_CANCELED with the selection still attached.
        this.setResult(this.confirmed ? RESULT_OK : RESULT_CANCELED, intent);
        this.finish();
        // Zero animation ids suppress the exit transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        // Count limits below are checked only when the current item is not yet chosen; removing an
        // already chosen item skips them.
        case R.id.ll_select:// 选择
            int currentItem1 = pager.getCurrentItem();
            MediaInfo mediaInfo = mediaList.get(currentItem1);
            // 视频超出时长不能选
            if (mediaInfo.selected) {
                // Durations are rounded to whole seconds on both sides: with a 60000 ms limit a
                // 60.4 s clip rounds to 60 and passes, a 60.6 s clip rounds to 61 and is refused.
                float v1 = ViewUtils.getVideoDuration(mediaInfo.path)/ 1000f;
                if (Math.round(v1) > Math.round(maxVideoDurationMs/ 1000f)) {
                    String time;
                    // The limit text uses the largest whole unit and drops the rest: 45 s gives 45
                    // seconds, 90 s gives 1 minute, 3600 s gives 1 hour.
                    long dur = maxVideoDurationMs / 1000l;
                    long minute = dur / 60;
                    long hour = minute/ 60;
                    if (minute < 1) {
                        time = dur+  "秒"  ;
                    } else if (hour < 1) {
                        time = minute+  "分钟"  ;
                    } else {
                        time = hour+  "小时"  ;
                    }
                    ToastHelper.showToast(getString(R.string.album_max_video_dur, time));
                    return;
                }
            }
            if(this.findSelectedIndex(currentItem1)<0) {
                if (pickMode == 3) {// 混合型的不可以混合选择
            
                    // hasVid and haspic record which kind is already chosen, so that adding the
                    // other kind can be refused.
                    boolean hasVid = false;
                    boolean haspic = false;
                    if (selectedList.size() > 0) {
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (selectedList.get(i).selected) {
                                hasVid = true;
                                break;
                            }
                        }
                        for (int i = 0; i < selectedList.size(); i++) {
                            if (!selectedList.get(i).selected) {
                                haspic = true;
                                break;
                            }
                        }
                    }
                    if (hasVid && !mediaInfo.selected || haspic && mediaInfo.selected) {
                        ToastHelper.showToast(getString(R.string.album_cannot_bot_sel));
                        return;
                    }
                    // Both counts are the list size after adding, which in mode 3 equals the count
                    // of one kind because the kinds are never mixed.
                    int maxVid = this.selectedList.size() + 1;
                    int maxPic = this.selectedList.size() + 1;
                    if (mediaInfo.selected && maxVid > maxVideoCount) {
                        // With a limit of exactly 1 the new video replaces the old pick: earlier
                        // picks get selectCount -1 and the list is cleared instead of showing the
                        // limit message.
                        if (maxVideoCount != 1) {
                            ToastHelper.showToast(getString(R.string.album_max_video_num,String.valueOf(maxVideoCount)));
                            return;
                        } else {
                            for (int i = 0; i < selectedList.size(); i++) {
                                MediaInfo selectBean = selectedList.get(i);
                                selectBean.selectCount = -1;
                            }
                            selectedList.clear();
                            thumbAdapter.notifyDataSetChanged();
                        }
                    }
                    if (!mediaInfo.selected && maxPic > this.maxPicCount) {
                        // Same single-item replacement rule as for videos, applied to pictures.
                        if (maxPicCount != 1) {
                            ToastHelper.showToast(this.getString(R.string.album_max_pic_num,String.valueOf(maxPicCount)));
                            return;
                        } else {
                            for (int i = 0; i < selectedList.size(); i++) {
                                MediaInfo selectBean = selectedList.get(i);
                                selectBean.selectCount = -1;
                            }
                            selectedList.clear();
                            thumbAdapter.notifyDataSetChanged();
                        }
                    }
                } else if (pickMode == 1) {
                    // Mode 1 counts the kinds separately; size minus vidCount is the picture
                    // count, so with 2 videos and 3 pictures chosen a new picture makes 4 against
                    // maxPicCount.
                    int vidCount = 0;
                    for (MediaInfo b : selectedList) {
                        if (b.selected) {
                            vidCount++;
                        }
                    }
                    if (mediaInfo.selected && (vidCount + 1) > this.maxVideoCount) {
                        ToastHelper.showToast(getString(R.string.album_max_video_num,String.valueOf(maxVideoCount)));
                        return;
                    }
                    if (!mediaInfo.selected && (selectedList.size() - vidCount + 1) > this.maxPicCount) {
                        ToastHelper.showToast(this.getString(R.string.album_max_pic_num,String.valueOf(maxPicCount)));
                        return;
                    }
                } else if (pickMode == 2) {
                    // Mode 2 caps only the combined count; at a cap of 1 the previous pick is
                    // swapped out as in mode 3.
                    if ((selectedList.size() + 1) > this.maxTotalCount) {
            
                        if (maxTotalCount != 1) {
                            ToastHelper.showToast(this.getString(R.string.album_max_num,String.valueOf(maxTotalCount)));
                            return;
                        } else {
                            for (int i = 0; i < selectedList.size(); i++) {
                                MediaInfo selectBean = selectedList.get(i);
                                selectBean.selectCount = -1;
                            }
                            selectedList.clear();
                            thumbAdapter.notifyDataSetChanged();
                        }
                    }
                }
        
            }
           
            // The view's selected state is flipped first and then read back to choose between
            // adding and removing; findSelectedIndex guards each branch so an item is not added or
            // removed twice.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                if (this.findSelectedIndex(currentItem1) < 0) {
                    // 因为添加到最后，所以numer就是它的index
                    mediaInfo.selectCount = (this.selectedList.size() + 1);
                    // The entry comes from mediaList, so the same instance whose selectCount was
                    // just set is stored.
                    this.selectedList.add(this.mediaList.get(currentItem1));
                    // 更新盖框数字
                    updateSelectBadge();
            
                    // The insert notification must follow the add so the adapter sees the new
                    // size.
                    this.thumbAdapter.notifyItemInserted(this.selectedList.size() - 1);
                    // 缩略图改变
                    this.thumbRecycler.smoothScrollToPosition(this.selectedList.size() - 1);
                }
            } else {
                if (this.findSelectedIndex(currentItem1) >= 0) {
                    // selectCount is 1-based, so starting at index selectCount renumbers only the
                    // items after this one: removing B from A1, B2, C3 turns C into 2 while A
                    // stays 1.
                    for (int i = mediaInfo.selectCount; i < selectedList.size(); i++) {
                        MediaInfo mediaInfo2 = selectedList.get(i);
                        mediaInfo2.selectCount -= 1;
                    }
                    mediaInfo.selectCount = -1;
                    // The index is looked up once more before removal and used for both the list
                    // and the adapter notification so they stay in step.
                    int index = findSelectedIndex(currentItem1);
                    selectedList.remove(index);
                    thumbAdapter.notifyItemRemoved(index);
                    // 更新盖框数字
                    thumbAdapter.selectedIndex = this.findSelectedIndex(pager.getCurrentItem()) >= 0 ? this.findSelectedIndex(pager.getCurrentItem()) : -1;
                    // Redraws the badge after selectCount has been reset to -1.
                    updateSelectBadge();
                }
            }
            // Counter denominator: the total cap in mode 2, the sum of both caps in mode 1 (3
            // videos and 9 pictures give "(2/12)"), and in mode 3 the cap for the kind on the
            // current page; with nothing chosen only the plain label is shown.
            int maxCount = 0;
            if (selectedList.size() > 0) {
                if(this.pickMode == 2) {
                    maxCount = maxTotalCount;
                }else if(this.pickMode == 1) {
                    maxCount = maxVideoCount + maxPicCount;
                }else if(this.pickMode == 3) {
                    maxCount = mediaInfo.selected?maxVideoCount:maxPicCount;
                }
                menuText.setText(rightTopText + " (" + (selectedList.size()) + "/" + maxCount+ ") ");
            } else {
                menuText.setText(rightTopText);
            }
            break;
        case R.id.iv_close:
            onBackPressed();
            break;
        
        case R.id.tv_crop:
            int currentItem = pager.getCurrentItem();
            MediaInfo mediaInfo2 = this.mediaList.get(currentItem);
            // Cropping is offered only for pictures; the edited copy goes to a new .png under the
            // album sub-directory and comes back through onActivityResult with request code 0.
            if(mediaInfo2.selected) {
                return;
            }
            final String path = new File(ViewUtils.getSubDir("album"), StringUtils.appendSuffix(new StringBuilder(), ".png")).getAbsolutePath();
            intent = new Intent(this, PictureEditActivity.class);
            intent.putExtra("path", mediaInfo2.path);
            intent.putExtra("savePath", path);
            this.startActivityForResult(intent, 0);

            break;
        case R.id.tv_menu:
            // With a selection present, finishing just confirms it; with none, the page being
            // viewed is taken as the single pick.
            if (selectedList.size() > 0) {
                this.confirmed = true;
            } else {

                int currentItem3 =pager.getCurrentItem() ;
                MediaInfo currentItem2 = this.mediaList.get(currentItem3);
                // 视频超出时长不能选
                if (!currentItem2.selected
                        || Math.round(ViewUtils.getVideoDuration(currentItem2.path) / 1000f) <= Math.round(maxVideoDurationMs / 1000f)) {
                    // An over-long video on the current page leaves confirmed false, so
                    // onBackPressed reports RESULT_CANCELED with an empty list.
                    this.confirmed = true;
                    this.selectedList.add(currentItem2);
                }
            }
            onBackPressed();
            break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_album_preview);
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        rightTopText = intent.getStringExtra("rightTopText");
        if (TextUtils.isEmpty(rightTopText)) {
            rightTopText = this.getString(R.string.album_finish);
        }
        String mTypeStr = intent.getStringExtra(TYPE_EXTRA_KEY);
        try {
            // If parsing throws, pickMode stays 0 and the check below finishes the activity.
            pickMode = StringUtils.previewTypeOf(mTypeStr);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Each limit keeps its field value when the extra is absent: 1 for maxPicCount, 0 for
        // maxVideoCount and maxTotalCount.
        maxVideoCount = intent.getIntExtra("EXTRA_INT_VIDEO",maxVideoCount);
        maxPicCount = intent.getIntExtra("EXTRA_INT_PIC",maxPicCount);
        maxTotalCount =intent.getIntExtra("EXTRA_INT_PIC_VIDEO", maxTotalCount);
        // The default duration cap is one hour, 3600000 ms.
        maxVideoDurationMs=intent.getLongExtra("EXTRA_LON_MAX_DUR", 60*60*1000L);
        // The media list is passed through a WeakReference in the shared cache rather than in the
        // Intent; if it has been collected, mediaList is null and the activity finishes.
        Reference<?> weakBitmap = (WeakReference<?>) AlbumPreviewCache.getInstance().cache.get(WEAK_MEDIA_INFOS_KEY);
        mediaList = weakBitmap == null ? null : (ArrayList<MediaInfo>) weakBitmap.get();
        ArrayList<MediaInfo> initialSelected = (ArrayList<MediaInfo>) intent.getSerializableExtra("EXTRA_MEDIA_LIST_SEL");
        int position = intent.getIntExtra("EXTRA_INT_POSITION", 0);
        if (mediaList != null && mediaList.size() > 0) {
            if (pickMode == 0) {
                finish();
                return;
            }
            this.selectedList = new ArrayList<MediaInfo>();
            if (initialSelected != null && initialSelected.size() > 0) {
        
                // Incoming picks are matched to mediaList by path so selectedList holds the
                // pager's own instances; picks with no match are dropped and the incoming order is
                // kept.
                for (MediaInfo b : initialSelected) {
                    for (MediaInfo bean : mediaList) {
                        if (bean.path.equals(b.path)) {
                            selectedList.add(bean);
                            break;
                        }
                    }
                }
        
            }
        
            executor = Executors.newSingleThreadExecutor();
            topLayout = (LinearLayout) findViewById(R.id.ll_top);
            bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
            ImageView closeImg = (ImageView) findViewById(R.id.iv_close);
            closeImg.setOnClickListener(this);
            // 关闭按钮：常态为带阴影的图标，按下态为透明图标；内存不足时退回原图
            Context context = App.instance;
            StateListDrawable closeDrawable = new StateListDrawable();
            Bitmap srcBitmap = null;
            Bitmap shadowBitmap;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the first decode returns no pixels and only fills
                // outWidth and outHeight.
                options.inJustDecodeBounds = true;
                srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.warning_close, options);
                int screenWidth = ViewUtils.getScreenWidth();
                int screenHeight = ViewUtils.getScreenHeight();
                // The sample size is the larger of the two ceiling ratios of icon to screen, at
                // least 1: a 96-pixel icon on a 1080x1920 screen gives ceil(0.09) = 1, so the icon
                // is decoded at full size.
                int sampleW = (int) Math.ceil((float) options.outWidth / screenWidth);
                int sampleH = (int) Math.ceil((float) options.outHeight / screenHeight);
                int sampleSize;
                if (sampleW > sampleH) {
                    sampleSize = sampleW <= 1 ? 1 : sampleW;
                } else {
                    sampleSize = sampleH > 1 ? sampleH : 1;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                srcBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.warning_close, options);
                // The shadow canvas grows by twice the blur radius in each dimension: a
                // 60-pixel-wide icon gets a 12-pixel radius and an 84-pixel-wide canvas, with the
                // glyph drawn at offset 12 so the blur is not cut off.
                float blurRadius = 0.2f * srcBitmap.getWidth();
                float width = srcBitmap.getWidth();
                float padding = 2.0f * blurRadius;
                shadowBitmap = Bitmap.createBitmap((int) (width + padding), (int) (srcBitmap.getHeight() + padding),
                        srcBitmap.getConfig());
                Canvas canvas = new Canvas(shadowBitmap);
                Paint paint = new Paint();
                Bitmap alphaBitmap = srcBitmap.extractAlpha();
                // OUTER blur paints only outside the glyph's alpha mask, giving a dark halo; the
                // second draw without the filter fills the mask in white, so the icon shows as a
                // white silhouette over its shadow.
                BlurMaskFilter filter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER);
                paint.setColor(0xaa000000);
                paint.setMaskFilter(filter);
                canvas.drawBitmap(alphaBitmap, blurRadius, blurRadius, paint);
                paint.setColor(0xffffffff);
                paint.setMaskFilter(null);
                canvas.drawBitmap(alphaBitmap, blurRadius, blurRadius, paint);
            } catch (OutOfMemoryError e) {
                // On out-of-memory the plain decoded icon is used instead, or null if the failure
                // came before the second decode.
                shadowBitmap = srcBitmap;
            }
            BitmapDrawable normalDrawable = new BitmapDrawable(context.getResources(), shadowBitmap);
            Bitmap pressedBitmap = ViewUtils.createColoredBitmap(R.mipmap.warning_close, 0x00ffffff);
            BitmapDrawable pressedDrawable = new BitmapDrawable(context.getResources(), pressedBitmap);
            // The pressed state is added before the empty state set because StateListDrawable uses
            // the first entry that matches, and the empty set matches every state.
            closeDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            closeDrawable.addState(new int[0], normalDrawable);
            closeImg.setImageDrawable(closeDrawable);
            menuText = (TextView) findViewById(R.id.tv_menu);
            int maxCount = 0;
            int textColor = 0xffffffff;
            // The second color keeps the white RGB of the first with its alpha cleared to zero.
            ColorStateList stateTextColor = ViewUtils.createColorStateList(textColor, textColor & 0x00ffffff,android.R.attr.state_pressed);
            menuText.setTextColor(stateTextColor);
            menuText.setText(rightTopText);
            menuText.setOnClickListener(this);
            // Same counter rule as in onClick, except that mode 3 takes the kind of the first
            // chosen item, since all chosen items share one kind.
            if (selectedList.size() > 0) {
        
                if(this.pickMode == 2) {
                    maxCount = maxTotalCount;
                }else if(this.pickMode == 1) {
                    maxCount = maxVideoCount + maxPicCount;
                }else if(this.pickMode == 3) {
                    MediaInfo mediaInfo = this.selectedList.get(0);
                    maxCount =mediaInfo.selected?maxVideoCount:maxPicCount;
                }
                menuText.setText(rightTopText + " (" + (selectedList.size()) + "/" + maxCount + ") ");
        
            } else {
                menuText.setText(rightTopText);
            }
            cropText = (TextView) findViewById(R.id.tv_crop);
            int textColor2 = 0xffffffff;
            ColorStateList stateTextColor2 = ViewUtils.createColorStateList(textColor2, textColor2 & 0x00ffffff,android.R.attr.state_pressed);
            cropText.setTextColor(stateTextColor2);
            cropText.setOnClickListener(this);
            // Starts hidden; a later check shows it when the starting page is a picture.
            cropText.setVisibility(View.GONE);
        
            LinearLayout ll_select = (LinearLayout) findViewById(R.id.ll_select);
            ll_select.setVisibility(View.VISIBLE);
            ll_select.setOnClickListener(this);
            // The button starts selected only when the starting item is already chosen.
            ll_select.setSelected(this.findSelectedIndex(position) >= 0);
            selectNoText = (TextView) findViewById(R.id.tv_selectNo);
            TextView selectText = (TextView) findViewById(R.id.tv_select);
            ColorStateList stateTextColor1 = ViewUtils.createColorStateList(0xffffffff, 0xffffffff & 0x00ffffff, android.R.attr.state_pressed);
            selectText.setTextColor(stateTextColor1);
            selectText.setOnClickListener(this);
            TextView dotText = (TextView) findViewById(R.id.tv_dot);
            LinearLayout ll_dot = (LinearLayout) findViewById(R.id.ll_dot);
            // Page indicator: nothing for a single item, one dot per item for two to six, and an
            // "n/total" text for more.
            if (this.mediaList.size() <= 1) {
                dotText.setVisibility(View.INVISIBLE);
                ll_dot.setVisibility(View.INVISIBLE);
            } else if (this.mediaList.size() <= 6) {
                dotText.setVisibility(View.INVISIBLE);
                ll_dot.setVisibility(View.VISIBLE);
                for (int i = 0; i < this.mediaList.size(); i++) {
                    int backgroundIdf = android.R.attr.state_selected;
                    StateListDrawable drawable = ViewUtils.createStateListDrawable(0xff888888, 0xffffffff,backgroundIdf);
                    ImageView dotImg = new ImageView(this);
                    dotImg.setBackground(drawable);
                    ll_dot.addView(dotImg);
                    // addView gives the dot default LinearLayout params, which are then sized to
                    // 6dp; spacing shrinks as the count grows, 7dp for two dots, 5dp for three,
                    // 3dp for four to six.
                    LinearLayout.LayoutParams leftLayoutParams = (LinearLayout.LayoutParams) dotImg.getLayoutParams();
                    leftLayoutParams.height = leftLayoutParams.width = ViewUtils.dpToPx(6f);
                    if (i != 0) {
                        if (this.mediaList.size() == 2) {
                            leftLayoutParams.leftMargin = ViewUtils.dpToPx(7f);
                        } else if (this.mediaList.size() == 3) {
                            leftLayoutParams.leftMargin = ViewUtils.dpToPx(5f);
                        } else {
                            leftLayoutParams.leftMargin = ViewUtils.dpToPx(3f);
                        }
                    } else {
                        leftLayoutParams.leftMargin = 0;
                    }
                }
                // getChildAt returns null for a position past the last dot, so the guard skips
                // highlighting in that case.
                View select = ll_dot.getChildAt(position);
                if (select != null) {
                    select.setSelected(true);
                }
        
            } else {
                dotText.setVisibility(View.VISIBLE);
                ll_dot.setVisibility(View.INVISIBLE);
                // 设置页码
                dotText.setText((position + 1) + "/" + this.mediaList.size());
            }
        
            pager = (PageRecyclerViewH) findViewById(R.id.pageRecyclerViewH);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
            pager.setLayoutManager(layoutManager);
            // The pager scrolls horizontally and starts on the caller's position;
            // AlbumPageListener gets that position along with the dot row, page text and select
            // button.
            pager.smoothScrollToPosition(position);
            pager.setCurrentItem(position);
            pageListener = new AlbumPageListener(this, position, ll_dot, dotText, ll_select);
            pager.setCustomListener(pageListener);
            // Must run after the pager is set up, since the badge reads its current item.
            updateSelectBadge();
            // Crop is shown only when the starting item is a picture; the bounds check keeps an
            // out-of-range position from throwing.
            if (this.mediaList != null && this.mediaList.size() > position && position >= 0) {
                MediaInfo mediaInfo = this.mediaList.get(position);
                cropText.setVisibility(mediaInfo.selected ? View.GONE : View.VISIBLE);
            }
        
            // 缩略图
            thumbRecycler = (RecyclerView)findViewById(R.id.rcv);
            // Built as vertical, then switched to horizontal before it is attached.
            LinearLayoutManager layoutManager1 = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
            layoutManager1.setOrientation(RecyclerView.HORIZONTAL);
            thumbRecycler.setLayoutManager(layoutManager1);
            SpacingDecoration spaceItemDecoration;
            spaceItemDecoration = new SpacingDecoration(0);
            thumbRecycler.addItemDecoration(spaceItemDecoration);
            thumbAdapter = new SelectedMediaAdapter(this);
            thumbRecycler.setAdapter(thumbAdapter);
            // Highlights the thumbnail of the current page, or none when that item is not chosen,
            // and scrolls the strip to it.
            thumbAdapter.selectedIndex = findSelectedIndex(pager.getCurrentItem()) >= 0 ? findSelectedIndex(pager.getCurrentItem()) : -1;
            // 缩略图
            if (thumbAdapter.selectedIndex >= 0) {
                thumbRecycler.smoothScrollToPosition(thumbAdapter.selectedIndex);
        
            }
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_parent);
            layout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, layout, 1));
            ViewUtils.setTextShadow(menuText, 3f);
            ViewUtils.setTextShadow(cropText, 3f);
            ViewUtils.setTextShadow(dotText, 2.6f);
            ViewUtils.setTextShadow(selectNoText, 2.6f);
            ViewUtils.setTextShadow(selectText, 3f);
        } else {
            finish();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears and removes the weak media-list entry so a later launch does not find this
        // session's list; a Bitmap referent, if present, is recycled first.
        AlbumPreviewCache cache = AlbumPreviewCache.getInstance();
        Reference<?> weakBitmap = (WeakReference<?>) cache.cache.get(WEAK_MEDIA_INFOS_KEY);
        if(weakBitmap != null) {
            Object obj = weakBitmap.get();
            if(obj !=null &&obj instanceof Bitmap) {
                Bitmap bitmap = (Bitmap)obj;
                if(!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            weakBitmap.clear();
            cache.cache.remove(WEAK_MEDIA_INFOS_KEY);
        }
        System.gc(); 
       
    }
}
