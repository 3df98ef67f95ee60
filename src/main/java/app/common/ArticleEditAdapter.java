/*
 * Builds a memoir book as a PDF with iText: a cover page, a catalog, chapter heading pages
 * followed by each article's text, images, video frames and audio QR codes, and finally page
 * numbers. Geometry arrives in millimetres and is converted once to PDF points; layout uses PDF's
 * bottom-left origin, so a float cursor y starts near the top and moves down, and helper methods
 * take y and return the new y. Pages are added whenever y would fall below topMargin.
 * writeChapterPages fills pageNumbers, and writeCatalog reads a map of that shape to print
 * entries, then inserts catalog pages from position 2, just after the cover. collectNodes and
 * collectOutline flatten the chapter tree that the chapter and catalog writers walk.
 */
package app.common;

import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.Outline;
import app.ui.misc.ProgressListener;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.itextpdf.io.font.FontProgramFactory;
import com.itextpdf.io.font.PdfEncodings;
import com.itextpdf.io.image.ImageData;
import com.itextpdf.io.image.ImageDataFactory;
import com.itextpdf.kernel.colors.Color;
import com.itextpdf.kernel.colors.ColorConstants;
import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.kernel.pdf.canvas.PdfCanvasConstants;
import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.OutlineFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import android.graphics.drawable.Drawable;
import com.google.zxing.common.BitMatrix;

/**
 * 将回忆录内容导出为PDF
 */
public final class ArticleEditAdapter {
    /**
     * Used for opening font assets in loadFont and for resolving the theme colour of QR logos in
     * createQrCode.
     */
    public final Context context;
    /**
     * Scopes every dao query and every cover setting lookup to one book.
     */
    public final long bookId;

    /**
     * Page size in PDF points, converted from the millimetre constructor arguments; every centring
     * and page-break calculation uses these values.
     */
    public final float pageWidth;
    public final float pageHeight;
    /**
     * Multiplier on the font size that gives the step between text lines and the gap around media;
     * with bodyFontSize of about 9.07 pt the step is about 18.1 pt.
     */
    public final float lineSpacing = 2f;
    /**
     * Blank band at both the top and the bottom of a page; each page-break test compares y against
     * it.
     */
    public final float topMargin;
    public final float sidePadding;
    /**
     * mm(3.2) is about 9.07 pt and sets the body text size, catalog entry size and base of the
     * heading sizes.
     */
    public final float bodyFontSize = mm(3.2f);
    /**
     * Dash and gap length of the catalog leader lines, mm(1) is about 2.83 pt.
     */
    public final float dashLength = mm(1f);


    /**
     * Media height caps in points, fixed in the constructor from the page height.
     */
    public final float imageMaxHeight;
    public final float videoMaxHeight;
    public final float audioIconSize;

    /**
     * Written by writeChapterPages: an article's localId mapped to the page count of the document
     * just before that article's heading page is added.
     */
    public final HashMap<Long, Integer> pageNumbers;

    /**
     * Null when the font could not be loaded; textWidth then returns 0, and writeCatalog and
     * writeChapters return without drawing anything.
     */
    @Nullable
    public final PdfFont bodyFont;
    @Nullable
    public final PdfFont titleFont;


    /** 尺寸以毫米给出，PDF 以点为单位（1 英寸 = 25.4 毫米 = 72 点），与屏幕密度无关 */
    public static float mm(float mm) {
        // Converts millimetres to points: mm(25.4) gives 72, and mm(210) gives about 595.3.
        return mm * 72f / 25.4f;
    }

    /**
     * pageWidth and pageHeight are in millimetres; a 148 x 210 mm page is stored as about 419.5 x
     * 595.3 pt.
     */
    public ArticleEditAdapter(Context context, long bookId, float pageWidth, float pageHeight) {
        this.context = context;
        this.bookId = bookId;

        this.pageWidth = mm(pageWidth);
        this.pageHeight = mm(pageHeight);
        topMargin = mm(12f);
        sidePadding = mm(8);

        // Media heights are capped at 80 mm or 30% of the page height, whichever is smaller, so
        // small page sizes still fit several items on a page.
        imageMaxHeight = Math.min(mm(80f), this.pageHeight * 0.3f);
        // On a 148 x 210 mm page the cap is min(226.8, 0.3 x 595.3 = 178.6), so images and video
        // boxes get 178.6 pt.
        videoMaxHeight = Math.min(mm(80f), this.pageHeight * 0.3f);
        // On the same page audio gets min(mm(50) = 141.7, 178.6), so QR codes are 141.7 pt square.
        audioIconSize = Math.min(mm(50f), this.pageHeight * 0.3f);

        pageNumbers = new HashMap<>();


        // loadFont returns null on its own errors, so a failed load leaves these null; the
        // temporaries let the final fields be assigned exactly once after the try.
        PdfFont bodyFont1 = null;
        PdfFont titleFont1 = null;
        try {
            bodyFont1 = loadFont(context, "HarmonyOS_SansSC_Light.ttf");
            titleFont1 = loadFont(context, "HarmonyOS_Sans_SC_Regular.ttf");
        } catch (Exception e) {
            Logger.log("error", "字体加载失败，使用备用字体", e);
        }
        bodyFont = bodyFont1;
        titleFont = titleFont1;
    }

    /**
     * 绘制封面
     */

    public static void drawCover(ArticleEditAdapter adapter, PdfDocument pdf) {
        // Cover texts are looked up per bookId; an empty title falls back to a default, and the
        // author is always shown with a prefix, with dashes when empty.
        AppSettings prefs = AppSettings.getInstance();
        long bookId = adapter.bookId;
        String title = prefs.getCoverData(bookId, "KEY_STR_COVER_BOOK_TITLE");
        if (TextUtils.isEmpty(title)) title = "我的回忆录";

        String author = AppSettings.getInstance().getCoverData(bookId, "KEY_STR_AUTHOR_NAME");
        if (TextUtils.isEmpty(author)) {
            author = "作者：--";
        } else {
            author = "作者：" + author;
        }
        String photo = AppSettings.getInstance().getCoverData(bookId, "KEY_STR_COVER_PHOTO_PATH");
        Bitmap bookCover = null;
        Bitmap photoBitmap = null;
        // The background image decides the cover bitmap's aspect ratio; a failed load is logged
        // and the cover is built from the photo alone.
        try {
            bookCover = ViewUtils.loadBitmap(R.mipmap.article_bg);
        } catch (Exception e) {
            Logger.log("error", "加载封面背景图失败", e);
        }
        // 获取选择的封面图 如果没有就用默认的
        if (!TextUtils.isEmpty(photo) && new File(photo).exists()) {
            photoBitmap = ViewUtils.decodeScaledBitmap(600, 600, photo);
        }
        if (photoBitmap == null) {
            try {
                photoBitmap = ViewUtils.loadBitmap(R.mipmap.article_photo);
            } catch (Exception e) {
                Logger.debug("error", "未找到默认封面照片");
            }
        }
        float pw = adapter.pageWidth;
        float ph = adapter.pageHeight;
        // With neither bitmap loaded, no cover page is added here and only the text below is
        // drawn.
        if (bookCover != null || photoBitmap != null) {
            int targetWidth = (int) pw; // 缩放到页面宽度
            // 保持背景图宽高比
            int targetHeight = bookCover != null ? (int) ((targetWidth * 1f / bookCover.getWidth()) * bookCover.getHeight()) : (int) ph;
            Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            if (photoBitmap != null) {
                // The photo is 63% of the bitmap width, and its height keeps the photo's own
                // ratio.
                int photoTargetW = (int) (targetWidth * 0.63f);
                try {
                    int photoTargetH = (int) (photoTargetW * photoBitmap.getHeight() * 1f / photoBitmap.getWidth());
                    //  平移到照片在背景图上的位置
                    canvas.save();
                    // Moves the origin to 51% across and 51% down, then tilts by -7 degrees,
                    // counter-clockwise on an Android canvas, so the photo drawn around that
                    // origin sits rotated inside the frame. save and restore stop the transform
                    // from reaching the background drawn next.
                    canvas.translate(targetWidth / 10f * 5.1f, targetHeight / 10f * 5.1f);
                    canvas.rotate(-7);
                    canvas.drawBitmap(photoBitmap,
                            new Rect(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight()), // 源裁剪区域
                            new RectF(-photoTargetW / 2f, -photoTargetH / 2f, photoTargetW / 2f, photoTargetH / 2f), null); // 目标绘制区域
                    canvas.restore();
                    photoBitmap.recycle();
                } catch (Exception e) {
                    Logger.log("error", "绘制封面照片到临时bitmap失败", e);
                }
            }
            // 绘制背景图 最后绘制到这里
            if (bookCover != null) {
                // The background is drawn after the photo and over the whole bitmap, so the photo
                // shows only through the background's transparent areas.
                canvas.drawBitmap(bookCover, new Rect(0, 0, bookCover.getWidth(), bookCover.getHeight()), new Rect(0, 0, targetWidth, targetHeight), null);
                bookCover.recycle();
            }
            // The cover becomes a new last page of the document; it is page 1 only when the
            // document was empty before this call.
            PdfCanvas dLt = new PdfCanvas(pdf.addNewPage());
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The composite is embedded as JPEG at quality 95.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bos);
                byte[] imageData = bos.toByteArray();

                // 保持宽高比铺满整页，超出部分居中裁掉
                float ratio = bitmap.getWidth() * 1f / bitmap.getHeight();
                float drawW;
                float drawH;
                if (ratio > pw / ph) {
                    drawW = ratio * ph;
                    drawH = ph;
                } else {
                    drawH = pw / ratio;
                    drawW = pw;
                }
                float x = (pw - drawW) / 2;
                float y = (ph - drawH) / 2;

                Rectangle rect = new Rectangle(x, y, drawW, drawH);
                ImageData imgData = ImageDataFactory.create(imageData);
                dLt.addImageFittedIntoRectangle(imgData, rect, false);
            } catch (Exception e) {
                Logger.log("error", "将封面图片绘制到PDF失败", e);
            }
            bitmap.recycle();
        }
        // 绘制标题
        float titleY = ph * 0.85f;
        // Title and author are drawn on whatever page is first in the document, which is the cover
        // page only when the document started empty.
        PdfCanvas dLt = new PdfCanvas(pdf.getFirstPage());
        int len = title.length();
        // Up to 10 characters get 12 mm. Because the length is capped at 10 inside the formula,
        // every longer title gets 12 - 0.5 = 11.5 mm and is cut to its first 9 characters plus
        // "...".
        float titleSize = len <= 10 ? 12f : 12f - (Math.min(len, 10) - 5) * 0.1f;
        titleSize = mm(titleSize);
        String titleTemp = "...";
        if (len > 10) {
            title = title.substring(0, 9) + titleTemp;
        }
        PdfFont titleFont = adapter.titleFont;
        dLt.beginText();
        dLt.setFontAndSize(titleFont, titleSize);
        float titleWidth = textWidth(title, titleFont, titleSize);
        // A horizontal scale of 0.96 narrows the glyphs; textWidth applies the same factor, so the
        // centring uses the drawn width. The baseline is at 85% of the page height.
        dLt.setTextMatrix(0.96f, 0f, 0f, 1f, (pw - titleWidth) / 2, titleY);
        dLt.setColor(ColorConstants.BLACK, true);
        dLt.setCharacterSpacing(titleSize * 0.05f);
        dLt.showText(title);
        dLt.endText();

        // 绘制作者
        float authorSize = mm(8f);
        // The author line may use half the page minus 1.5 side paddings: on a 419.5 pt page that
        // is 209.8 - 34.0 = 175.7 pt.
        float authorSpacing = adapter.sidePadding * 1.5f;
        float authorMaxWidth = pw / 2f - authorSpacing * 1;
        PdfFont bodyFont = adapter.bodyFont;
        float authorWidth = textWidth(author, bodyFont, authorSize);
        if (authorWidth > authorMaxWidth) {
            float charWidth = authorWidth / author.length();
            int keepCount = (int) (authorMaxWidth / charWidth);
            if (keepCount > 3) {
                author = author.substring(0, keepCount - 3) + titleTemp;
            } else {
                author = titleTemp;
            }
            authorWidth = textWidth(author, bodyFont, authorSize);
        }
        dLt.beginText();
        dLt.setFontAndSize(bodyFont, authorSize);
        // Right-aligned, 1.5 side paddings from the right edge, with its baseline at 10% of the
        // page height.
        float authorX = pw - authorSpacing * 1f - authorWidth;
        dLt.setCharacterSpacing(authorSize * 0.05f);
        dLt.setColor(ColorConstants.BLACK, true);
        dLt.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
        dLt.setTextMatrix(0.96f, 0f, 0f, 1f, authorX, ph * 0.1f);
        dLt.showText(author);
        dLt.endText();
    }

    /**
     * 从 startPage 开始为每页绘制页码，startPage 计为第1页
     */
    public static void addHeaderFooter(ArticleEditAdapter adapter, PdfDocument pdf, int startPage) {
        // Numbering starts at startPage, counted as 1: with startPage 3, page 5 shows "3". Pages
        // before startPage get no number.
        int totalPages = pdf.getNumberOfPages();

        // 页码位置：页面底部
        float headerHeight = adapter.topMargin / 2;
        for (int i = startPage; i <= totalPages; i++) {
            PdfPage page = pdf.getPage(i);
            PdfCanvas canvas = new PdfCanvas(page);

            String pageNumText = "" + (i - startPage + 1);
            // mm(2) x 2 equals mm(4), about 11.3 pt.
            float fontSize = mm(2f) * 2;
            PdfFont bodyFont = adapter.bodyFont;
            float textWidth = textWidth(pageNumText, bodyFont, fontSize);
            // Right-aligned against the side padding by measuring the number's width.
            float pageNumX = adapter.pageWidth - adapter.sidePadding - textWidth; // 右对齐
            canvas.beginText();
            canvas.setFontAndSize(bodyFont, fontSize);
            canvas.setCharacterSpacing(0);
            canvas.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
            canvas.setColor(ColorConstants.DARK_GRAY, true);
            canvas.setTextMatrix(0.96f, 0f, 0f, 1f, pageNumX, headerHeight);
            canvas.showText(pageNumText);
            canvas.endText();
        }
    }

    /**
     * 绘制目录，返回目录占用的页数
     */
    public static int writeCatalog(ArticleEditAdapter adapter, PdfDocument pdf, ArrayList<Outline> contents, ArrayList<Integer> levels,
                                   ArrayList<String> paths, HashMap<Long, Integer> pageNumbers) {
        // Empty contents or a missing body font return 0 without adding any page.
        if (contents.isEmpty()) return 0;
        PdfFont font = adapter.bodyFont;
        if (font == null) {
            Logger.debug("error", "字体未加载，无法绘制目录");
            return 0;
        }

        // The page count before insertion; the difference at the end is the number of catalog
        // pages added.
        int catalogStart = pdf.getNumberOfPages();
        float titleSize = mm(4.5f);
        float bodySize = adapter.bodyFontSize;
        float left = adapter.sidePadding;
        float pageWidth = adapter.pageWidth;
        float pageHeight = adapter.pageHeight;
        float topMargin = adapter.topMargin;
        // The first baseline sits one title size below the top margin.
        float y = pageHeight - topMargin - titleSize;

        // 目录从第2页起插入，之后的目录页依次插在其后
        PdfPage page = pdf.addNewPage(2, new PageSize(pageWidth, pageHeight));
        PdfCanvas dLt = new PdfCanvas(page);
        int insertedPages = 0;

        // 居中书写标题
        PdfFont titleFont = adapter.titleFont;
        dLt.beginText();
        dLt.setFontAndSize(titleFont, titleSize);
        dLt.setCharacterSpacing(titleSize * 0.05f);
        dLt.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
        dLt.setFillColor(ColorConstants.BLACK);
        dLt.setStrokeColor(ColorConstants.BLACK);
        float titleXPos = (pageWidth - textWidth("目录", titleFont, titleSize)) / 2;
        dLt.setTextMatrix(0.96f, 0, 0, 1, titleXPos, y);
        dLt.showText("目录");
        dLt.endText();
        // Leaves two title heights of space below the heading.
        y -= titleSize * 2f;

        // contents, levels and paths are parallel lists read by the same index, as collectOutline
        // builds them; lists of different lengths would throw here.
        for (int i = 0; i < contents.size(); i++) {
            String name = paths.get(i);
            int depth = levels.get(i);
            float itemSize = bodySize;

            // 每级缩进两个空格的宽度
            float indent = textWidth("  ", font, itemSize) * depth;
            float contentWidth = pageWidth - left * 2 - indent;
            Outline item = contents.get(i);
            String pageStr = "";
            // Only ArticleNode entries that have a pageNumbers value show a page number; other
            // entries list their title alone.
            if (item instanceof ArticleNode) {
                Integer pageNum = pageNumbers.get(item.localId);
                if (pageNum != null) {
                    pageStr = String.valueOf(pageNum);
                }
            }

            float pageStrWidth = 0;
            if (!pageStr.isEmpty()) {
                pageStrWidth = textWidth(pageStr, font, itemSize);
            }
            float nameWidth = 0;
            if (!pageStr.isEmpty()) {
                // The last name line leaves room for the page number plus 20 pt, and the dot
                // leader runs in that room.
                nameWidth = contentWidth - (pageStrWidth + 10 * 2);
            } else {
                nameWidth = contentWidth;
            }
            ArrayList<String> lines = adapter.wrapText(name, itemSize, contentWidth, font);
            if (!pageStr.isEmpty() && lines.size() > 0) {
                String lastLine = (String) CommonUtils.getFromEnd(lines, 1);
                float lastLineWidth = textWidth(lastLine, font, itemSize);
                if (lastLineWidth > nameWidth) {
                    lines.remove(lines.size() - 1);
                    ArrayList<String> list = adapter.wrapText(lastLine, itemSize, nameWidth, font);
                    for (int j = 0; j < list.size(); j++) {
                        if (j < list.size() - 1) {
                            lines.add(list.get(j));
                        } else {
                            String jLine = list.get(j);
                            float jLineWidth = textWidth(jLine, font, itemSize);
                            if (jLineWidth > nameWidth) {
                                ArrayList<String> listJ = adapter.wrapText(jLine, itemSize, nameWidth, font);
                                lines.addAll(listJ);
                            } else {
                                lines.add(jLine);
                            }
                        }
                    }
                }
            }

            // 估算这一项需要的高度
            float requiredHeight = 0;
            for (int j = 0; j < lines.size(); j++) {
                if (j < lines.size() - 1) {
                    requiredHeight += itemSize * 1.2f;
                } else {
                    requiredHeight += itemSize * 2f;
                }
            }

            // 如果当前页面高度不足以容纳整个目录项，开始新页
            if (y < topMargin + requiredHeight + itemSize) {
                // insertedPages + 3 puts the second catalog page at position 3, the third at 4,
                // and so on, so catalog pages stay together in order after the first one.
                page = pdf.addNewPage(insertedPages + 3, new PageSize(pageWidth, pageHeight));
                insertedPages++;
                dLt = new PdfCanvas(page);
                y = pageHeight - topMargin - itemSize;
            }

            for (int j = 0; j < lines.size(); j++) {
                String line = lines.get(j);
                boolean isLastLine = j == lines.size() - 1;

                // 如果当前页面高度不足，开始新页
                if (y < topMargin + itemSize) {
                    page = pdf.addNewPage(insertedPages + 3, new PageSize(pageWidth, pageHeight));
                    insertedPages++;
                    dLt = new PdfCanvas(page);
                    y = pageHeight - topMargin - itemSize;
                }

                dLt.beginText();
                // Character spacing is 5% of the size; wrapText adds the same 5% per character
                // when it measures lines.
                dLt.setCharacterSpacing(bodySize * 0.05f);
                dLt.setFontAndSize(font, itemSize);
                dLt.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
                dLt.setFillColor(ColorConstants.BLACK);
                dLt.setStrokeColor(ColorConstants.BLACK);

                // 添加缩进
                float textX = left + indent;
                dLt.setTextMatrix(0.96f, 0, 0, 1, textX, y);
                dLt.showText(line);
                dLt.endText();

                // 如果是最后一行且有页码，绘制点划线和页码
                if (isLastLine && !pageStr.isEmpty()) {
                    // The leader runs from 5 pt after the text to 3 pt before the page number,
                    // which is right-aligned to the side padding.
                    float lineStartX = textX + textWidth(line, font, itemSize) + 5;
                    float lineEndX = pageWidth - left - pageStrWidth;
                    // 绘制点划线
                    dLt.setLineWidth(0.5f);
                    dLt.setLineDash(adapter.dashLength, adapter.dashLength);
                    dLt.setStrokeColor(ColorConstants.GRAY);
                    // Raised by a third of the font size so the dashes sit near the middle of the
                    // glyphs rather than on the baseline.
                    float lineY = y + bodySize / 3; // 略微上移
                    dLt.moveTo(lineStartX, lineY);
                    dLt.lineTo(lineEndX - 3, lineY);
                    dLt.stroke();
                    // 重置线型（恢复实线）
                    dLt.setLineDash(0);

                    dLt.beginText();
                    dLt.setCharacterSpacing(0);
                    dLt.setFontAndSize(font, itemSize);
                    dLt.setColor(ColorConstants.BLACK, true);
                    dLt.setTextMatrix(0.96f, 0, 0, 1, lineEndX, y);
                    dLt.showText(pageStr);
                    dLt.endText();
                }

                // The step matches the height estimate above: 2 sizes after an entry's last line,
                // 1.2 between its wrapped lines.
                if (isLastLine) {
                    y -= itemSize * 2;
                } else {
                    y -= itemSize * 1.2f;
                }
            }
        }

        int catalogPages = pdf.getNumberOfPages() - catalogStart;
        return catalogPages;
    }

    /**
     * 写入章节内容
     */
    public final void writeChapters(PdfDocument pdf, WritingDao dao, ArrayList<Outline> allChapters, ArrayList<Outline> articles, ArrayList<String> chapterNames,
                                    int depth, @Nullable ProgressListener listener, int generatedCount, int totalCount) {
        // Without the body font, no chapter is written at all.
        if (bodyFont == null) {
            Logger.debug("error", "字体未加载，无法绘制内容");
            return;
        }
        // Articles with at least one stored media item get their own pages. Any other node is
        // descended into, down to depth 10. Nodes are handled in list order, so pages follow
        // outline order.
        for (Outline item : articles) {
            if (item instanceof ArticleNode) {
                try {
                    ArrayList<MediaItem> mediaItems = dao.queryContentsByParent(item.localId, bookId);
                    if (mediaItems.size() > 0) {
                        generatedCount++;

                        // The listener is optional and only gets a progress message with the
                        // article title.
                        if (listener != null) {
                            listener.runOnUiThread("正在生成: " + item.title);
                        }
                        // chapterNames is the same list through the whole recursion, so each
                        // heading is drawn once, before the first article beneath it.
                        writeChapterPages(pdf, (ArticleNode) item, allChapters, mediaItems, chapterNames);
                    }
                } catch (Exception e) {
                    Logger.log("error", "查询章节内容失败: " + item.title, e);
                }
            }
            if (!(item instanceof ArticleNode) && depth < 10) {
                try {
                    ArrayList<Outline> children = dao.queryChildChapters(item.localId, bookId);
                    if (!children.isEmpty()) {
                        writeChapters(pdf, dao, allChapters, children, chapterNames, depth + 1, listener, generatedCount, totalCount);
                    }
                } catch (Exception e) {
                    Logger.log("error", "查询子章节失败: " + item.title, e);
                }
            }
        }
    }

    /**
     * 写入单个章节的所有页面
     */
    public final void writeChapterPages(PdfDocument pdf, ArticleNode topChapter, ArrayList<Outline> allChapters, ArrayList<MediaItem> mediaItems, ArrayList<String> drawnTitles) {
        // Records the page count before this article adds any page; writeCatalog prints values
        // from a map of this shape.
        int pageNum = pdf.getNumberOfPages();
        pageNumbers.put(topChapter.localId, pageNum);
        // Builds the ancestor chain root-first by inserting at index 0. Each node's bookId value
        // is looked up as a localId in allChapters, and the walk stops at 0 or when no match
        // exists, so allChapters must already hold the ancestors, as collectNodes builds it.
        ArrayList<Outline> path = new ArrayList<>();
        Outline current = topChapter;
        while (current != null) {
            path.add(0, current);
            long pid = current.bookId;
            if (pid == 0) break;
            Outline parent = null;
            for (Outline c : allChapters) {
                if (c.localId == pid) {
                    parent = c;
                    break;
                }
            }
            current = parent;
        }

        // Only chain entries whose title is not yet in drawnTitles are drawn; their sizes follow
        // the entry's depth in the chain, not its position in titles.
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Float> sizes = new ArrayList<>();
        for (int i = 0; i < path.size(); i++) {
            String title = OutlineFragment.chapterTitle(path.get(i), allChapters);
            if (!drawnTitles.contains(title)) {
                drawnTitles.add(title);
                titles.add(title);
                // Shrinks by a factor of 0.84 per level from 1.3 x body size, with a floor of 1.05
                // x body size: at 9.07 pt, depth 0 is 11.8, depth 1 is 9.9, and depth 2 (8.3) is
                // raised to 9.5.
                double size = Math.pow(0.84f, i) * (bodyFontSize * 1.3f);
                sizes.add((float) Math.max(bodyFontSize * 1.05f, size));
            }
        }

        // When every title on the chain is already drawn, the method returns before adding a page
        // or drawing any media.
        if (titles.isEmpty()) return;

        // Headings always start a fresh page.
        PdfPage page = pdf.addNewPage();
        PdfCanvas canvas = new PdfCanvas(page);
        float titleAreaTop = pageHeight - topMargin;
        float y = titleAreaTop - sizes.get(0);

        for (int i = 0; i < titles.size(); i++) {
            String t = titles.get(i);
            float s = sizes.get(i);
            // A new page starts when less than three heading heights remain above the bottom
            // margin.
            if (y < topMargin + s * 3f) {
                page = pdf.addNewPage();
                canvas = new PdfCanvas(page);
                y = titleAreaTop - s;
            }
            float maxWidth = pageWidth - sidePadding * 2;
            ArrayList<String> lines = wrapText(t, s, maxWidth, titleFont);
            for (int j = 0; j < lines.size(); j++) {
                String line = lines.get(j);
                canvas.beginText();
                canvas.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
                canvas.setFontAndSize(titleFont, s);
                canvas.setFillColor(ColorConstants.BLACK);
                canvas.setStrokeColor(ColorConstants.BLACK);
                float titleXPos = sidePadding;
                canvas.setTextMatrix(0.96f, 0, 0, 1, titleXPos, y);
                canvas.showText(line);
                canvas.endText();
                // Wrapped heading lines are 1.2 sizes apart, and the last line of a heading is
                // followed by 1.5 sizes.
                float rate = 1.5f;
                if (j < lines.size() - 1) {
                    rate = 1.2f;
                }
                y -= s * rate;
            }
        }

        canvas.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);

        // Media items are drawn in list order under the headings, with y carried from one item to
        // the next.
        for (MediaItem item : mediaItems) {
            switch (item.type) {
                case IMG: {
                    // A file that cannot be found or fetched skips the item with no placeholder.
                    if (!ensureMediaFile(item, "image")) break;

                    try {
                        // The thumbnail is bounded by the content width and imageMaxHeight, so its
                        // pixel size is used directly as its size in points.
                        Bitmap bitmap = ViewUtils.loadThumbnail(item.path, (int) (pageWidth - sidePadding * 2), (int) imageMaxHeight);
                        if (bitmap == null) {
                            // A file that cannot be decoded gets a grey box of the full media size
                            // in its place.
                            y = drawBrokenPlaceholder(pdf, canvas, y, pageWidth - sidePadding * 2, imageMaxHeight);
                            break;
                        }

                        float w = bitmap.getWidth();
                        float h = bitmap.getHeight();
                        // Centred horizontally on the page.
                        float imgX = (pageWidth - w) / 2;

                        // Moves to a new page when the image's bottom edge would fall below the
                        // bottom margin.
                        if (y - h < topMargin) {
                            page = pdf.addNewPage();
                            canvas = new PdfCanvas(page);
                            y = pageHeight - topMargin;
                        }

                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        byte[] imageData = bos.toByteArray();

                        // PDF rectangles are anchored at the bottom-left, so y first moves down by
                        // the image height to reach that corner.
                        y -= h;
                        Rectangle rect = new Rectangle(imgX, y, w, h);
                        ImageData imgData = ImageDataFactory.create(imageData);
                        canvas.addImageFittedIntoRectangle(imgData, rect, false);
                        bitmap.recycle();

                        // One line step separates the image from its caption, and another follows
                        // the caption.
                        y -= bodyFontSize * lineSpacing;

                        // 图片说明文字
                        String text = item.getTextOrEmpty();
                        if (!TextUtils.isEmpty(text)) {
                            ArrayList<String> lines = wrapText(text, bodyFontSize, pageWidth - sidePadding * 2, bodyFont);
                            // In "auto" mode a one-line caption is centred and longer captions are
                            // left-aligned.
                            y = drawTextLines(pdf, canvas, lines, bodyFontSize, y, ColorConstants.GRAY, "auto");
                        }
                        y -= bodyFontSize * lineSpacing;
                    } catch (Exception e) {
                        Logger.log("error", "绘制图片失败", e);
                    }
                    break;
                }
                case VIDEO: {
                    // The grey box always uses the full videoMaxHeight, whatever the frame's
                    // shape.
                    float prescribedHeight = videoMaxHeight;

                    if (!ensureMediaFile(item, "video")) break;

                    try {
                        // 获取视频第一帧
                        Bitmap videoFrame = ViewUtils.getVideoFrame(item.path);
                        if (videoFrame == null) {
                            y = drawBrokenPlaceholder(pdf, canvas, y, pageWidth - sidePadding * 2, videoMaxHeight);
                            break;
                        }

                        // 在给定区域内等比例缩放
                        float originalWidth = videoFrame.getWidth();
                        float originalHeight = videoFrame.getHeight();
                        float maxWidth = pageWidth - sidePadding * 2;
                        // Fits the frame inside the box: a 1920 x 1080 frame in 374.2 x 178.6 uses
                        // min(0.195, 0.165) = 0.165 and is drawn about 317.5 x 178.6.
                        float scale = Math.min(maxWidth / originalWidth, prescribedHeight / originalHeight);
                        float w_d = originalWidth * scale;
                        float h_d = originalHeight * scale;

                        // The page-break test uses the box height, because the box is what is
                        // drawn at full height.
                        if (y - prescribedHeight < topMargin) {
                            page = pdf.addNewPage();
                            canvas = new PdfCanvas(page);
                            y = pageHeight - topMargin;
                        }

                        // 绘制占位矩形
                        float rectY = y - prescribedHeight;
                        // Corners are rounded by 8% of the box height.
                        float cornerRadius = prescribedHeight * 0.08f;
                        canvas.setFillColor(new DeviceRgb(0.9f, 0.9f, 0.9f));
                        canvas.roundRectangle(sidePadding, rectY, maxWidth, prescribedHeight, cornerRadius);
                        canvas.fill();

                        // 居中绘制视频帧
                        float centerX = CommonUtils.divideOffset(maxWidth, w_d, 2f, sidePadding);
                        float centerY = CommonUtils.divideOffset(prescribedHeight, h_d, 2f, rectY);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        videoFrame.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        byte[] frameData = bos.toByteArray();
                        Rectangle frameRect = new Rectangle(centerX, centerY, w_d, h_d);
                        ImageData frameImage = ImageDataFactory.create(frameData);
                        canvas.addImageFittedIntoRectangle(frameImage, frameRect, false);
                        videoFrame.recycle();

                        // 生成带视频图标的二维码
                        float iconSize = prescribedHeight / 3f;
                        Bitmap iconBitmap = createQrCode((int) iconSize, R.drawable.pdfexport_video_note, item.url);
                        if (iconBitmap != null) {
                            bos = new ByteArrayOutputStream();
                            iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] iconData = bos.toByteArray();
                            float iconY = CommonUtils.divideOffset(prescribedHeight, iconSize, 2f, rectY);
                            Rectangle iconRect = new Rectangle(sidePadding + maxWidth - iconSize - iconSize * 0.2f, iconY, iconSize, iconSize); // 右边留白 margin=iconSize*0.2f
                            ImageData iconImage = ImageDataFactory.create(iconData);
                            canvas.addImageFittedIntoRectangle(iconImage, iconRect, false);
                            iconBitmap.recycle();
                        }

                        // Moves y to the bottom of the box plus one line gap before the caption.
                        y -= prescribedHeight;
                        y -= bodyFontSize * lineSpacing;

                        // 视频说明文字
                        String text = item.getTextOrEmpty();
                        if (!TextUtils.isEmpty(text)) {
                            ArrayList<String> lines = wrapText(text, bodyFontSize, maxWidth, bodyFont);
                            y = drawTextLines(pdf, canvas, lines, bodyFontSize, y, ColorConstants.GRAY, "auto");
                        }
                        y -= bodyFontSize * lineSpacing;
                    } catch (Exception e) {
                        Logger.log("error", "绘制视频失败", e);
                    }
                    break;
                }
                case AUDIO: {
                    float prescribedHeight = audioIconSize;

                    // 生成并绘制二维码音频图标
                    if (!ensureMediaFile(item, "audio")) break;

                    try {
                        // 检查音频文件是否正常，获取时长
                        long duration = ViewUtils.getAudioDuration(item.path);

                        // 如果时长为0，说明文件有问题，绘制占位框
                        if (duration <= 0) {
                            y = drawBrokenPlaceholder(pdf, canvas, y, pageWidth - sidePadding * 2, audioIconSize);
                            break;
                        }

                        // The QR code encodes item.url, with the audio logo drawn in its centre.
                        Bitmap qrBitmap = createQrCode((int) prescribedHeight, R.drawable.pdfexport_audio_note, item.url);

                        // If the QR code cannot be generated, nothing is drawn and no gap is
                        // added, but the caption below is still written.
                        if (qrBitmap != null) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
                            byte[] qrData = bos.toByteArray();

                            float qrX = (pageWidth - prescribedHeight) / 2;
                            float qrY = y - prescribedHeight;

                            // Moves to a new page when the code would cross the bottom margin,
                            // then recomputes its bottom edge from the new top.
                            if (qrY < topMargin) {
                                page = pdf.addNewPage();
                                canvas = new PdfCanvas(page);
                                y = pageHeight - topMargin;
                                qrY = y - prescribedHeight;
                            }

                            y = qrY;
                            Rectangle qrRect = new Rectangle(qrX, y, prescribedHeight, prescribedHeight);
                            ImageData qrImage = ImageDataFactory.create(qrData);
                            canvas.addImageFittedIntoRectangle(qrImage, qrRect, false);
                            qrBitmap.recycle();

                            y -= bodyFontSize * lineSpacing;
                        }

                        // 音频说明文字
                        String text = item.getTextOrEmpty();
                        if (!TextUtils.isEmpty(text)) {
                            ArrayList<String> lines = wrapText(text, bodyFontSize, pageWidth - sidePadding * 2, bodyFont);
                            // Audio captions use dark grey, while image and video captions use
                            // grey.
                            y = drawTextLines(pdf, canvas, lines, bodyFontSize, y, ColorConstants.DARK_GRAY, "auto");
                        }

                        y -= bodyFontSize * lineSpacing;
                    } catch (Exception e) {
                        Logger.log("error", "绘制音频失败", e);
                    }
                    break;
                }
                case TXT:
                    // Plain text gets one line step above it, is left-aligned, and is followed by
                    // one font size of space.
                    String text = item.getTextOrEmpty();
                    if (!TextUtils.isEmpty(text)) {
                        ArrayList<String> lines = wrapText(text, bodyFontSize, pageWidth - sidePadding * 2, bodyFont);
                        y -= bodyFontSize * lineSpacing;
                        y = drawTextLines(pdf, canvas, lines, bodyFontSize, y, ColorConstants.BLACK, "left");
                        y -= bodyFontSize;
                    }
                    break;
            }

            // The drawing helpers may add pages but return only y, so the canvas is rebuilt on the
            // newest page before the next item.
            canvas = new PdfCanvas(pdf.getLastPage());
        }
    }

    /**
     * 通用的绘制多行文本方法
     *
     * @param pdf          PDF文档对象
     * @param canvas       PDF画布
     * @param lines        要绘制的文本行列表
     * @param bodyFontSize 文本字体大小
     * @param y            绘制起始Y坐标
     * @param textColor    文本颜色
     * @param textAlign    对齐方式：center、auto 或 left
     * @return 返回绘制结束后的Y坐标
     */
    public final float drawTextLines(PdfDocument pdf, PdfCanvas canvas, ArrayList<String> lines, float bodyFontSize, float y, Color textColor, @Nullable String textAlign) {
        // Empty input leaves y unchanged and draws nothing.
        if (lines.isEmpty()) {
            return y;
        }

        float characterSpacing = bodyFontSize * 0.05f;

        // auto 模式下，只有一行非空文字时居中显示
        boolean isSingledMedia = lines.size() == 1 && !lines.get(0).isEmpty();

        boolean isCenterText = "center".equals(textAlign) || ("auto".equals(textAlign) && isSingledMedia);

        for (String line : lines) {
            if (!line.isEmpty()) {
                // Before each non-empty line, a new page starts when the baseline would come
                // within one font size of the bottom margin; that page's first baseline is one
                // font size below the top margin.
                if (y < topMargin + bodyFontSize) {
                    PdfPage p = pdf.addNewPage();
                    // The new canvas stays local to this method; callers get only y, which is why
                    // writeChapterPages rebuilds its canvas from the last page.
                    canvas = new PdfCanvas(p);
                    y = pageHeight - topMargin - bodyFontSize;
                }

                canvas.beginText();
                canvas.setFontAndSize(bodyFont, bodyFontSize);
                canvas.setCharacterSpacing(characterSpacing);
                canvas.setTextRenderingMode(PdfCanvasConstants.TextRenderingMode.FILL);
                canvas.setFillColor(textColor);
                canvas.setStrokeColor(textColor);

                // 计算文本位置
                float xPos;
                // Centred lines are measured individually; left-aligned lines start at the side
                // padding.
                if (isCenterText) {
                    float lineTextWidth = textWidth(line, bodyFont, bodyFontSize);
                    xPos = (pageWidth - lineTextWidth) / 2;
                } else {
                    xPos = sidePadding;
                }

                canvas.setTextMatrix(0.96f, 0, 0, 1, xPos, y);
                canvas.showText(line);
                canvas.endText();
            }
            // Empty lines, the blank paragraphs from wrapText, still move y down, so they keep the
            // vertical space of a paragraph break.
            y -= bodyFontSize * lineSpacing;
        }

        // The returned y sits one line step below the last line drawn.
        return y;
    }

    /**
     * 检查并确保媒体文件存在，如果不存在则尝试下载
     */
    public final boolean ensureMediaFile(MediaItem item, String mediaType) {
        String path = item.path;
        String url = item.url;

        // Empty strings count as missing: neither a path nor a URL returns false at once.
        boolean hasPath = !TextUtils.isEmpty(path);
        boolean hasUrl = !TextUtils.isEmpty(url);

        // 如果既没有路径也没有URL，无法处理
        if (!hasPath && !hasUrl) {
            return false;
        }

        // 如果文件已存在，直接返回true
        if (hasPath && new File(path).exists()) {
            return true;
        }

        // 如果有URL，尝试下载
        if (!hasUrl) {
            return true;
        }

        Logger.debug("download", "文件不存在，尝试下载: " + path);
        // A one-element array lets the anonymous listener write the result back to this method.
        final boolean[] result = {false};
        try {
            // 生成新的本地路径
            File cacheDir = ViewUtils.getCacheDir(".article");
            String cachePath = cacheDir.getAbsolutePath();

            // 如果原路径为空或不在缓存目录中，生成新的缓存路径
            if (TextUtils.isEmpty(path)) {
                // 生成唯一的文件名
                String uniqueName = UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis();

                switch (mediaType) {
                    case "image":
                        uniqueName += ".jpg";
                        break;
                    case "video":
                        uniqueName += ".mp4";
                        break;
                    case "audio":
                        uniqueName += ".mp3";
                        break;
                }
                File cacheFile = new File(ViewUtils.getCacheDir(".article"), uniqueName);
                path = cacheFile.getAbsolutePath();
            } else if (!path.startsWith(cachePath)) {
                // 路径不在缓存目录中，改为缓存路径
                String fileName = new File(path).getName();
                File cacheFile = new File(cacheDir, fileName);
                path = cacheFile.getAbsolutePath();
            }

            // 创建下载结果监听器
            final String finalPath = path;
            final CountDownLatch latch = new CountDownLatch(1);
            // The callbacks may run on another thread; countDown and await on the latch make the
            // value written to result visible here after the wait ends.
            DownloadManager.OnDownloadResultListener listener = new DownloadManager.OnDownloadResultListener() {
                @Override
                public void onDownloadSuccess(String downloadUrl, String savePath) {
                    // 验证文件是否存在
                    File downloadedFile = new File(savePath);
                    if (downloadedFile.exists()) {
                        // 更新 MediaItem 中的 path
                        switch (mediaType) {
                            case "image":
                                item.path = savePath;
                                break;
                            case "video":
                                item.path = savePath;
                                break;
                            case "audio":
                                item.path = savePath;
                                break;
                        }

                        Logger.debug("download", mediaType + "下载成功: " + url);
                        result[0] = true;
                    } else {
                        result[0] = false;
                        Logger.log("download", mediaType + "下载失败，文件不存在: " + url, null);
                    }
                    // The latch is released on both success and failure, so the wait below ends as
                    // soon as either callback runs.
                    latch.countDown();
                }

                @Override
                public void onDownloadFailure(String downloadUrl, String savePath, String msg) {
                    Logger.log("download", mediaType + "下载失败: " + url, null);
                    result[0] = false;
                    latch.countDown();
                }
            };

            // 开始下载，使用绝对路径作为本地保存路径
            Logger.debug("download", "开始下载" + mediaType + ": " + url);
            // The four media types go to different DownloadManager entry points, and all of them
            // report to the same listener.
            switch (mediaType) {
                case "image":
                    DownloadManager.getInstance().downloadInBackground(url, finalPath, listener);
                    break;
                case "video": {
                    DownloadManager manager = DownloadManager.getInstance();
                    manager.executor.execute(new DownloadTask(manager, url, finalPath, listener, 2));
                    break;
                }
                case "audio": {
                    DownloadManager manager = DownloadManager.getInstance();
                    manager.executor.execute(new DownloadTask(manager, url, finalPath, listener, 1));
                    break;
                }
                default:
                    DownloadManager.getInstance().download(url, finalPath, listener);
                    break;
            }

            // 等待下载完成（最多等待60秒）
            try {
                // Blocks the calling thread for up to 60 seconds. The timeout result is not
                // checked, so a timeout returns whatever result holds, which is false unless a
                // callback has already run.
                latch.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Logger.log("download", "下载被中断: " + url, e);
                // Restores the interrupt flag for code further up the stack before reporting
                // failure.
                Thread.currentThread().interrupt();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("download", "下载失败: " + url, e);
        }
        return result[0];
    }

    /**
     * 绘制格式损坏占位框
     */
    public final float drawBrokenPlaceholder(PdfDocument pdf, PdfCanvas canvas, float y, float width, float height) {
        // 检查是否需要换页
        if (y - height < topMargin) {
            PdfPage newPage = pdf.addNewPage();
            canvas = new PdfCanvas(newPage);
            y = pageHeight - topMargin;
        }

        // The box spans the given width from the side padding, with corners rounded by 8% of its
        // height.
        float rectY = y - height;
        float cornerRadius = height * 0.08f;

        // 绘制灰色圆角底框
        canvas.setFillColor(new DeviceRgb(0.9f, 0.9f, 0.9f));
        canvas.roundRectangle(sidePadding, rectY, width, height, cornerRadius);
        canvas.fill();

        // 绘制文本
        PdfFont font = bodyFont;
        float size = bodyFontSize;
        String text = "格式损坏";
        float textW = textWidth(text, font, size);
        float textX = (pageWidth - textW) / 2;
        // The label's baseline is at the box's vertical middle and centred across the page, so the
        // text sits just above the exact centre.
        float textY = rectY + height / 2;

        canvas.beginText();
        canvas.setFontAndSize(font, size);
        canvas.setColor(ColorConstants.GRAY, true);
        canvas.setTextMatrix(0.96f, 0f, 0f, 1f, textX, textY);
        canvas.showText(text);
        canvas.endText();

        // Returns y one line step below the box.
        return rectY - size * lineSpacing;
    }

    /**
     * 生成二维码Bitmap，logoResId 不为0时在中间绘制图标
     */
    public final Bitmap createQrCode(int size, int logoResId, String content) {
        try {
            // 生成二维码
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            QRCodeWriter qrCodeEncoder = new QRCodeWriter();
            // The bit matrix can come out larger than size when the content needs more modules;
            // the bitmap follows the matrix, not size.
            BitMatrix bitMatrix = qrCodeEncoder.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap qrBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Copies the matrix one pixel at a time, black for set modules and white elsewhere.
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    qrBitmap.setPixel(x, y, bitMatrix.get(x, y) ? android.graphics.Color.BLACK : android.graphics.Color.WHITE);
                }
            }

            // 处理 Logo
            if (logoResId != 0) {
                // Logo 缩放到二维码的15%作为基础
                float logoSize = size * 0.15f;
                float logoX = (size - logoSize) / 2;
                float logoY = (size - logoSize) / 2;
                Bitmap logoBitmap = Bitmap.createBitmap((int) logoSize, (int) logoSize, Bitmap.Config.ARGB_8888);

                Canvas LOGOCanvas = new Canvas(logoBitmap);
                int color = context.getResources().getColor(R.color.theme);

                // 绘制背景
                float padding = logoSize * 0.08f;
                float innerSize = logoSize - 2f * padding;
                float corner1 = logoSize * 0.15f;
                float corner2 = innerSize * 0.15f;
                RectF bgRect = new RectF(0, 0, logoSize, logoSize);
                Paint bgPaint = new Paint();
                bgPaint.setColor(android.graphics.Color.WHITE);
                bgPaint.setAntiAlias(true);
                LOGOCanvas.drawRoundRect(bgRect, corner1, corner1, bgPaint);

                // 绘制主题色内框
                RectF bgRect2 = new RectF(padding, padding, innerSize + padding, innerSize + padding);
                Paint bgPaint2 = new Paint();
                bgPaint2.setColor(color);
                bgPaint2.setAntiAlias(true);
                LOGOCanvas.drawRoundRect(bgRect2, corner2, corner2, bgPaint2);
                Drawable logoDrawable = ViewUtils.getTintedDrawable(logoResId, android.graphics.Color.WHITE);
                logoDrawable.setBounds((int) padding, (int) padding, (int) (padding + innerSize), (int) (padding + innerSize));
                logoDrawable.draw(LOGOCanvas);

                Canvas canvas = new Canvas(qrBitmap);
                // Draws the finished logo over the centre of the QR bitmap, with the offset
                // truncated to whole pixels.
                canvas.drawBitmap(logoBitmap, (int) logoX, (int) logoY, null);

                logoBitmap.recycle();
            }

            return qrBitmap;
        } catch (WriterException | IllegalArgumentException e) {
            Logger.log("error", "生成二维码失败", e);
            return null;
        }
    }

    /**
     * 获取文本宽度
     */
    public static float textWidth(String text, PdfFont font, float fontSize) {
        // Null font, null text or empty text measure 0, so layout continues even without a font.
        if (font == null || text == null || text.isEmpty()) return 0f;
        // Glyph widths are in thousandths of the font size, and 0.96 matches the text matrix's
        // horizontal scale: 500 units at 10 pt gives 5 x 0.96 = 4.8 pt. Character spacing is not
        // included.
        return font.getWidth(text) / 1000f * fontSize * 0.96f;
    }

    /**
     * 文本换行处理，将长文本按宽度分割成多行
     *
     * @param text     要换行的文本
     * @param fontSize 字体大小
     * @param maxWidth 最大宽度
     * @param font     字体
     * @return 换行后的文本列表
     */
    public final ArrayList<String> wrapText(String text, float fontSize, float maxWidth, PdfFont font) {
        ArrayList<String> lines = new ArrayList<>();
        // Null or empty text gives an empty list.
        if (TextUtils.isEmpty(text)) return lines;
        float characterSpacing = fontSize * 0.05f;
        // String.split drops trailing empty pieces, so "a\n\n" yields just "a", while inner blank
        // lines survive as empty paragraphs.
        String[] paragraphs = text.split("\n");
        for (String paragraph : paragraphs) {
            // An empty paragraph becomes an empty line, which drawTextLines turns into vertical
            // space.
            if (paragraph.isEmpty()) {
                lines.add("");
                continue;
            }
            float lineWidth = 0f;
            int lineStart = 0;
            for (int i = 0; i < paragraph.length(); i++) {
                char c = paragraph.charAt(i);
                // Measures one character at a time and adds 5% character spacing before every
                // character except a line's first.
                float charW = textWidth(String.valueOf(c), font, fontSize);
                if (i > lineStart) {
                    charW += characterSpacing;
                }
                lineWidth += charW;
                // Breaks before the character that overflows: with 8 pt characters, 0.45 pt
                // spacing and maxWidth 20, the widths run 8, 16.45 and 24.9, so two characters
                // fill a line and the third starts the next at 8. The lineStart < i test keeps a
                // single too-wide character on its own line instead of looping.
                if (lineWidth > maxWidth && lineStart < i) {
                    lines.add(paragraph.substring(lineStart, i));
                    lineWidth = textWidth(String.valueOf(c), font, fontSize);
                    lineStart = i;
                }
            }
            // Whatever remains after the last break becomes the final line.
            if (lineStart < paragraph.length()) {
                lines.add(paragraph.substring(lineStart));
            }
        }
        return lines;
    }

    /**
     * 收集大纲节点及其层级和标题路径
     *
     * @param dao          数据访问对象
     * @param allChapters  全部章节，用于生成标题路径
     * @param articles     当前层级的节点
     * @param currentLevel 当前层级
     * @param nodes        收集到的节点
     * @param levels       对应的层级
     * @param paths        对应的标题路径
     */
    public final void collectOutline(WritingDao dao, ArrayList<Outline> allChapters, ArrayList<Outline> articles, int currentLevel, ArrayList<Outline> nodes, ArrayList<Integer> levels, ArrayList<String> paths) {
        // 递归深度限制
        if (currentLevel >= 10) {
            return;
        }
        // Pre-order: each node is followed by all its descendants, so nodes, levels and paths stay
        // aligned by index for writeCatalog.
        for (Outline article : articles) {
            nodes.add(article);
            levels.add(currentLevel);
            // chapterTitle receives allChapters, so that list should be filled, for example by
            // collectNodes, before this runs.
            paths.add(OutlineFragment.chapterTitle(article, allChapters));
            // 递归处理所有子节点（无论类型）
            try {
                ArrayList<Outline> rawChildren = dao.queryChildChapters(article.localId, bookId);
                if (!rawChildren.isEmpty()) {
                    collectOutline(dao, allChapters, rawChildren, currentLevel + 1, nodes, levels, paths);
                }
            } catch (Exception e) {
                Logger.log("error", "查询子章节失败", e);
            }
        }
    }

    /**
     * Appends nodes to allChapters in the same pre-order and with the same depth cap as
     * collectOutline, but without levels or titles; writeChapterPages searches this list for
     * ancestors.
     */
    public final void collectNodes(WritingDao dao, ArrayList<Outline> articles, ArrayList<Outline> allChapters, int currentLevel) {
        // 递归深度限制
        if (currentLevel >= 10) {
            return;
        }
        for (Outline article : articles) {
            allChapters.add(article);
            // 递归处理所有子节点（无论类型）
            try {
                ArrayList<Outline> rawChildren = dao.queryChildChapters(article.localId, bookId);
                if (!rawChildren.isEmpty()) {
                    collectNodes(dao, rawChildren, allChapters, currentLevel + 1);
                }
            } catch (Exception e) {
                Logger.log("error", "查询子章节失败", e);
            }
        }
    }

    /**
     * 加载字体文件（从assets目录加载）
     *
     * @param context  上下文环境
     * @param fontName 字体文件名（包含扩展名，如 "HarmonyOS_SansSC_Light.ttf"）
     * @return 加载成功的字体对象，失败返回null
     */
    public static PdfFont loadFont(Context context, String fontName) {
        // Reads the whole asset into memory in 1 KB chunks, then builds the font from the bytes.
        InputStream is = null;
        ByteArrayOutputStream bos = null;

        try {
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(fontName);

            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = is.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }

            byte[] fontData = bos.toByteArray();
            // IDENTITY_H encoding with embedding lets the PDF show Chinese glyphs that standard
            // fonts lack.
            return PdfFontFactory.createFont(
                    FontProgramFactory.createFont(fontData),
                    PdfEncodings.IDENTITY_H,
                    PdfFontFactory.EmbeddingStrategy.PREFER_EMBEDDED
            );
        } catch (Exception e) {
            // Any failure, a missing asset or a bad font file, is printed and returns null instead
            // of throwing.
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed in finally whether or not loading succeeded; a close error
            // is only printed.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
