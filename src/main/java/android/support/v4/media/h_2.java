/*
 * Runs one of several unrelated jobs chosen by the task id in a, with b, c and d cast to whatever
 * types that branch expects. The branches do these jobs: decode a barcode from an image file for a
 * CaptureActivity handler, attach a loaded bitmap to an ImageView whose tag still matches, open
 * the insert menu in the article editor, run a BitmapLoader task, resolve a host name into c,
 * email a file, export a book as a PDF, and launch the share activity. Every field is typed
 * Object, so the constructor used must put the right object in each slot for the chosen id, or run
 * throws ClassCastException.
 */
package android.support.v4.media;

import app.ui.misc.AlbumAdapter;
import app.ui.misc.ArticleScrollToAddRunnable;
import app.ui.misc.BackgroundTask;
import app.ui.misc.DirectoryAdapter;
import app.ui.misc.PdfExportRunnable;
import app.ui.misc.ProgressListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.common.AppUtils;
import app.common.BitmapLoader;
import app.common.ArticleEditAdapter;
import app.common.ImageTask;
import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.DownloadSlot;
import app.dialog.ContentMenuPopup;
import app.dialog.TripleIndex;
import app.model.ArticleNode;
import app.model.MediaType;
import app.model.Outline;
import app.model.ShareContent;
import shared.CouponCallback;
import app.worker.BarcodeFormats;
import app.writing.WritingDao;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfWriter;
import com.itextpdf.layout.Document;
import com.obvetro.memoir.ui.ArticleEditActivity;
import com.obvetro.memoir.ui.QQShareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import app.chat.AiChatMode;

public final class h_2 implements Runnable {
    /**
     * Task id read by run. Values 4 to 11 each pick their own branch, and any other value falls to
     * the default branch, including the 12 set by the share constructor.
     */
    public final int a;
    public final Object b;
    /**
     * The only mutable slot. It is an input for most tasks and the output for host resolution.
     */
    public Object c;
    /**
     * Usually the object the task works for, but the roles differ per id. The share constructor
     * puts the TripleIndex here and the Activity in b.
     */
    public final Object d;

    // Generic constructor, taskId specified externally
    public h_2(Object owner, Object payload, Object result, int taskId) {
        this.a = taskId;
        this.d = owner;
        this.b = payload;
        this.c = result;
    }

    // Task 9: resolves a host name
    public h_2(MemoirApiClient client, String hostName) {
        this.a = 9;
        this.d = client;
        this.b = hostName;
    }

    // Task 12: opens the QQ share page
    public h_2(Activity activity, ShareContent shareContent, TripleIndex tripleIndex) {
        this.a = 12;
        this.b = activity;
        this.c = shareContent;
        this.d = tripleIndex;
    }

    @Override
    public final void run() {
        switch (this.a) {
            case 4:
                String path = (String) this.b;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so no pixel memory is spent before a
                // sample size is chosen.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int outHeight = options.outHeight;
                int outWidth = options.outWidth;
                int sampleSize = 1;
                // The sample size is the smaller of the two rounded ratios against an 800 by 480
                // limit. For a 2400-high, 960-wide image the ratios are 3 and 2, so 2 is used. A
                // ratio that rounds to 0, such as width 100 against 480, gives 0, which
                // BitmapFactory treats like 1.
                if (outHeight > 800 || outWidth > 480) {
                    int round = Math.round(outHeight / 800.0f);
                    int round2 = Math.round(outWidth / 480.0f);
                    if (round >= round2) {
                        round = round2;
                    }
                    sampleSize = round;
                }
                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;
                // Null when the file cannot be decoded; the scan is then skipped and the failure
                // message is sent.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                Result scanResult = null;
                MultiFormatReader reader = new MultiFormatReader();
                // The hints limit decoding to the one-dimensional, QR and Data Matrix format
                // groups and declare the text encoding.
                Hashtable hashtable = new Hashtable(2);
                Vector vector = new Vector();
                if (vector.isEmpty()) {
                    Vector vector2 = new Vector();
                    vector = vector2;
                    vector2.addAll(BarcodeFormats.ONE_D_FORMATS);
                    vector.addAll(BarcodeFormats.QR_FORMATS);
                    vector.addAll(BarcodeFormats.DATA_MATRIX_FORMATS);
                }
                hashtable.put(DecodeHintType.POSSIBLE_FORMATS, vector);
                hashtable.put(DecodeHintType.CHARACTER_SET, "UTF8");
                reader.setHints(hashtable);
                if (bitmap != null) {
                    try {
                        // Copies the ARGB pixels row by row into one array, which
                        // RGBLuminanceSource turns into luminance values for the hybrid binarizer.
                        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
                        // The hints set above stay in force for this decode.
                        scanResult = reader.decodeWithState(binaryBitmap);
                    } catch (NotFoundException e) {
                        // A missing barcode is only printed here; scanResult stays null and the
                        // 300 message follows.
                        e.printStackTrace();
                    }
                }
                // The activity's handler m gets what 200 with the parsed text in obj, or 300 with
                // no payload. Either way the progress dialog held in c is dismissed afterwards.
                if (scanResult != null) {
                    Message message = ((CaptureActivity) this.d).m.obtainMessage();
                    message.what = 200;
                    // The first parser that returns a non-null result wins. If no parser matches, the
                    // raw text is used.
                    ParsedResult parsedResult = ResultParser.parseResult(scanResult);
                    message.obj = parsedResult.toString();
                    ((CaptureActivity) this.d).m.sendMessage(message);
                } else {
                    Message message = ((CaptureActivity) this.d).m.obtainMessage();
                    message.what = 300;
                    ((CaptureActivity) this.d).m.sendMessage(message);
                }
                ((ProgressDialog) this.c).dismiss();
                return;
            case 5:
                if (((Bitmap) this.b) != null) {
                    // The ImageView's tag must still be a non-empty string equal to the key in c.
                    // A view that has since been given another tag keeps its background, so a late
                    // bitmap does not land on the wrong item.
                    if (!TextUtils.isEmpty((String) ((ImageView) ((CouponCallback) this.d).first).getTag()) && ((String) ((ImageView) ((CouponCallback) this.d).first).getTag()).equals((String) this.c)) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(((AlbumAdapter) ((CouponCallback) this.d).second).activity.getResources(), (Bitmap) this.b);
                        ((ImageView) ((CouponCallback) this.d).first).setBackground(bitmapDrawable);
                        return;
                    }
                    return;
                }
                return;
            case 6:
                // Same tag check as the album branch, but here only a null tag fails, so an empty
                // tag can match an empty key. Resources come from the DirectoryAdapter's context.
                if (((Bitmap) this.b) != null && ((ImageView) ((CouponCallback) this.d).first).getTag() != null && ((ImageView) ((CouponCallback) this.d).first).getTag().equals((String) this.c)) {
                    BitmapDrawable bitmapDrawable2 = new BitmapDrawable(((DirectoryAdapter) ((CouponCallback) this.d).second).context.getResources(), (Bitmap) this.b);
                    ImageView imageView = (ImageView) ((CouponCallback) this.d).first;
                    if (imageView != null) {
                        imageView.setBackground(bitmapDrawable2);
                        return;
                    }
                    return;
                }
                return;
            case 7:
                ArticleEditActivity articleEditActivity = ((ArticleScrollToAddRunnable) this.d).activity;
                // The popup is built once per activity and then reused; its listener is wired only
                // at creation.
                if (articleEditActivity.contentMenu == null) {
                    ArticleEditActivity articleEditActivity2 = ((ArticleScrollToAddRunnable) this.d).activity;
                    articleEditActivity.contentMenu = new ContentMenuPopup(articleEditActivity2);
                    ArticleEditActivity articleEditActivity3 = ((ArticleScrollToAddRunnable) this.d).activity;
                    articleEditActivity3.contentMenu.listener = articleEditActivity3.itemActionListener;
                }
                ((ArticleScrollToAddRunnable) this.d).activity.contentMenu.showInsertHint(false, (MediaType) this.b);
                ArticleEditActivity articleEditActivity4 = ((ArticleScrollToAddRunnable) this.d).activity;
                // The AI entry is visible only when the article already holds a text item, checked
                // each time the menu opens.
                articleEditActivity4.contentMenu.setAiVisible(articleEditActivity4.hasTextItem());
                ((ArticleScrollToAddRunnable) this.d).activity.contentMenu.showNearView((View) this.c, Boolean.TRUE);
                return;
            case 8:
                // The finally block removes the key in c from pendingTasks whether runTask returns
                // or throws, holding the loader's lock while it does.
                try {
                    BitmapLoader.runTask((BitmapLoader) this.d, (ImageTask) this.b);
                    return;
                } finally {
                    synchronized (((BitmapLoader) this.d).lock) {
                        ((BitmapLoader) this.d).pendingTasks.remove((String) this.c);
                    }
                }
            case 9:
                try {
                    // The resolved address is left in c for the caller. On UnknownHostException c
                    // keeps its earlier value, which is null when the host-name constructor was
                    // used.
                    this.c = InetAddress.getByName((String) this.b);
                    return;
                } catch (UnknownHostException e) {
                    return;
                }
            case 10:
                // The activity comes from the BackgroundTask's param, the file from b and the
                // string from c; the last argument is null.
                AppUtils.sendEmail((Activity) ((BackgroundTask) this.d).param, (File) this.b, (String) this.c, null);
                return;
            case 11:
                // The listener in b is optional; every use below checks it for null first.
                if (this.b != null) {
                    ((ProgressListener) this.b).getClass();
                }
                try {
                    // c is the output path. Missing parent directories are created first so
                    // FileOutputStream can open the file.
                    String outputPath = (String) this.c;
                    File file = new File(outputPath);
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    PdfDocument pdfDocument = new PdfDocument(new PdfWriter(new FileOutputStream(file)));
                    // Every page uses the adapter's size. Top and bottom margins are both
                    // topMargin, and left and right are both sidePadding.
                    PageSize pageSize = new PageSize(((ArticleEditAdapter) this.d).pageWidth, ((ArticleEditAdapter) this.d).pageHeight);
                    Document document = new Document(pdfDocument, pageSize);
                    document.setMargins(((ArticleEditAdapter) this.d).topMargin, ((ArticleEditAdapter) this.d).sidePadding, ((ArticleEditAdapter) this.d).topMargin, ((ArticleEditAdapter) this.d).sidePadding);
                    Context appContext = ((ArticleEditAdapter) this.d).context;
                    WritingDao writingDao = new WritingDao(appContext);
                    writingDao.openDatabase();
                    // Chapters are queried with parent id 0 for the adapter's bookId, then
                    // collectNodes flattens them into arrayList.
                    ArrayList children = writingDao.queryChildChapters(0L, ((ArticleEditAdapter) this.d).bookId);
                    ArrayList arrayList = new ArrayList();
                    ((ArticleEditAdapter) this.d).collectNodes(writingDao, children, arrayList, 0);
                    // Only ArticleNode entries are counted, so other outline entries in the
                    // flattened list do not add to articleCount.
                    int articleCount = 0;
                    Iterator<Outline> it = arrayList.iterator();
                    while (it.hasNext()) {
                        if (it.next() instanceof ArticleNode) {
                            articleCount++;
                        }
                    }
                    if (this.b != null) {
                        ((ProgressListener) this.b).runOnUiThread("正在生成封面页...");
                    }
                    ArticleEditAdapter.drawCover((ArticleEditAdapter) this.d, pdfDocument);
                    // writeChapters receives the listener plus 2 and articleCount + 2; with 5
                    // articles these are 2 and 7.
                    ArrayList arrayList2 = new ArrayList();
                    ((ArticleEditAdapter) this.d).writeChapters(pdfDocument, writingDao, arrayList, children, arrayList2, 0, (ProgressListener) this.b, 2, articleCount + 2);
                    // collectOutline fills three lists that writeCatalog receives in the same
                    // order.
                    ArrayList arrayList3 = new ArrayList();
                    ArrayList arrayList4 = new ArrayList();
                    ArrayList arrayList5 = new ArrayList();
                    ((ArticleEditAdapter) this.d).collectOutline(writingDao, arrayList, children, 0, arrayList3, arrayList4, arrayList5);
                    if (this.b != null) {
                        ((ProgressListener) this.b).runOnUiThread("正在生成目录页...");
                    }
                    // The copy holds page numbers from before the catalog was written, and the
                    // loop below writes each one back into pageNumbers. An article recorded on
                    // page 5 becomes page 7 after a two-page catalog.
                    HashMap<Long, Integer> pageMap = new HashMap<>(((ArticleEditAdapter) this.d).pageNumbers);
                    int pageOffset = ArticleEditAdapter.writeCatalog((ArticleEditAdapter) this.d, pdfDocument, arrayList3, arrayList4, arrayList5, pageMap);
                    // shift the recorded page numbers by the pages the catalog takes
                    for (Map.Entry<Long, Integer> entry : pageMap.entrySet()) {
                        ((ArticleEditAdapter) this.d).pageNumbers.put(entry.getKey(), entry.getValue().intValue() + pageOffset);
                    }
                    // The database is closed once all chapter and outline queries are done, before
                    // the header and footer pass.
                    writingDao.close();
                    // Gets pageOffset + 2; with a two-page catalog the value is 4.
                    ArticleEditAdapter.addHeaderFooter((ArticleEditAdapter) this.d, pdfDocument, pageOffset + 2);
                    document.close();
                    pdfDocument.close();
                    // Both documents are closed before the listener is told, so the file is
                    // written out when its path is reported.
                    if (this.b != null) {
                        ((ProgressListener) this.b).getClass();
                        PdfExportRunnable pdfExportRunnable = new PdfExportRunnable((ProgressListener) this.b, outputPath);
                        // The listener is notified on the main thread: directly when the call is
                        // already there, otherwise posted through a main-looper Handler.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            pdfExportRunnable.run();
                            return;
                        }
                        try {
                            new Handler(Looper.getMainLooper()).post(pdfExportRunnable);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        return;
                    }
                } catch (Exception e2) {
                    // Any exception from the export lands here. A present listener gets the
                    // exception's message through the same main-thread dispatch as the success
                    // path.
                    Logger.error("error", "PDF导出失败", e2);
                    if (this.b != null) {
                        String message = e2.getMessage();
                        PdfExportRunnable errorNotifier = new PdfExportRunnable((ProgressListener) this.b, message);
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            errorNotifier.run();
                            return;
                        }
                        try {
                            new Handler(Looper.getMainLooper()).post(errorNotifier);
                            return;
                        } catch (Exception e) {
                            return;
                        }
                    } else {
                        return;
                    }
                }
            default:
                // Reached for id 12 and for any id without its own case.
                Intent intent = new Intent((Activity) this.b, QQShareActivity.class);
                intent.putExtra("shareContent", (ShareContent) this.c);
                // The mode ordinal maps to shareType as follows: 0 gives 2, 1 gives 0, 2 gives 3,
                // and any other ordinal gives 1.
                int modeIndex = AiChatMode.ordinalOf(((TripleIndex) this.d).lowIndex);
                if (modeIndex == 0) {
                    intent.putExtra("shareType", 2);
                } else if (modeIndex == 1) {
                    intent.putExtra("shareType", 0);
                } else if (modeIndex != 2) {
                    intent.putExtra("shareType", 1);
                } else {
                    intent.putExtra("shareType", 3);
                }
                ((Activity) this.b).startActivity(intent);
                // The field is static, so each share started replaces the previous callback; the
                // DownloadSlot wraps this runnable.
                QQShareActivity.shareCallback = new DownloadSlot(this);
                return;
        }
    }
}
