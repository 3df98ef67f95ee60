/*
 * Holds one content entry of type text, image, audio or video, with local, server and parent ids.
 * encodeContent turns the referenced file into Base64, compressing video through NativeUtil first.
 * getParentSyncId resolves the parent chapter's server id through WritingDao. fromJson fills the
 * fields from server JSON, and copyFrom fills them from another item.
 */
package app.model;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;

import app.common.Logger;
import app.common.MessageException;
import app.common.DateFormats;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import com.branenor.filter.utils.NativeUtil;
import com.obvetro.memoir.ui.App;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import org.json.JSONObject;

public final class MediaItem {

    public MediaType type;

    public String path;

    public String url;

    public String txt;

    public long size, position, syncTime, updateTime;

    /**
     * 本地id
     */
    public long localId = -1;

    /**
     * 服务器id
     */
    public long id = -1;

    public long parentId = -1;

    public long createTime;

    /**
     * 版本号
     */
    public int version;

    /**
     * 是否是AI生成的
     */
    public boolean isAIGen;

    /**
     * 是否展示AI生成的图标
     */
    public boolean isShowAI;

    /**
     * 编码后的内容
     *
     * @return Base64 编码的内容
     * @throws MessageException 文件太大时
     */
    public final String encodeContent() throws MessageException {
        String encoded = null;
        if (type == MediaType.VIDEO) {
            // Locks on an interned string literal, which is shared across the whole JVM, so every
            // block that locks the same literal runs one at a time with this one. Each native
            // handle goes through createCover, init, getDuration and cleanup in that order.
            synchronized ("x2.h") {
                NativeUtil nativeUtil = new NativeUtil();
                long address = nativeUtil.createCover();
                nativeUtil.init(address, path);
                long duration0 = nativeUtil.getDuration(address);
                nativeUtil.cleanup(address);
                // Only a positive duration leads to compression; otherwise the original path is
                // encoded as it is.
                if (duration0 > 0) {
                    File localFile = new File(path);
                    File destFile = new File(ViewUtils.getDirPath("tmp"), localFile.getName());
                    boolean needZip = true;
                    // A temp file with the same name, the same length as the source and the same
                    // duration is taken as an earlier result and reused instead of compressing
                    // again.
                    if (destFile.exists() && destFile.length() == localFile.length()) {
                        long address0 = nativeUtil.createCover();
                        nativeUtil.init(address0, destFile.getAbsolutePath());
                        long duration1 = nativeUtil.getDuration(address0);
                        nativeUtil.cleanup(address0);
                        if (duration1 == duration0) {
                            needZip = false;
                            Logger.debug("other", "==============已经压缩过:" + path + "," + duration0);
                        }
                    }
                    if (needZip) {
                        Logger.debug("other", "==============开始压缩:" + path + "," + duration0);
                        nativeUtil.compress(path, destFile.getAbsolutePath(), 12000000L, 1200000L);
                        Logger.debug("other", "==============压缩完成:" + destFile.getAbsolutePath());
                    }
                    // The path field itself is switched to the compressed file, so later calls see
                    // the temp path. An empty or missing output keeps the original path.
                    if (ViewUtils.getFileSize(destFile.getAbsolutePath()) > 0) {
                        path = destFile.getAbsolutePath();
                    }
                } else {
                    Logger.debug("other", "==============不支持压缩:" + path + "," + duration0);
                }
                File testFile = new File(path);

                // The 30,000,000-byte limit is checked on whichever file path now names, after any
                // compression.
                if (testFile.length() > 30000000L) {
                    throw new MessageException("文件太大了");
                }
                encoded = ViewUtils.readFileAsBase64(path);
            }
        } else if (type == MediaType.IMG) {
            // Images are re-encoded as JPEG at quality 60 and then as Base64 without line breaks.
            // They skip the size limit, and a failed decode or an IOException yields an empty
            // string instead of null.
            Bitmap compressImage = ViewUtils.decodeSampledBitmap(1024, 1024, path);
            if (compressImage != null) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    compressImage.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    byte[] bytes = baos.toByteArray();
                    encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (encoded == null) {
                encoded = "";
            }
        } else {
            // Audio, text and a null type all take this branch: the raw file is encoded after the
            // same size check.
            File testFile = new File(path);
            if (testFile.length() > 30000000L) {
                throw new MessageException("文件太大了");
            }
            encoded = ViewUtils.readFileAsBase64(path);
        }
        return encoded;
    }

    /**
     * A parentId of 0 returns 0 without opening the database. Otherwise the parent is looked up
     * with this item's parentId and the given bookId. A missing parent throws MessageException, as
     * does one whose server id is negative, such as the default -1.
     */
    public final long getParentSyncId(long bookId) throws MessageException {
        if (parentId == 0) {
            return 0;
        }
        WritingDao writingDao = new WritingDao(App.instance);
        writingDao.openDatabase();
        Outline findChapterById = writingDao.findChapterById(parentId, bookId);
        writingDao.close();
        if (findChapterById == null) {
            throw new MessageException("父章节不存在" + parentId);
        }
        long id = findChapterById.id;
        if (id >= 0L) {
            return id;
        }
        throw new MessageException("父章节尚未同步" + parentId);
    }

    public final String getTextOrEmpty() {
        String text = txt;
        if (text == null) {
            return "";
        }
        return text;
    }

    public final String getTitle() {
        // Takes at most the first 20 characters of txt and falls back to url when that is empty,
        // so the result can be null if url is null.
        String text = txt == null ? "" : txt.length() > 20 ? txt.substring(0, 20) : txt;
        if (TextUtils.isEmpty(text)) {
            text = url;
        }
        return text;
    }

    /**
     * Missing id and position become 0, and the AI flags are true only for the integer 1.
     * MediaType.valueOf throws on an unknown or absent type name, and by then id, position, the
     * flags, url and txt are already set. Dates use second precision and stay unchanged when their
     * strings are empty.
     */
    public final void fromJson(JSONObject json) throws ParseException {
        this.id = json.optLong("id");
        json.optLong("parentId");
        this.position = json.optLong("position");
        this.isAIGen = json.optInt("isAIGen", 0) == 1;
        this.isShowAI = json.optInt("isShowAI", 0) == 1;
        this.url = ViewUtils.getJsonString(json, "url");
        this.txt = ViewUtils.getJsonString(json, "txt");
        this.type = MediaType.valueOf(ViewUtils.getJsonString(json, "type"));
        String optString = json.optString("updateTime");
        if (!TextUtils.isEmpty(optString)) {
            this.updateTime = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss").parse(optString).getTime();
        }
        String optString2 = json.optString("createTime");
        if (!TextUtils.isEmpty(optString2)) {
            this.createTime = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss").parse(optString2).getTime();
        }
    }

    /**
     * Copies ids, path, content, size, timestamps, version and type, but leaves isAIGen and
     * isShowAI as they are.
     */
    public final void copyFrom(final MediaItem other) {
        this.localId = other.localId;
        this.id = other.id;
        this.parentId = other.parentId;
        this.path = other.path;
        this.url = other.url;
        this.txt = other.txt;
        this.size = other.size;
        this.position = other.position;
        this.syncTime = other.syncTime;
        this.updateTime = other.updateTime;
        this.version = other.version;
        this.createTime = other.createTime;
        this.type = other.type;
    }
}
