/*
 * Chapter outline node of a book, with local and server ids, a parent, a position, visibility and
 * sync timestamps; ArticleNode extends it with a completion flag and children. copyFrom moves
 * state between nodes. Two methods resolve the parent's server id through a short-lived
 * WritingDao, and fromJson fills fields from server JSON.
 */
package app.model;

import android.text.TextUtils;

import app.common.MessageException;
import app.common.DateFormats;
import app.ui.misc.ViewUtils;
import app.writing.WritingDao;

import com.obvetro.memoir.ui.App;

import java.text.ParseException;

import org.json.JSONObject;

public class Outline {

    /**
     * 本地id
     */
    public long localId = -1;

    /**
     * 层级
     */
    public int depth;

    /**
     * 章名
     */
    public String title;

    /**
     * 所在的顺序下标
     */
    public long position;

    /**
     * 参考节点
     */
    public long referenceId = -1;

    /**
     * 书id
     */
    public long bookId = -1;

    /**
     * 父章节id
     */
    public long parentId = -1;

    /**
     * 是否显示
     */
    public boolean visible = true;

    /**
     * 服务器id
     */
    public long id = -1;

    /**
     * 更新时间
     */
    public long updateTime;

    /**
     * 上一次同步更新时间
     */
    public long lastSync;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 可见性
     */
    public int publicFlag = 1;

    /**
     * 版本号
     */
    public long version;

    /**
     * Copies every Outline field. For two ArticleNodes the children are replaced in place, because
     * the list is final; the completed flag is not copied.
     */
    public final void copyFrom(final Outline other) {
        this.localId = other.localId;
        this.title = other.title;
        this.position = other.position;
        this.referenceId = other.referenceId;
        this.bookId = other.bookId;
        this.visible = other.visible;
        this.lastSync = other.lastSync;
        this.id = other.id;
        this.updateTime = other.updateTime;
        this.createTime = other.createTime;
        this.depth = other.depth;
        this.publicFlag = other.publicFlag;
        this.version = other.version;
        this.parentId = other.parentId;

        if (this instanceof ArticleNode && other instanceof ArticleNode) {
            final ArticleNode articleNode = (ArticleNode) this;
            articleNode.children.clear();
            articleNode.children.addAll(((ArticleNode) other).children);
        }
    }

    /**
     * A bookId of 0 returns 0 without a lookup. The DAO is opened, queried and closed before the
     * result is checked. A found parent with a non-negative server id returns that id; a negative
     * id throws, and a missing parent throws.
     */
    public static long findParentSyncId(long parentId, long bookId) throws MessageException {
        if (bookId == 0) {
            return 0;
        }
        WritingDao writingDao = new WritingDao(App.instance);
        writingDao.openDatabase();
        Outline parent = writingDao.findChapterById(bookId, parentId);
        writingDao.close();
        if (parent != null) {
            long id = parent.id;
            if (id >= 0) {
                return id;
            }
            throw new MessageException("父章节尚未同步：" + parentId + "," + bookId + "," + parent.title);
        }
        throw new MessageException("父章节不存在：" + parentId + "," + bookId);
    }

    /**
     * Follows the same rules as findParentSyncId, but takes bookId from this node and adds titles
     * to the error messages.
     */
    public final long getParentSyncId(long parentId) throws MessageException {
        long longValue = bookId;
        if (longValue == 0L) {
            return 0L;
        }
        WritingDao writingDao = new WritingDao(App.instance);
        writingDao.openDatabase();
        Outline findChapterById = writingDao.findChapterById(longValue, parentId);
        writingDao.close();
        if (findChapterById != null) {
            long longValue2 = findChapterById.id;
            if (longValue2 >= 0L) {
                return longValue2;
            }
            throw new MessageException("父章节尚未同步：" + parentId + "," + bookId + "-" + findChapterById.title + ">" + title);
        }
        throw new MessageException("父章节不存在：" + parentId + "," + bookId + "-" + title);
    }

    /**
     * Absent keys give id and position 0, keep referenceId as it was, and set publicFlag to 1 and
     * parentId to -1. Empty date strings leave the timestamps unchanged.
     */
    public final void fromJson(JSONObject json) throws ParseException {
        id = json.optLong("id");
        position = json.optLong("position");
        referenceId = json.optLong("referenceOutlineId", referenceId);
        title = ViewUtils.getJsonString(json, "title");
        this.publicFlag = json.optInt("isPublic", 1);
        String optString = json.optString("updateTime");
        if (!TextUtils.isEmpty(optString)) {
            updateTime = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss").parse(optString).getTime();
        }
        String optString2 = json.optString("createTime");
        if (!TextUtils.isEmpty(optString2)) {
            this.createTime = DateFormats.newChinaDateFormat("yyyy-MM-dd HH:mm:ss").parse(optString2).getTime();
        }
        // The cast requires the node to be an ArticleNode whenever isArticle is 1. A plain Outline
        // throws ClassCastException here, before parentId is read.
        if (json.optInt("isArticle") == 1) {
            ((ArticleNode) this).completed = json.optInt("completed", 0) == 1;
        }
        this.parentId = json.optInt("parentId", -1);
    }
}
