/*
 * Builds an invitation screen with share buttons, a phone-number invite dialog and a list backed
 * by inviteItems, and renders a shareable invite image around a QR code. onCreate prepares a
 * main-thread Handler and the shared list before starting an InviteLoader thread in mode 0, then
 * binds and styles the views. The two share buttons show the loading dialog and start further
 * InviteLoader threads in modes 2 and 1. createQrBitmap encodes a URL into a black-and-white
 * bitmap suited as createShareImage's argument, while toSilhouette and splitTextToLines serve
 * createShareImage's fallback card, drawn when the bundled background image cannot be decoded.
 */
package com.obvetro.memoir.ui;

import app.ui.misc.ActionListener;
import app.ui.misc.ViewUtils;
import app.ui.misc.InviteLoader;
import app.ui.misc.SeparatorDecoration2;
import app.ui.misc.InviteAdapter;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ColorUtils;

import com.obvetro.memoir.R;

import app.dialog.PhoneInviteDialog;
import app.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Hashtable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    public static final int INITIAL_STATE = 0x00;
    // 控件定义
    public LinearLayout wechatButton;   // 微信分享按钮
    public LinearLayout qqButton;       // QQ分享按钮
    public RecyclerView inviteList;     // 邀请列表
    public TextView inviteTitle;        // 邀请列表标题
    public LoadingDialog shareHelper;    // 加载中显示器
    public PhoneInviteDialog phoneDialog;// 手机号邀请
    public TextView titleView;          // 标题文本
    public LinearLayout phoneButton;    // 手机号邀请按钮
    /**
     * Raw list shared by reference with InviteAdapter; updateListVisibility reads its emptiness,
     * so it must stay non-null once onCreate has run.
     */
    public ArrayList inviteItems;       // 邀请项目列表数据
    public InviteAdapter adapter;       // 适配器引用
    /**
     * Created on the main looper in onCreate before any loader thread starts, so Runnables posted
     * through it run on the UI thread.
     */
    public Handler handler;
    public ImageView backButton;         // 返回按钮
    public LinearLayout socialButtons;  // 邀请按钮的容器
    public String InviteUrl;
    // 生成二维码
    public static Bitmap createQrBitmap(String url) throws WriterException {
        // The UTF-8 hint makes the encoder write non-ASCII characters of the URL as UTF-8 bytes
        // rather than in its default character set.
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

        // 创建二维码编码器
        QRCodeWriter qrWriter = new QRCodeWriter();

        // 创建BitMatrix
        BitMatrix bitMatrix = qrWriter.encode(url, BarcodeFormat.QR_CODE, 500, 500, hints);
        // The 500 by 500 request includes ZXing's quiet zone, and the matrix can be larger when
        // the code needs more modules, so width and height are read back rather than assumed;
        // content too long for a QR code throws WriterException to the caller.
        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        // 构建Bitmap
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and the rest opaque white, stored row-major at y
                // * width + x, which is the layout setPixels expects with a stride of width.
                if (bitMatrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000; // 黑色
                } else {
                    pixels[y * width + x] = 0xffffffff; // 白色
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    // 转换为剪影
    public static Bitmap toSilhouette(Bitmap originalBitmap) {
        // Any exception, including one from a null or recycled input, is printed and yields null,
        // so callers must check the result.
        try {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            // 创建透明背景的位图
            Bitmap silhouetteBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(silhouetteBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // 先绘制原图
            canvas.drawBitmap(originalBitmap, 0, 0, paint);

            // 创建灰度图层
            Bitmap grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas grayCanvas = new Canvas(grayBitmap);
            Paint grayPaint = new Paint();
            grayPaint.setAntiAlias(true);

            ColorMatrix colorMatrix = new ColorMatrix();
            // Saturation 0 turns the filter into a grayscale conversion, so the later test only
            // has to judge brightness.
            colorMatrix.setSaturation(0);
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            grayPaint.setColorFilter(colorFilter);

            grayCanvas.drawBitmap(originalBitmap, 0, 0, grayPaint);

            // 处理像素数据实现剪影效果
            int[] pixels = new int[width * height];
            grayBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            for (int i = 0; i < pixels.length; i++) {
                int pixel = pixels[i];
                int alpha = Color.alpha(pixel);
                // A pixel stays, as opaque white, only when both its channel average and its alpha
                // exceed 200; e.g. (230,230,230) at alpha 255 stays, while pure white at alpha 150
                // or grey 180 becomes fully transparent.
                float gray = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3.0f;

                // 将亮白色像素变成白色，其他像素变成透明
                if (gray > 200 && alpha > 200) {
                    pixels[i] = 0xFFFFFFFF; // 白色
                } else {
                    pixels[i] = 0x00000000; // 透明
                }
            }

            Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            finalBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            // 清理资源
            grayBitmap.recycle();
            // Only the gray copy is recycled before returning; the input bitmap stays the caller's
            // to release.
            return finalBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 文本分割方法
    public static ArrayList splitTextToLines(String text, Paint paint) {
        // The caller draws lines at x = 60 on an 800px canvas, so a 680px limit ends every fitting
        // line by x = 740, 60px from the right edge.
        int maxWidth = 680;
        ArrayList result = new ArrayList();
        // The regex splits before and after every CJK ideograph in U+4E00..U+9FA5 and at
        // whitespace runs, so Chinese text is measured one character at a time and other text one
        // word at a time; pieces are rejoined with no separator.
        String[] words = text.split("(?<=[\u4E00-\u9FA5])|(?=[\u4E00-\u9FA5])|\\s+");
        StringBuilder currentLine = new StringBuilder();
        for (String word : words) {
            // Skips the blank pieces that the zero-width splits and whitespace produce.
            if (word.trim().isEmpty()) {
                continue;
            }
            String testLine = currentLine.length() == 0 ? word : currentLine + word;
            Rect bounds = new Rect();
            paint.getTextBounds(testLine, 0, testLine.length(), bounds);
            // A piece that fits is appended; otherwise the current line is flushed and the piece
            // starts the next one, and a piece wider than 680px on an empty line is emitted as a
            // line of its own.
            if (bounds.width() <= maxWidth) {
                currentLine.append(word);
            } else if (currentLine.length() > 0) {
                result.add(currentLine.toString());
                currentLine = new StringBuilder(word);
            } else {
                result.add(word);
            }
        }
        // Flushes the last partial line; empty or all-blank text returns an empty list.
        if (currentLine.length() > 0) {
            result.add(currentLine.toString());
        }
        return result;
    }
    public final Bitmap createShareImage(Bitmap qrBitmap) {
        Bitmap baseBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // An OutOfMemoryError while decoding is swallowed, and decodeResource returns null for
            // a resource it cannot decode, so both cases fall through to the drawn card below.
            baseBitmap = BitmapFactory.decodeResource(App.instance.getResources(), R.mipmap.invite_share, options);
        } catch (OutOfMemoryError e) {
        }
        if (baseBitmap == null) {
            // 创建一个空白Bitmap作为画布
            int width = 800;
            // 准备文本内容
            final String titleText = "您的家人正在邀请您参与他的回忆录撰写";
            final String subtitleText = "您需要完成以下操作来接受邀请";
            final String[] steps = {
                "1.将二维码保存至相册",
                "2.打开并登录时光记忆app",
                "3.点击首页的扫码按钮",
                "4.扫描二维码后，接受邀请"
            };
            final int titleTextSize = 42;
            final int contentTextSize = 36;
            final int stepTextSize = 34;
            final int lineSpacing = 55;
            // 创建文本画笔
            Paint titlePaint = new Paint();
            titlePaint.setAntiAlias(true);
            titlePaint.setColor(Color.WHITE);
            titlePaint.setTextSize(titleTextSize);
            titlePaint.setFakeBoldText(true);
            Paint subtitlePaint = new Paint();
            subtitlePaint.setAntiAlias(true);
            subtitlePaint.setColor(Color.WHITE);
            subtitlePaint.setTextSize(contentTextSize);
            Paint stepPaint = new Paint();
            stepPaint.setAntiAlias(true);
            stepPaint.setColor(Color.WHITE);
            stepPaint.setTextSize(stepTextSize);
            // 计算总行数
            ArrayList<String> titleLines = splitTextToLines(titleText, titlePaint);
            ArrayList<String> subtitleLines = splitTextToLines(subtitleText, subtitlePaint);
            // Worked example: with the title wrapped to 2 lines, the subtitle to 1 and the 4
            // steps, textAreaHeight = 7 * 55 = 385, qrTotalHeight = 320 + 80 + 80 = 480, and
            // canvasHeight = 385 + 480 + 240 = 1105.
            int textAreaHeight = (titleLines.size() + subtitleLines.size() + steps.length) * lineSpacing;
            int qrSize = 320;
            int qrBgPadding = 40;
            // The extra 80px below the 400px white square holds the two caption lines drawn under
            // the QR code.
            int qrTotalHeight = qrSize + 2 * qrBgPadding + 80;
            int canvasHeight = textAreaHeight + qrTotalHeight + 240;
            // 创建画布
            Bitmap shareBitmap = Bitmap.createBitmap(width, canvasHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            // 绘制渐变背景
            int themeColor = ColorUtils.getThemeColor();
            float alpha = 0.9f;
            // The gradient runs top to bottom from the theme color scaled by 0.9 alpha to the full
            // theme color, clamped at both ends.
            int lightThemeColor = ColorUtils.scaleAlpha(alpha, themeColor);
            LinearGradient gradient = new LinearGradient(
                0, 0,
                0, canvasHeight,
                lightThemeColor,
                themeColor,
                Shader.TileMode.CLAMP
            );
            Paint bgPaint = new Paint();
            bgPaint.setShader(gradient);
            canvas.drawRect(0, 0, width, canvasHeight, bgPaint);
            // 添加剪影背景
            try {
                Bitmap logo = BitmapFactory.decodeResource(this.getResources(), R.mipmap.launcher_logo);
                if (logo != null) {
                    Bitmap silhouette = toSilhouette(logo);

                    if (silhouette != null) {
                        int tileLogoSize = 60;
                        Bitmap tileLogo = Bitmap.createScaledBitmap(silhouette, tileLogoSize, tileLogoSize, true);
                        Paint patternPaint = new Paint();
                        patternPaint.setAntiAlias(true);
                        // Alpha 40 of 255 keeps the 60px logo tiles faint behind the text.
                        patternPaint.setAlpha(40); // 透明度 (0最透明，255最不透明)

                        int patternSpacing = 120;
                        // Tiles start a quarter spacing (30px) before the edges on a 120px grid,
                        // and rows whose y / 120 is odd shift right by 60px; integer division
                        // truncates toward zero, so the rows at y = -30 and y = 90 both get no
                        // shift.
                        for (int x = -patternSpacing/4; x < width + patternSpacing/4; x += patternSpacing) {
                            for (int y = -patternSpacing/4; y < canvasHeight + patternSpacing/4; y += patternSpacing) {
                                int offsetX = (y / patternSpacing) % 2 == 0 ? 0 : patternSpacing / 2;
                                canvas.drawBitmap(tileLogo, x + offsetX, y, patternPaint);
                            }
                        }
                        // 释放资源
                        if (tileLogo != silhouette) {
                            // createScaledBitmap can return its source when the size already
                            // matches, so the tile is recycled only when it is a separate bitmap,
                            // which avoids recycling the silhouette twice.
                            tileLogo.recycle();
                        }
                        silhouette.recycle();
                        logo.recycle();
                    }
                }
            } catch (Exception e) {
                // Any exception in the logo pattern switches to a grid of faint outlined circles
                // of radius 25 every 80px; a null logo or silhouette throws nothing and simply
                // leaves the gradient plain.
                Paint patternPaint = new Paint();
                patternPaint.setAntiAlias(true);
                patternPaint.setColor(0x20FFFFFF); // 非常低透明度的白色
                patternPaint.setStyle(Paint.Style.STROKE);
                patternPaint.setStrokeWidth(2);
                int circleRadius = 25;
                int patternSpacing = 80;
                for (int x = -circleRadius; x < width + circleRadius; x += patternSpacing) {
                    for (int y = -circleRadius; y < canvasHeight + circleRadius; y += patternSpacing) {
                        int offsetX = (y / patternSpacing) % 2 == 0 ? 0 : patternSpacing / 2;
                        canvas.drawCircle(x + offsetX, y, circleRadius, patternPaint);
                    }
                }
            }
            // 绘制文本
            int currentY = 110;
            // Baselines in the 1105px example: title at 110 and 165, subtitle at 240 after the
            // extra 20, steps at 335, 390, 445 and 500 after the extra 40, and the QR block
            // starting at 595.
            int leftMargin = 60;
            // 1. 绘制标题（可能多行）
            for (String line : titleLines) {
                canvas.drawText(line, leftMargin, currentY, titlePaint);
                currentY += lineSpacing;
            }

            currentY += 20; // 额外间距

            // 2. 绘制子标题（可能多行）
            for (String line : subtitleLines) {
                canvas.drawText(line, leftMargin, currentY, subtitlePaint);
                currentY += lineSpacing;
            }

            currentY += 40; // 额外间距

            // 3. 绘制步骤说明
            for (String step : steps) {
                canvas.drawText(step, leftMargin, currentY, stepPaint);
                currentY += lineSpacing; // 步骤间距
            }

            // 4. 绘制二维码
            currentY += 40; // 额外间距
            int qrBgSize = qrSize + 2 * qrBgPadding;
            // qrBgSize is 320 + 2 * 40 = 400, so qrX = (800 - 400) / 2 = 200 centers the white box
            // horizontally.
            int qrX = (width - qrBgSize) / 2;
            int qrY = currentY;

            // 4.1 绘制二维码白色背景
            Paint qrBgPaint = new Paint();
            qrBgPaint.setAntiAlias(true);
            qrBgPaint.setColor(Color.WHITE);
            qrBgPaint.setShadowLayer(10.0f, 0.0f, 5.0f, 0x40000000);
            // The box is qrTotalHeight (480) tall, 80px more than the 400px square, leaving room
            // for both captions; its soft drop shadow comes from the shadow layer set on this
            // paint.
            RectF qrBgRect = new RectF(qrX, qrY, qrX + qrBgSize, qrY + qrTotalHeight);
            canvas.drawRoundRect(qrBgRect, 20, 20, qrBgPaint);// 绘制圆角矩形

            // 4.2 绘制二维码
            int qrDrawX = qrX + qrBgPadding;
            int qrDrawY = qrY + qrBgPadding;
            Bitmap scaledQrBitmap = Bitmap.createScaledBitmap(qrBitmap, qrSize, qrSize, true);
            canvas.drawBitmap(scaledQrBitmap, qrDrawX, qrDrawY, null);

            // 4.3 绘制提示文字
            Paint hintPaint = new Paint();
            hintPaint.setAntiAlias(true);
            hintPaint.setColor(0xFF000000);
            hintPaint.setTextSize(28);
            hintPaint.setFakeBoldText(true);
            hintPaint.setTextAlign(Paint.Align.CENTER);
            // The centered captions sit at baselines qrY + 410 and qrY + 460, both inside the
            // 480px white box.
            canvas.drawText("长按保存", width/2, qrY + qrBgSize + 10, hintPaint);

            // 5. 绘制品牌标识
            Paint hintPaint1 = new Paint();
            hintPaint1.setAntiAlias(true);
            hintPaint1.setColor(themeColor);
            hintPaint1.setTextSize(30);
            hintPaint1.setFakeBoldText(true);
            hintPaint1.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("时光记忆", width/2, qrY + qrBgSize + 60, hintPaint1);

            return shareBitmap;
        }

        // 有背景图
        int backWidth = baseBitmap.getWidth();
        int backHeight = baseBitmap.getHeight();

        // 计算二维码在背景图中的位置和大小
        double ratio = 0.59;
        double ratioLen = 0.3;
        // Worked example for a 1080 by 1920 background: qrSize = 324, left = 637 and top = 1132,
        // so the code spans x 637 to 961 and y 1132 to 1456; the same 0.59 ratio is applied to
        // width for left and to height for top.
        int qrSize = (int) (backWidth * ratioLen); // 二维码大小
        Bitmap finalBitmap = Bitmap.createBitmap(backWidth, backHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        // 绘制背景图
        canvas.drawBitmap(baseBitmap, 0, 0, null);

        // 缩放二维码并绘制
        Bitmap scaledQrBitmap = Bitmap.createScaledBitmap(qrBitmap, qrSize, qrSize, true);
        int left = (int) (backWidth * ratio);
        int top = (int) (backHeight * ratio);
        canvas.drawBitmap(scaledQrBitmap, left, top, null);
        // Both intermediates are recycled only after being drawn into finalBitmap; the caller's
        // qrBitmap is left alone.
        baseBitmap.recycle(); // 回收位图资源
        scaledQrBitmap.recycle();
        return finalBitmap;
    }
    public final void releaseShareHelper() {
        // Dismisses the loading dialog that the share clicks show before starting their loader
        // threads; shareHelper exists only once onCreate has run.
        shareHelper.dismiss();
    }
    /**
     * 辅助更新列表可见的方法
     */
    public final void updateListVisibility() {
        // Title and list are shown or hidden together, so an empty inviteItems shows neither; this
        // needs calling again whenever the list changes.
        if (inviteItems.isEmpty()) {
            inviteTitle.setVisibility(View.GONE);
            inviteList.setVisibility(View.GONE);
        } else {
            inviteTitle.setVisibility(View.VISIBLE);
            inviteList.setVisibility(View.VISIBLE);
        }
    }

    // 事件处理
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // 返回按钮点击事件
            onBackPressed();// 返回上一页
        } else if (id == R.id.ll_wechat_invite) {
            // 微信分享按钮点击事件
            shareHelper.show();// 显示等待弹窗
            // The loader runs off the main thread, and the dialog shown just before stays up until
            // it is dismissed, for example through releaseShareHelper.
            new Thread(new InviteLoader(InviteActivity.this, 2)).start();
        } else if (id == R.id.ll_qq_invite) {
            // QQ分享按钮点击事件
            shareHelper.show();// 显示等待弹窗
            new Thread(new InviteLoader(InviteActivity.this, 1)).start();
        } else if (id == R.id.ll_phone_invite) {
            // 手机号分享按钮点击事件
            if (phoneDialog != null) {
                try {
                    // The dialog's fields are reset on every open, so an earlier entry is cleared
                    // and the country code returns to +86; any exception is printed and the click
                    // has no further effect.
                    Dialog dialog = phoneDialog.dialog;
                    if (dialog != null) {
                        dialog.show(); // 显示弹窗
                        phoneDialog.phoneInput.setText(""); // 清空手机号
                        phoneDialog.countryNumView.setText("+86");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_invite);
        super.onCreate(savedInstanceState);
        shareHelper = new LoadingDialog(this);
        // 初始化
        inviteItems = new ArrayList();// 数据项
        // inviteItems and handler are assigned before the loader thread starts, so that thread
        // sees both set; the views below are bound only after start().
        handler = new Handler(Looper.getMainLooper());
        new Thread(new InviteLoader(InviteActivity.this, 0)).start();
        RelativeLayout rl_top_parent = findViewById(R.id.rl_title);
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        wechatButton = findViewById(R.id.ll_wechat_invite);// 微信分享
        qqButton = findViewById(R.id.ll_qq_invite);        // QQ分享
        phoneButton = findViewById(R.id.ll_phone_invite);// 手机
        inviteList = findViewById(R.id.rv_invitation_list);//列表
        int dp = ViewUtils.dp(12);
        GradientDrawable gradientDrawable = ViewUtils.createRoundRectDrawable(dp,Color.WHITE);
        inviteList.setBackground(gradientDrawable);
        inviteTitle = findViewById(R.id.tv_inviteTitle);         // 列表标题
        LinearLayout root = findViewById(R.id.ll_parent);  // 根布局
        socialButtons = findViewById(R.id.ll_social_buttons);
        titleView.setText(getString(R.string.invite_title));
        backButton.setOnClickListener(this);           // 返回按钮
        wechatButton.setOnClickListener(this); // 微信分享按钮
        qqButton.setOnClickListener(this);     // QQ分享按钮
        phoneButton.setOnClickListener(this); // 短信分享按钮
        phoneDialog = new PhoneInviteDialog(this);
        phoneDialog.owner = new ActionListener(10, this);
        // 初始化样式
        ColorUtils.getThemeColor();
        int dp1 = ViewUtils.dp(12);
        GradientDrawable gradientDrawable1 = ViewUtils.createRoundRectDrawable(dp1,Color.WHITE);
        socialButtons.setBackground(gradientDrawable1);
        final int colorTransparentWhite = 0x00FFFFFF; // 透明背景
        int stateDrawable4 = android.R.attr.state_pressed;
        // 后退按钮
        int darkColor = 0xFF000000;
        StateListDrawable backDrawable = ViewUtils.createIconStateDrawable(darkColor, colorTransparentWhite, R.mipmap.back, R.mipmap.back,stateDrawable4);
        backButton.setImageDrawable(backDrawable);
        // title
        ViewUtils.setTextScale(titleView,3.2f);
        // 微信分享
        float dp2 = ViewUtils.dp(8.0f);
        // Only the first four radii are 8dp here, the second button's are all zero and the phone
        // button's last four are 8dp, so the three buttons round different ends while sharing the
        // pressed tint 0x11000000.
        float[] cornerRadii = new float[]{dp2, dp2, dp2, dp2, 0, 0, 0, 0};
        StateListDrawable wechatDrawable = ViewUtils.createStateListDrawable(colorTransparentWhite, 0x11000000, cornerRadii);
        wechatButton.setBackground(wechatDrawable);// 微信按钮 样式变化
        // QQ分享
        float[] cornerRadii1 = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        StateListDrawable qqDrawable = ViewUtils.createStateListDrawable(colorTransparentWhite, 0x11000000, cornerRadii1);
        qqButton.setBackground(qqDrawable);// QQ按钮 样式变化
        // 手机
        float[] cornerRadii2 = new float[]{0, 0, 0, 0, dp2, dp2, dp2, dp2};
        StateListDrawable phoneDrawable = ViewUtils.createStateListDrawable(colorTransparentWhite, 0x11000000, cornerRadii2);
        phoneButton.setBackground(phoneDrawable);// 手机按钮 样式变化
        int dp4 = ViewUtils.dp(10f);
        ViewUtils.createRoundRectDrawable(dp4,0xFFFF4444);
        // 邀请列表
        adapter = new InviteAdapter(this, inviteItems);

        // 设置RecyclerView
        inviteList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter holds the same list object as inviteItems, so items added to that list
        // appear once the adapter is notified.
        inviteList.setAdapter(adapter);
        // 列表分割线
        int separatorHeight = ViewUtils.dp(1);
        int inset = ViewUtils.dp(16);
        // Separators are 1dp high and inset 16dp on both sides.
        SeparatorDecoration2 decoration = new SeparatorDecoration2(separatorHeight,inset, inset);
        inviteList.addItemDecoration(decoration);
        updateListVisibility();
    }
}
