/*
 * Hosts an image editor where the user draws, erases, places shape and text stickers, and crops
 * and rotates a picture, then writes the result as a JPEG to the path given in the launching
 * intent. onCreate reads the "path" and "savePath" extras, sets up the PictureEditView, both
 * colour groups and the tool buttons, and starts a BackgroundTask. onClick then handles each
 * button by view id. The selected flags of the buttons act as tool state: the shape buttons decide
 * which mode the label button restores, and the erase and doodle buttons follow editView's
 * CropMode. All edits live in editView.cropRegion, whose history, sticker and text lists
 * onBackPressed checks before it lets the screen close.
 */
package com.obvetro.memoir.ui;

import app.common.ColorUtils;
import app.dialog.LoadingDialog;
import app.dialog.WarningDialog;
import app.doodle.sticker.BaseStickerView;
import app.doodle.sticker.BrushStroke;
import app.doodle.sticker.CropMode;
import app.doodle.sticker.CropRegion;
import app.doodle.sticker.StickerDefaults;
import app.doodle.sticker.TextEditDialog;
import app.task.BackgroundTask;
import app.ui.misc.ColorGroupCheckListener;
import app.ui.misc.DismissListener;
import app.ui.misc.EmptyShowListener;
import app.ui.misc.PenColorListener;
import app.ui.misc.PictureEditCallback;
import app.ui.misc.ViewUtils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import callback.EditViewListener;

import com.obvetro.memoir.R;
import com.obvetro.widget.doodle.ColorGroup;
import com.obvetro.widget.doodle.CustomColorGroup;
import com.obvetro.widget.doodle.PictureEditView;

import java.io.File;
import java.util.ArrayList;

public class PictureEditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Drawing surface whose mode and cropRegion hold the editing state that every click branch
     * reads or changes.
     */
    public PictureEditView editView;
    public ImageView doodleButton;
    public ImageView eraseButton;
    public ColorGroup colorGroup;
    public ImageView undoButton;
    public String imagePath;
    /**
     * Output path from the "savePath" extra; the finish button writes the JPEG there and returns
     * the same string in the result intent.
     */
    public String savePath;
    public ConstraintLayout normalLayout;
    /**
     * Pen colour row: shown while doodling, hidden when the doodle tool is switched off or the
     * label tool opens.
     */
    public View colorsPanel;
    public LoadingDialog pictureHelper;
    public ImageView finishButton;
    public View clipContainer;
    public View shapeMenu;
    public ImageView labelButton;
    public ImageView arrowButton;
    public ImageView lineButton;
    public ImageView roundButton;
    public ImageView rectButton;
    /**
     * Built on the first text-button tap and reused on every later tap.
     */
    public TextEditDialog textDialog;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);

        pictureHelper = new LoadingDialog(this);

        Intent intent = getIntent();
        imagePath = intent.getStringExtra("path");
        savePath = intent.getStringExtra("savePath");

        // Top padding equal to the status bar height keeps the title row below the status bar.
        findViewById(R.id.ll_title).setPadding(0, ViewUtils.getStatusBarHeight(PictureEditActivity.this), 0, 0);

        findViewById(R.id.iv_cancel);

        editView = (PictureEditView) findViewById(R.id.pictureEditView);
        editView.setListener(new EditViewListener(PictureEditActivity.this));

        normalLayout = (ConstraintLayout) findViewById(R.id.csl_normal);

        colorsPanel = findViewById(R.id.ll_colors);
        colorsPanel.setVisibility(View.VISIBLE);
        colorGroup = (ColorGroup) findViewById(R.id.customColorGroup);
        StickerDefaults.getInstance();
        // The same opaque ARGB value is preselected here and in the mark colour group further
        // down.
        colorGroup.setCheckColor(0xffff5151);
        colorGroup.setOnCheckedChangeListener(new PenColorListener(this));

        undoButton = (ImageView) findViewById(R.id.iv_undo);
        Drawable drawable = ViewUtils.createRoundedDrawable(50, R.mipmap.picedit_undo);
        undoButton.setImageDrawable(drawable);

        findViewById(R.id.ll_botMenu);

        doodleButton = (ImageView) findViewById(R.id.iv_doodle);
        // State drawable tinted with the theme colour while selected, so calling setSelected on a
        // tool button changes its look; doodle starts selected, matching the visible colour panel.
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_doodle, R.mipmap.picedit_doodle, android.R.attr.state_selected);
        doodleButton.setImageDrawable(drawable);
        doodleButton.setSelected(true);
        eraseButton = (ImageView) findViewById(R.id.iv_erase);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.eraser, R.mipmap.eraser, android.R.attr.state_selected);
        eraseButton.setImageDrawable(drawable);
        eraseButton.setSelected(false);
        labelButton = (ImageView) findViewById(R.id.iv_label);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_label, R.mipmap.picedit_label, android.R.attr.state_selected );
        labelButton.setImageDrawable(drawable);
        labelButton.setSelected(false);

        ImageView clipButton = (ImageView) findViewById(R.id.iv_clip);
        // Unlike the toggle tools, the clip icon reacts to state_pressed, so it only highlights
        // during a press.
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_clip, R.mipmap.picedit_clip, android.R.attr.state_pressed);
        clipButton.setImageDrawable(drawable);

        clipContainer = findViewById(R.id.csl_clipContainer);
        // The clip container and the shape menu start hidden; the clip and label buttons reveal
        // them.
        clipContainer.setVisibility(View.GONE);

        shapeMenu = findViewById(R.id.ll_shapeMenu);
        shapeMenu.setVisibility(View.GONE);
        LinearLayout shapes = (LinearLayout) findViewById(R.id.ll_shapes);
        drawable = ViewUtils.createRoundedBackground(ViewUtils.dp(10), 0x22ffffff);
        shapes.setBackground(drawable);
        lineButton = (ImageView) findViewById(R.id.iv_line);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_line, R.mipmap.picedit_line, android.R.attr.state_selected);
        lineButton.setImageDrawable(drawable);
        lineButton.setSelected(false);
        arrowButton = (ImageView) findViewById(R.id.iv_arrow);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_label, R.mipmap.picedit_label, android.R.attr.state_selected );
        arrowButton.setImageDrawable(drawable);
        // Arrow is the preselected shape, so the first tap on the label tool enters ARROW mode.
        arrowButton.setSelected(true);
        roundButton = (ImageView) findViewById(R.id.iv_round);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_round, R.mipmap.picedit_round, android.R.attr.state_selected);
        roundButton.setImageDrawable(drawable);
        roundButton.setSelected(false);
        rectButton = (ImageView) findViewById(R.id.iv_rec);
        drawable = ViewUtils.createStateDrawable(-1, ColorUtils.getThemeColor(), R.mipmap.picedit_rec, R.mipmap.picedit_rec, android.R.attr.state_selected);
        rectButton.setImageDrawable(drawable);
        rectButton.setSelected(false);

        ImageView del = (ImageView) findViewById(R.id.iv_del);
        drawable = ViewUtils.createRoundedDrawable(50, R.mipmap.picedit_del);
        del.setImageDrawable(drawable);

        CustomColorGroup markGroup = (CustomColorGroup) findViewById(R.id.customColorGroupMark);
        StickerDefaults.getInstance();
        markGroup.setCheckColor(0xffff5151);
        markGroup.setOnCheckedChangeListener(new ColorGroupCheckListener(this, markGroup));

        finishButton = (ImageView) findViewById(R.id.iv_finish);
        drawable = ViewUtils.createRoundedDrawable(50, R.mipmap.picedit_ok);
        finishButton.setImageDrawable(drawable);

        // Starts only after every view and listener is bound; the task receives this activity.
        new BackgroundTask(this).start();
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Eraser toggles between ERASER and DOODLE; while erasing, the colour group is disabled
        // and dimmed to half alpha, and it is restored when going back to doodle.
        if (viewId == R.id.iv_erase) {
            CropMode mode = editView.getMode();
            CropMode target = mode == CropMode.ERASER ? CropMode.DOODLE : CropMode.ERASER;
            editView.setMode(target);

            if (target == CropMode.ERASER) {
                eraseButton.setSelected(true);
                colorGroup.setEnabled(false);
                colorGroup.setAlpha(0.5f);
            }
            else {
                eraseButton.setSelected(false);
                colorGroup.setEnabled(true);
                colorGroup.setAlpha(1);
            }
        }
        else if (viewId == R.id.iv_doodle) {
            CropMode mode = editView.getMode();
            // Any drawing mode (doodle, mosaic, eraser) switches drawing off to NONE, and any
            // other mode switches to DOODLE; for example, coming from LINE selects DOODLE.
            CropMode target = mode == CropMode.DOODLE || mode == CropMode.DOODLE || mode == CropMode.MOSAIC || mode == CropMode.ERASER ? CropMode.NONE : CropMode.DOODLE;
            editView.setMode(target);

            // target can only be NONE or DOODLE here, so these two cases cover it.
            switch (target) {
                case NONE:
                    colorsPanel.setVisibility(View.GONE);
                    break;
                case DOODLE:
                    colorsPanel.setVisibility(View.VISIBLE);
                    break;
            }

            // Switching off clears both highlights and re-enables the colour group, which eraser
            // mode may have disabled.
            if (target == CropMode.NONE) {
                eraseButton.setSelected(false);
                doodleButton.setSelected(false);
                colorGroup.setEnabled(true);
                colorGroup.setAlpha(1);
            }
            else {
                // Entering doodle ends the label tool: its button is cleared and the shape menu
                // hidden.
                doodleButton.setSelected(true);
                labelButton.setSelected(false);
                shapeMenu.setVisibility(View.GONE);
            }

            // After every toggle, the doodle layer is written as doodle.png in the "tmp" cache
            // directory, as a JPEG at quality 100.
            Bitmap bitmap = editView.getDoodleBitmap();
            String path = new File(ViewUtils.getCacheDir("tmp"), "doodle.png").getAbsolutePath();
            ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, path);
        }
        else if (viewId == R.id.iv_label) {
            // Label toggles. Turning it off hides the shapes and sets NONE. Turning it on shows
            // the shape menu and sets the mode of whichever shape button is selected; the shape
            // handlers keep at most one of those selected.
            if (v.isSelected()) {
                v.setSelected(false);
                shapeMenu.setVisibility(View.GONE);
                editView.setMode(CropMode.NONE);
            }
            else {
                v.setSelected(true);
                colorsPanel.setVisibility(View.GONE);
                shapeMenu.setVisibility(View.VISIBLE);
                doodleButton.setSelected(false);

                if (lineButton.isSelected()) {
                    editView.setMode(CropMode.LINE);
                }
                else if (arrowButton.isSelected()) {
                    editView.setMode(CropMode.ARROW);
                }
                else if (roundButton.isSelected()) {
                    editView.setMode(CropMode.ROUND);
                }
                else if (rectButton.isSelected()) {
                    editView.setMode(CropMode.RECTANGLE);
                }
            }

        }
        else if (viewId == R.id.iv_clip) {
            // Clip mode replaces the normal toolbar with the clip container until cancel or done.
            editView.setMode(CropMode.CLIP);
            clipContainer.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        }
        else if (viewId == R.id.tv_clip_cancel) {
            // Cancel rebuilds the on-screen clip frame from the saved frame in targetRect. Scale is applied
            // first, then the frame's top-left offset, so the saved frame is mapped into view
            // coordinates. The saved rotation is restored and the region is flagged as resetting.
            CropRegion cropRegion = editView.cropRegion;
            Matrix matrix = cropRegion.matrix;
            matrix.setScale(cropRegion.getScale(), cropRegion.getScale());
            RectF frame = cropRegion.contentRect;
            matrix.postTranslate(frame.left, frame.top);
            matrix.mapRect(cropRegion.bounds, cropRegion.targetRect);
            cropRegion.savedRotation = cropRegion.backupRotation;
            cropRegion.resetting = true;
            editView.setMode(editView.previousMode);
            clipContainer.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
        else if (viewId == R.id.iv_clip_reset) {
            CropRegion cropRegion = editView.cropRegion;
            float rotation = cropRegion.rotation;
            // drop the extra rotation, keeping whole turns only
            cropRegion.savedRotation = rotation - rotation % 360.0f;
            RectF clipFrame = cropRegion.bounds;
            // The clip frame goes back to the full content rectangle before it is re-fitted at the
            // reset angle.
            clipFrame.set(cropRegion.contentRect);
            cropRegion.cropper.setRotatedBounds(clipFrame, cropRegion.savedRotation);
            editView.applyCropChange();
        }
        else if (viewId == R.id.iv_clip_rotate) {
            // A rotation starts only when no animation is running.
            if (!editView.isAnimating()) {
                CropRegion cropRegion = editView.cropRegion;
                // turn by 90 degrees, snapped to a multiple of 90
                float target = cropRegion.savedRotation = Math.round((cropRegion.rotation - 90) / 90.0f) * 90;
                cropRegion.cropper.setRotatedBounds(cropRegion.bounds, target);
                editView.applyCropChange();
            }
        }
        else if (viewId == R.id.tv_clip_done) {
            // The current scroll offsets are passed to commitClip so the clip is committed against
            // what is scrolled into view.
            float scrollX = editView.getScrollX();
            float scrollY = editView.getScrollY();
            editView.cropRegion.commitClip(scrollX, scrollY);
            editView.setMode(editView.previousMode);
            editView.applyCropChange();
            clipContainer.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
        else if(viewId == R.id.iv_del){
            // Removes the first sticker whose menu is showing. With none, view stays null: the
            // list removal then drops only a null entry if there is one, and removeView is
            // skipped.
            BaseStickerView view = null;
            ArrayList<BaseStickerView> stickers = editView.cropRegion.stickers;
            for (BaseStickerView stickerView : stickers) {
                if (stickerView.showMenu) {
                    view = stickerView;
                    break;
                }
            }
            stickers.remove(view);
            if (view != null) {
                editView.removeView(view);
            }
        }
        else if(viewId == R.id.iv_line){
            // The four shape buttons form a single-choice group: each selects itself, clears the
            // other three and sets its matching mode.
            v.setSelected(true);
            arrowButton.setSelected(false);
            roundButton.setSelected(false);
            rectButton.setSelected(false);
            editView.setMode(CropMode.LINE);
        }
        else if(viewId == R.id.iv_arrow){
            lineButton.setSelected(false);
            v.setSelected(true);
            roundButton.setSelected(false);
            rectButton.setSelected(false);
            editView.setMode(CropMode.ARROW);
        }
        else if(viewId == R.id.iv_round){
            lineButton.setSelected(false);
            arrowButton.setSelected(false);
            v.setSelected(true);
            rectButton.setSelected(false);
            editView.setMode(CropMode.ROUND);
        }
        else if(viewId == R.id.iv_rec){
            lineButton.setSelected(false);
            arrowButton.setSelected(false);
            roundButton.setSelected(false);
            v.setSelected(true);
            editView.setMode(CropMode.RECTANGLE);
        }
        else if(viewId == R.id.iv_txt){
            // 添加文本
            if (textDialog == null) {
                // Both the dialog and its callback receive this activity; the show and dismiss
                // listeners are attached only once.
                textDialog = new TextEditDialog(PictureEditActivity.this, new PictureEditCallback(PictureEditActivity.this));
                textDialog.setOnShowListener(new EmptyShowListener());
                textDialog.setOnDismissListener(new DismissListener());
            }
            textDialog.show();
        }
        else if(viewId == R.id.iv_undo){
            // Undo pops the newest history entry and also removes it from the doodle, mosaic or
            // eraser list that matches its mode; entries of other modes just leave the history.
            // The view is redrawn even when the history was empty.
            CropRegion cropRegion = editView.cropRegion;
            ArrayList<BrushStroke> history = cropRegion.history;
            if (!history.isEmpty()) {
                BrushStroke stroke = history.remove(history.size() - 1);
                if (stroke.mode == CropMode.DOODLE) {
                    cropRegion.doodles.remove(stroke);
                }
                else if (stroke.mode == CropMode.MOSAIC) {
                    cropRegion.mosaics.remove(stroke);
                }
                else if (stroke.mode == CropMode.ERASER) {
                    cropRegion.erasers.remove(stroke);
                }
            }
            editView.invalidate();
        }
        else if (viewId == R.id.iv_finish) {
            // The edited bitmap is saved before it is recycled, since a recycled bitmap can no
            // longer be compressed.
            Bitmap bitmap = editView.getBitmap();
            ViewUtils.saveBitmap(Bitmap.CompressFormat.JPEG, 100, bitmap, savePath);

            if (bitmap != null) {
                bitmap.recycle();
                System.gc();
            }

            Intent intent = new Intent();
            intent.putExtra("savePath", savePath);
            setResult(RESULT_OK, intent);
            finish();
        }
        else if (viewId == R.id.iv_cancel) {
            // Cancel goes through onBackPressed, so the warning about unsaved edits still applies.
            onBackPressed();
        }
    }

    @Override
    public final void onBackPressed() {
        CropRegion cropRegion = editView.cropRegion;
        // The screen closes at once only when there are no strokes, stickers or texts and no
        // sticker is selected; otherwise a save/discard warning is shown, with PictureEditCallback
        // set as its listener after show.
        if (cropRegion.history.isEmpty() && cropRegion.stickers.isEmpty() && cropRegion.texts.isEmpty() && cropRegion.selectedSticker == null) {
            finish();
        }
        else {
            WarningDialog dlg = new WarningDialog(PictureEditActivity.this, "", getString(R.string.picedit_hint_save), getString(R.string.picedit_save), getString(R.string.picedit_discard));
            dlg.show();
            dlg.listener = new PictureEditCallback(PictureEditActivity.this);
        }
    }

}
