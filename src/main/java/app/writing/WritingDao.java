/*
 * Stores a user's writing in SQLite: a chapter table forms a tree through parentId, where
 * isArticle marks leaf articles; a content table holds text and media items under articles; an
 * ai_chat table holds per-article chat messages; and a countrycode table serves as a lookup. Rows
 * are soft-deleted by setting deleted=1 with pushed=0, serverId -1 marks rows never uploaded, and
 * server data arrives through batch inserts that store pushed=1. Cursor rows become model objects
 * through readContent and readChapter, and readChapter also loads the content of each article row
 * it reads. buildStatistics drives the statistics path, combining per-article state, character
 * counts and edit times with the count, history, progress, advice and highlight queries into one
 * ArticleStats. The constructor only creates the helper, so openDatabase must fill db before any
 * query runs; most methods filter by userId, log exceptions, swallow them and return what they had
 * gathered.
 */
package app.writing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import app.chat.AiChatMode;
import app.common.Logger;
import app.database.DatabaseHelper;
import app.model.ArticleNode;
import app.model.ArticleStats;
import app.model.Folder;
import app.model.MediaItem;
import app.model.MediaType;
import app.model.Outline;
import app.model.Progress;
import app.model.SyncTask;
import app.model.VoiceRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 写作功能的数据访问对象
 * 封装 chapter、content、ai_chat 表的数据库操作
 */
public final class WritingDao {

    /**
     * Holds an open SQLiteDatabase once openDatabase has run; the field is cast where it is used.
     */
    public Object db;     // 数据库连接
    public boolean swapped;         // 读取位时是否交换行列
    /**
     * Set once by the constructor: the Context for the database role.
     */
    public final Object matrix;     // 数据库构造时的 Context
    /**
     * Holds a DatabaseHelper when built from a Context.
     */
    public Object helper;     // 数据库帮助类

    /**
     * 将Cursor结果读取为MediaItem对象
     */
    public static MediaItem readContent(Cursor cursor) {
        // Builds a MediaItem from the row the cursor already points at and never moves the cursor.
        // Columns map to fields by role, not by name: serverId fills id, the local primary key
        // fills localId, pushed fills version, createTime fills size, updateTime fills syncTime
        // and serverLastUpdateTime fills updateTime. All callers pass cursors from a null
        // projection or from c.*, so every column read here is present.
        MediaItem content = new MediaItem();
        content.localId = cursor.getLong(cursor.getColumnIndex("id"));
        content.id = cursor.getLong(cursor.getColumnIndex("serverId"));
        content.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
        content.path = cursor.getString(cursor.getColumnIndex("path"));
        content.url = cursor.getString(cursor.getColumnIndex("url"));
        content.txt = cursor.getString(cursor.getColumnIndex("txt"));
        content.version = cursor.getInt(cursor.getColumnIndex("pushed"));
        content.size = cursor.getLong(cursor.getColumnIndex("createTime"));
        content.syncTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        content.updateTime = cursor.getLong(cursor.getColumnIndex("serverLastUpdateTime"));
        content.position = cursor.getLong(cursor.getColumnIndex("orderNum"));
        // The flags are stored as integers, and only the value 1 counts as true; 0 or any other
        // stored value gives false.
        content.isAIGen = cursor.getInt(cursor.getColumnIndex("isAIGen")) == 1;
        content.isShowAI = cursor.getInt(cursor.getColumnIndex("showAI")) == 1;

        // type holds an enum constant name, the same kind of literal such as 'TXT', 'AUDIO', 'IMG'
        // or 'VIDEO' that the SQL in this class compares against. Enum.valueOf matches
        // case-sensitively.
        String typeStr = cursor.getString(cursor.getColumnIndex("type"));
        if (!TextUtils.isEmpty(typeStr)) {
            try {
                // An unknown name throws IllegalArgumentException, which is logged, and the item
                // keeps whatever type it had on construction. A null or empty string skips parsing
                // entirely.
                content.type = MediaType.valueOf(typeStr);
            } catch (Exception e) {
                Logger.error("error", "解析Content类型失败: " + typeStr, e);
            }
        }

        return content;
    }

    /**
     * 将Cursor结果读取为语音记录简要对象
     */
    public static VoiceRecord readBrief(Cursor cursor) {
        // Reads only id, createTime, updateTime and path, so the cursor needs just those four
        // columns; the row id is read with getInt.
        VoiceRecord record = new VoiceRecord();
        record.id = cursor.getInt(cursor.getColumnIndex("id"));
        record.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        record.updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
        record.path = cursor.getString(cursor.getColumnIndex("path"));
        return record;
    }


    /**
     * 生成智能建议
     */
    public static void buildAdvice(ArticleStats stats) {
        // Turns an already filled ArticleStats into user-facing hint strings, so lastEditTime,
        // chapterProgress, inProgressCount, articleCount, completedCount and totalWords must be
        // set before the call; buildStatistics calls it after the steps that supply them. Each
        // rule below adds at most one line, in a fixed order: idle days, unfinished chapter,
        // in-progress articles, completion band, character milestone. An exception stops the
        // remaining rules, but the lines gathered so far are still stored.
        ArrayList<String> suggestions = new ArrayList<>();

        try {
            // 检查久未创作的建议
            if (stats.lastEditTime > 0) {
                // Counts whole days by integer division of the millisecond gap by 86,400,000, a
                // product that still fits in an int. Example: an edit 60 hours ago gives
                // 216,000,000 / 86,400,000 = 2 days, which triggers the reminder; 47 hours gives 1
                // and adds nothing.
                long daysSinceLastArticle = (System.currentTimeMillis() - stats.lastEditTime) / (24 * 60 * 60 * 1000);
                if (daysSinceLastArticle >= 2) {
                    suggestions.add("您已经连续" + daysSinceLastArticle + "天没有创作了，继续保持写作习惯吧！");
                }
            }

            // 检查有未完成章节的建议
            for (Progress progress : (List<Progress>) stats.chapterProgress) {
                // In the Progress objects built by queryChapterProgress, success carries the
                // in-progress count, retries the not-started count and pending the chapter status,
                // where 2 means all done. So this sum is the number of unfinished articles.
                // Example: success 1 and retries 3 give 4.
                int incompleteCount = progress.success + progress.retries;
                if (incompleteCount > 0 && progress.pending != 2) { // 不是全部完成
                    suggestions.add("\"" + progress.tag + "\"还有" + incompleteCount + "篇文章未完成，加油完成它们！");
                    break; // 只取第一个未完成的章节
                }
            }

            // 有进行中文章的建议
            if (stats.inProgressCount > 0) {
                suggestions.add("您有" + stats.inProgressCount + "篇文章正在进行中，选一篇继续写作吧！");
            }

            // 计算完成百分比
            int completionPercentage = 0;
            if (stats.articleCount != 0) {
                // Multiplying by 100.0 forces floating-point division before truncation to int,
                // and the zero check above avoids dividing by zero. Example: 7 completed of 9
                // gives 77.77…, stored as 77, which falls in the 50 to 79 band.
                completionPercentage = (int) (100.0 * stats.completedCount / stats.articleCount);
            }

            // 完成文章达到预设百分比的建议
            int percentageThreshold = 80;
            // The bands do not overlap: 80 or more gives the percentage message, 50 to 79 the
            // halfway message, and below 50 adds nothing.
            if (completionPercentage >= percentageThreshold) {
                suggestions.add("太棒了！您已经完成了" + completionPercentage + "%的文章，继续加油！");
            } else if (completionPercentage >= 50) {
                suggestions.add("您已经完成了一半的文章，坚持下去！");
            }

            // 检查总字数的建议
            long totalWordCount = stats.totalWords;
            long goal1 = 10000;
            long goal2 = 50000;
            // Milestones on the character total: below 10,000 adds nothing; 10,000 to 49,999
            // reports the gap to 50,000 (12,000 gives 38,000); 50,000 and above gives the
            // congratulation. totalWords is the sum of text lengths, so it counts characters.
            if (totalWordCount >= goal1 && totalWordCount < goal2) {
                suggestions.add("您已经创作了" + totalWordCount + "字，距离万字作者还差" + (goal2 - totalWordCount) + "字！");
            } else if (totalWordCount >= goal2) {
                suggestions.add("恭喜您已经是万字作者了！总字数：" + totalWordCount + "字");
            }

        } catch (Exception e) {
            Logger.error("error", "生成智能建议失败", e);
        }

        // This assignment sits outside the try, so stats.suggestions is always replaced, even with
        // an empty list when no rule fired or an exception cut the rules short.
        stats.suggestions = suggestions;
    }

    /**
     * 从Cursor中读取大纲数据
     */
    public Outline readChapter(Cursor cursor) {
        Outline outline;
        // The isArticle flag picks the subclass. The value 1 builds an ArticleNode, which below
        // also receives its content items and completion flag; any other value builds a plain
        // Outline for a chapter.
        if (cursor.getInt(cursor.getColumnIndex("isArticle")) == 1) {
            outline = new ArticleNode();
        } else {
            outline = new Outline();
        }
        // As in readContent, columns map to fields by role: id to localId, userId to version,
        // updateTime to lastSync, serverId to id, serverLastUpdateTime to updateTime, and pushed
        // to depth. The local parent goes to both parentId and bookId, the names the outline
        // screens and the sync code read it under.
        outline.localId = cursor.getLong(cursor.getColumnIndex("id"));
        outline.title = cursor.getString(cursor.getColumnIndex("name"));
        outline.position = cursor.getLong(cursor.getColumnIndex("orderNum"));
        outline.version = cursor.getLong(cursor.getColumnIndex("userId"));
        outline.referenceId = cursor.getLong(cursor.getColumnIndex("relatedId"));
        outline.parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
        outline.bookId = outline.parentId;
        // createTime is read but not stored on the outline.
        cursor.getLong(cursor.getColumnIndex("createTime"));
        outline.lastSync = cursor.getLong(cursor.getColumnIndex("updateTime"));
        outline.id = cursor.getLong(cursor.getColumnIndex("serverId"));
        outline.updateTime = cursor.getLong(cursor.getColumnIndex("serverLastUpdateTime"));
        outline.depth = cursor.getInt(cursor.getColumnIndex("pushed"));
        outline.publicFlag = cursor.getInt(cursor.getColumnIndex("isPublic"));
        // userId is read a second time to scope the content query for this article.
        long userId = cursor.getLong(cursor.getColumnIndex("userId"));

        if (outline instanceof ArticleNode) {
            // Each ArticleNode triggers one more content query while the outer cursor is still
            // open, so reading N article rows costs N extra queries. queryContentsByParent leaves
            // out deleted rows and returns the rest in orderNum order.
            ArrayList<MediaItem> children = queryContentsByParent(outline.localId, userId);
            ((ArticleNode) outline).children.addAll(children);
            ((ArticleNode) outline).completed = cursor.getInt(cursor.getColumnIndex("isCompleted")) == 1;
        }
        return outline;
    }

    /**
     * 查询顶层大纲的进度统计（分页）
     *
     * @param offset 偏移量（从第几条开始）
     * @param limit 每页条数
     * @param userId 用户ID
     * @return 该大纲下的进度统计列表（每个章节的统计信息）
     */
    public  ArrayList<Progress> queryChapterProgress(long userId, int offset, int limit) {
        // Builds one Progress per top-level chapter (parentId 0, isArticle 0, not deleted) on the
        // requested page. Each chapter then walks its whole subtree through queryArticlesUnder, so
        // the cost grows with the number of articles under the page's chapters.
        ArrayList<Progress> progressList = new ArrayList<>();

        try {
            String selection = "deleted = 0 AND userId = ? AND isArticle = 0 AND parentId = 0";
            String[] selectionArgs = {String.valueOf(userId)};

            // 使用 limit + offset 分页
            String limitClause = offset + "," + limit;

            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    selection,
                    selectionArgs,
                    null,
                    null,
                    "orderNum ASC",
                    limitClause
            );

            // An empty page leaves progressList empty, and the caller receives an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long chapterId = cursor.getLong(cursor.getColumnIndex("id"));
                    String chapterName = cursor.getString(cursor.getColumnIndex("name"));

                    // 获取该顶层章节下的所有文章
                    ArrayList<SyncTask> articles = queryArticlesUnder(chapterId, userId);

                    // 统计这些文章的完成进度
                    int totalArticles = articles.size();
                    int doneCount = 0;      // 完成的文章数
                    int inProgressCount = 0; // 正在进行中的文章数
                    int incompleteCount = 0; // 还未完成的文章数

                    for (SyncTask data : articles) {
                        // status uses the same codes that queryArticlesByStatus stores there
                        // explicitly: 2 completed, 1 in progress (has content or an AI chat),
                        // anything else not started.
                        if (data.status == 2) {
                            // 已完成
                            doneCount++;
                        } else if (data.status == 1) {
                            // 正在进行中
                            inProgressCount++;
                        } else {
                            // 还未完成
                            incompleteCount++;
                        }
                    }

                    // 确定进度状态：
                    // 2=全部完成
                    // 1=部分完成/有进行中
                    // 0=全部未完成
                    int progressStatus = 0;
                    // The totalArticles > 0 test keeps a chapter with no articles at status 0
                    // instead of counting it as all done. Example: three articles with states 2, 2
                    // and 0 give done 2 and status 1; three with state 2 give status 2.
                    if (doneCount == totalArticles && totalArticles > 0) {
                        progressStatus = 2;
                    } else if (inProgressCount > 0 || doneCount > 0) {
                        progressStatus = 1;
                    }

                    // 创建进度统计对象
                    Progress progress = new Progress(chapterName);
                    progress.pending = progressStatus;
                    progress.total = totalArticles;
                    progress.done = doneCount;
                    progress.success = inProgressCount;
                    progress.retries = incompleteCount;

                    progressList.add(progress);
                } while (cursor.moveToNext());

                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询章节进度统计失败", e);
        }

        return progressList;
    }


    /**
     * 获取章节统计信息（章节总数、一级章节数、最大深度）
     */
    public void fillChapterCounts(long userId, ArticleStats stats) {
        // Fills three chapter figures in sequence. An exception in either count query skips the
        // rest, including the recursive depth walk, and leaves those fields as they were.
        try {
            // 章节总数
            Cursor cursor = ((SQLiteDatabase)db).query("chapter", new String[]{"COUNT(*) as total"},
                    "deleted=0 AND userId=? AND isArticle=0", new String[]{String.valueOf(userId)},
                    null, null, null);
            // COUNT(*) always returns one row, so moveToFirst succeeds even for a user with no
            // chapters, and the count reads 0.
            if (cursor != null && cursor.moveToFirst()) {
                stats.chapterCount = cursor.getInt(cursor.getColumnIndex("total"));
                cursor.close();
            }

            // 一级章节（parentId=0）
            cursor = ((SQLiteDatabase)db).query("chapter", new String[]{"COUNT(*) as total"},
                    "deleted=0 AND userId=? AND isArticle=0 AND parentId=0", new String[]{String.valueOf(userId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                stats.topChapterCount = cursor.getInt(cursor.getColumnIndex("total"));
                cursor.close();
            }

            // 计算最大深度（递归）
            stats.chapterDepth = computeChapterDepth(userId, 0, 0);

        } catch (Exception e) {
            Logger.error("error", "获取章节统计失败", e);
        }
    }

    /**
     * 根据 parentId 查询 chapter 表
     * @param parentId 父节点ID
     * @param userId
     * @return 符合条件的章节节点列表
     */
    public  ArrayList<Outline> queryChildChapters(long parentId, long userId) {
        // Returns both chapters and articles directly under parentId, because isArticle is not
        // filtered. Each row goes through readChapter, so ArticleNode entries arrive with their
        // content loaded. A parentId of 0 lists the top level.
        ArrayList<Outline> resultList = new ArrayList<Outline>();
        try {
            // 查询条件：parentId = ? AND deleted = 0，并按orderNum排序
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "parentId = ? AND deleted = 0" + " AND userId=?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    resultList.add(outline);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 查询所有未上传（pushed为0）的 chapter 记录
     * @return 未上传的章节列表
     */
    public  ArrayList<Outline> queryUnpushedChapters( long userId) {
        // pushed=0 marks rows changed locally since the last upload: the mark-deleted methods
        // reset it to 0, while insertChapters writes 1 for rows that came from the server.
        // Soft-deleted rows are excluded here; queryDeletedChapters returns those.
        ArrayList<Outline> resultList = new ArrayList<>();
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "deleted = 0" + " AND userId=? AND pushed=0",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    resultList.add(outline);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 根据 parentId 查询 content 表
     * @param parentId 父节点ID
     * @return 符合条件的内容列表
     */
    public  ArrayList<MediaItem> queryContentsByParent(long parentId, long userId) {
        // Returns live content rows under one parent in orderNum order. readChapter uses it to
        // fill ArticleNode.children, and purgeChapters uses it to gather content ids before
        // physical deletion.
        ArrayList<MediaItem> resultList = new ArrayList<>();
        try {
            // 查询条件：parentId = ? AND deleted = 0，并按orderNum排序
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "parentId = ? AND deleted = 0" + " AND userId=?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询content记录失败", e);
        }
        return resultList;
    }
    /**
     * 根据给定内容的 serverId 查询 content 表中未删除的记录
     * @param list 提供 serverId 的内容列表
     * @return 符合条件的内容列表
     */
    public  ArrayList<MediaItem> queryContentsByServerIds(long userId, ArrayList<MediaItem> list) {
        ArrayList<MediaItem> resultList = new ArrayList<MediaItem>();
        // An empty list returns at once, so the clause below is never built without its opening
        // bracket.
        if(list.size()<=0)return resultList;
        try {
            // For ids 5 and 9 the clause becomes 'deleted = 0 AND userId = ? AND (serverId = 5 OR
            // serverId = 9 )'. The long ids are written straight into the SQL and only userId is
            // bound, so selectionArgs has one entry. The bracket groups the OR terms, so the
            // deleted and userId tests apply to every alternative; a one-element list opens and
            // closes the bracket in the same pass.
            String whereClause = "deleted = 0"+" AND userId = ?";
            for(int i=0;i<list.size();i++){
                long id = list.get(i).id;
                if(i==0){
                    whereClause+=" AND (serverId = "+id;
                }else{
                    whereClause+=" OR serverId = "+id;
                }
                if(i==list.size()-1){
                    whereClause+=" )";
                }
            }
            // No order is given, so results follow SQLite's scan order rather than the input
            // order. A serverId repeated in the input still matches each row only once.
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    whereClause,
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据 serverIds 查询多个 content 记录失败", e);
        }
        return resultList;
    }
    /**
     * 查询已上传但没有 url 的非文本 content 记录
     * @return 符合条件的内容列表
     */
    public  ArrayList<MediaItem> queryContentsWithoutUrl(long userId) {
        ArrayList<MediaItem> resultList = new ArrayList<>();
        try {
            // Selects items that have a server id (serverId not -1) but no stored url, either NULL
            // or empty, and skips type 'TXT'. A row whose type is NULL also drops out, because
            // NULL != 'TXT' is not true in SQL.
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "(url IS NULL OR url = '') AND serverId != -1 AND deleted = 0" + " AND type != 'TXT' AND userId=?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询content记录失败", e);
        }
        return resultList;
    }

    /**
     * 查询指定父节点下，且orderNum大于给定值的 content 记录
     * @param afterOrderNum 基准orderNum值，只查询该值之后的记录
     * @return 符合条件的 content 记录列表（按 orderNum 升序排列）
     */
    public  ArrayList<MediaItem> queryContentsAfter(long parentId, long userId,long afterOrderNum) {
        // The strict > leaves out the reference item itself. Example: with siblings at orderNum 1,
        // 2, 3 and 4 and afterOrderNum 2, the result is the items at 3 and 4, in that order.
        ArrayList<MediaItem> resultList = new ArrayList<MediaItem>();
        try {
            // 有效条件：未删除 AND 指定父节点 AND orderNum > 给定值，按升序排列
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "parentId = ? AND deleted = 0" + " AND userId=? AND orderNum>?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId), String.valueOf(afterOrderNum)},
                    null,
                    null,
                    "orderNum ASC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 查询所有指定章节下，且orderNum大于给定值的 chapter 节点
     * @param afterOrderNum 基准orderNum值，只查询该值之后的节点
     * @return 符合条件的 chapter 节点列表（按 orderNum 升序排列）
     */
    public  ArrayList<Outline> queryChildChaptersAfter(long parentId, long userId, long afterOrderNum) {
        // Works like queryContentsAfter but on the chapter table, so the result mixes chapters and
        // articles that come after afterOrderNum under the same parent, each read through
        // readChapter.
        ArrayList<Outline> resultList = new ArrayList<Outline>();
        try {
            // 有效条件：未删除 AND 指定章节 AND orderNum > 给定值，按升序排列
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "parentId = ? AND deleted = 0" + " AND userId=? AND orderNum>?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId), String.valueOf(afterOrderNum)},
                    null,
                    null,
                    "orderNum ASC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    resultList.add(outline);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 获取完整的统计数据
     */
    public ArticleStats buildStatistics( long userId) {
        // Assembles the statistics in a fixed order: per-article figures first, then content
        // counts, chapter counts, history, recent articles, chapter progress, advice and
        // highlights. buildAdvice must follow chapterProgress and the counters it reads. Each
        // called step catches its own errors, so a failure there leaves only its fields unset; an
        // exception thrown directly in this method skips everything after it.
        ArticleStats stats = new ArticleStats();

        try {
            // The loop below reads status as the 2/1/0 state, retryCount as the character count
            // and size as the last-edit time, the fields queryArticlesByStatus fills explicitly.
            // queryArticleStats also sets parentId and orderNum for the path lookup.
            ArrayList<SyncTask> list = queryArticleStats(userId);
            stats.articleCount = list.size();
            HashMap<String, Integer> chapterArticleCounts = new HashMap<>();
            // This map of non-article chapters keyed by local id lets buildChapterPath climb each
            // article's ancestry in memory instead of running one query per level.
            HashMap<Long, Outline> chapterMap = queryArticleMap(userId);
            ArrayList<SyncTask> deleteList = new ArrayList<>();
            // 计算进度统计
            int completedCount = 0;
            int inProgressCount = 0;
            int notStartedCount = 0;
            long recentEditor = 0;
            long totalCharCount = 0;

            for (SyncTask data : list) {
                // 基础统计
                int articleCharCount = data.retryCount;
                // A null or empty path means some ancestor is missing from the map. Such an
                // article is set aside for removal and is not counted.
                String chapterPath = buildChapterPath(data, chapterMap, userId);
                if(TextUtils.isEmpty(chapterPath)){
                    // 父章节缺失的文章视为异常数据，稍后删除
                    deleteList.add(data);
                    continue;
                }
                // Keys are orderNum paths such as '1,3,2' and values are that article's character
                // count. Two articles with the same path keep only the later one.
                chapterArticleCounts.put(chapterPath, articleCharCount);
                totalCharCount += articleCharCount;

                // 进度统计
                if (data.status == 2) {
                    completedCount++;
                } else if (data.status == 1) {
                    inProgressCount++;
                } else {
                    notStartedCount++;
                }

                // 编辑时间统计
                if (data.size > recentEditor) {
                    recentEditor = data.size;
                }
            }

            int deletetotal=deleteList.size();
            while (deletetotal>0){
                SyncTask data = deleteList.get(0);
                // Each orphan article is physically deleted from chapter by data.taskId and user,
                // logged with the number of rows removed, and taken out of list.
                int i = ((SQLiteDatabase)db).delete("chapter", "id=" + data.taskId+" and userId="+userId, null);
                Logger.log("error", "数据异常，parentId:" + data.parentId + ",article:" + data.path+",删除状态: "+i);
                list.remove(data);
                deleteList.remove(0);
                deletetotal--;
            }
            // 设置基础统计
            stats.totalWords = totalCharCount;
            stats.completedCount = completedCount;
            stats.inProgressCount = inProgressCount;
            stats.notStartedCount = notStartedCount;
            stats.lastEditTime = recentEditor;
            stats.pathWordCounts = chapterArticleCounts;

            // 计算平均字数
            if (stats.articleCount > 0) {
                // Integer division of total characters by articleCount: 2,500 characters over 4
                // articles gives 625. The > 0 check avoids division by zero for a user with no
                // articles.
                stats.averageWords = (int) (totalCharCount / stats.articleCount);
            }
            // 计算创作历程统计
            fillContentCounts(userId, stats);
            fillChapterCounts(userId, stats);
            fillCreationHistory(userId, stats);
            // Only a first page of five is kept here: the five most recently active articles, and
            // below, the first five top-level chapters in orderNum order.
            stats.recentArticles = queryRecentArticles(userId, 0, 5);
            stats.chapterProgress = queryChapterProgress(userId, 0, 5); // 查询大纲级别的进度统计，显示前5个大纲
            buildAdvice(stats);
            // fillBestArticleStats runs last and reads none of the fields set above.
            fillBestArticleStats(userId, stats);

        } catch (Exception e) {
            Logger.error("error", "获取完整统计数据失败", e);
        }

        return stats;
    }

    /**
     * 根据 id 查询单个未删除的 content 记录
     * @param relatedId content ID
     * @return 对应的 content 记录，未找到返回 null
     */
    public  MediaItem findContentById(long relatedId, long userId) {
        // Looks up one live content row by local primary key within the user. A missing row, a
        // soft-deleted row, another user's row or a failed query all give null.
        MediaItem content = null;
        try {
            // 查询条件：id = ? AND deleted = 0（未删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "id = ? AND deleted = 0" + " AND userId = ?",
                    new String[]{String.valueOf(relatedId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                content = readContent(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据relatedId查询单个chapter记录失败", e);
        }
        return content;
    }

    /**
     * 根据 serverId 查询单个 content 记录
     * @param serverId 服务端ID
     * @return 对应的 content 记录，未找到返回 null
     */
    public  MediaItem findContentByServerId(long serverId, long userId) {
        // Same lookup keyed on serverId. If several live rows share one serverId, the first row in
        // scan order is returned.
        MediaItem content = null;
        try {
            // 查询条件：serverId = ? AND deleted = 0（未删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "serverId = ? AND deleted = 0" + " AND userId = ?",
                    new String[]{String.valueOf(serverId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                content = readContent(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据relatedId查询单个chapter记录失败", e);
        }
        return content;
    }

    /**
     * 获取内容统计信息
     */
    public void fillContentCounts( long userId, ArticleStats stats) {
        try {
            // One pass over the user's live content gives the total and, through a conditional
            // SUM, the AI-generated count; manualCount is the difference. Example: 40 rows with 12
            // flagged isAIGen=1 give 40, 12 and 28. With no rows, SUM yields NULL, which getInt
            // reads as 0.
            Cursor cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT COUNT(*) as total, " +
                            "SUM(CASE WHEN isAIGen=1 THEN 1 ELSE 0 END) as aiGen " +
                            "FROM content WHERE userId=? AND deleted=0",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                int totalContent = cursor.getInt(cursor.getColumnIndex("total"));
                int aiGenCount = cursor.getInt(cursor.getColumnIndex("aiGen"));

                stats.contentCount = totalContent;
                stats.aiGenCount = aiGenCount;
                stats.manualCount = totalContent - aiGenCount;
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "获取内容统计失败", e);
        }
    }

    /**
     * 根据国家名查询区号，先精确匹配，失败后做模糊匹配
     * @return 区号，未找到返回 -1
     */
    public int queryAreaCode(String country) {
        // Resolves a name to an area code from the countrycode table, which, unlike the writing
        // tables, has no user filter. -1 means not found: an exact match is tried first, and only
        // on a miss does the looser match run.
        int areaCode = -1;
        try {
            Cursor cursor = ((SQLiteDatabase)db).query("countrycode", new String[]{"country", "timezone", "areacode"},
                    "country=?", new String[]{country}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Index 2 is areacode in the three-column projection, so reordering that array
                    // changes which column is read.
                    areaCode = cursor.getInt(2);
                } else {
                    areaCode = -1;
                }
                cursor.close();
            } else {
                areaCode = -1;
            }
        } catch (Exception e) {
            Logger.error("error", "", e);
        }
        if (areaCode == -1) {
            // The fallback matches when the stored name contains the input ('%input%'), or when
            // the input contains the stored name, with || building '%name%'. For example, input
            // 'Korea South' matches a row 'Korea' through the second test. When several rows
            // match, the first in scan order wins.
            try {
                // 国家名互相包含即视为匹配
                Cursor cursor = ((SQLiteDatabase)db).query("countrycode", new String[]{"country", "timezone", "areacode"},
                        "country like ? OR ? like '%'||country||'%'",
                        new String[]{"%" + country + "%", String.valueOf(country)}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        areaCode = cursor.getInt(2);
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("error", "", e);
            }
        }
        return areaCode;
    }

    /**
     * 获取创作历程统计（最早创作时间、创作天数、AI聊天次数）
     */
    public void fillCreationHistory( long userId, ArticleStats stats) {
        // The first creation time is the smallest positive createTime across chapter, content and
        // ai_chat. chapter and content count only live rows, while ai_chat has no deleted filter.
        // MIN over no rows returns NULL, read as 0, and the > 0 tests discard it, so
        // Long.MAX_VALUE remaining means nothing was found.
        try {
            // 最早创作时间：从 chapter 和 content 表中找最小 createTime，加上 ai_chat 表
            long earliestTime = Long.MAX_VALUE;

            // 从 chapter 表查询
            Cursor cursor = ((SQLiteDatabase)db).query("chapter", new String[]{"MIN(createTime) as minTime"},
                    "deleted=0 AND userId=?", new String[]{String.valueOf(userId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long minTime = cursor.getLong(cursor.getColumnIndex("minTime"));
                if (minTime > 0 && minTime < earliestTime) {
                    earliestTime = minTime;
                }
                cursor.close();
            }

            // 从 content 表查询
            cursor = ((SQLiteDatabase)db).query("content", new String[]{"MIN(createTime) as minTime"},
                    "deleted=0 AND userId=?", new String[]{String.valueOf(userId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long minTime = cursor.getLong(cursor.getColumnIndex("minTime"));
                if (minTime > 0 && minTime < earliestTime) {
                    earliestTime = minTime;
                }
                cursor.close();
            }

            // 从 ai_chat 表查询
            cursor = ((SQLiteDatabase)db).query("ai_chat", new String[]{"MIN(createTime) as minTime"},
                    "userId=?", new String[]{String.valueOf(userId)},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                long minTime = cursor.getLong(cursor.getColumnIndex("minTime"));
                if (minTime > 0 && minTime < earliestTime) {
                    earliestTime = minTime;
                }
                cursor.close();
            }

            if (earliestTime != Long.MAX_VALUE && earliestTime > 0) {
                stats.firstCreateTime = earliestTime;
                // Counts whole days between the earliest time and now; an earliest time 10.5 days
                // ago gives 10. When no table has a positive time, firstCreateTime and
                // creationDays are left untouched.
                long days = (System.currentTimeMillis() - earliestTime) / (24 * 60 * 60 * 1000);
                stats.creationDays = (int) days;
            }

            // ai_chat 总数
            cursor = ((SQLiteDatabase)db).query("ai_chat", new String[]{"COUNT(*) as total"},
                    "userId=?", new String[]{String.valueOf(userId)},
                    null, null, null);
            // aiChatCount counts every ai_chat row of the user, including rows marked isAutomatic.
            if (cursor != null && cursor.moveToFirst()) {
                stats.aiChatCount = cursor.getInt(cursor.getColumnIndex("total"));
                cursor.close();
            }

        } catch (Exception e) {
            Logger.error("error", "获取创作历程统计失败", e);
        }
    }

    /**
     * 根据 serverId 查询被删除的 chapter 节点
     * @param serverId 服务端ID
     * @return 对应的 chapter 节点，未找到返回 null
     */
    public  Outline findDeletedChapterByServerId(long serverId, long userId) {
        // Counterpart of findChapterByServerId restricted to deleted=1, so a soft-deleted node is
        // found even though findChapterByServerId skips it. The result is read through readChapter
        // like any other row.
        Outline outline = null;
        try {
            // 查询条件：serverId = ? AND deleted = 1（已删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "serverId = ? AND deleted = 1" + " AND userId = ?",
                    new String[]{String.valueOf(serverId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                outline = readChapter(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据 serverId 查询单个chapter记录失败", e);
        }
        return outline;
    }
    /**
     * 根据 id 查询被删除的 content 记录
     * @param relatedId content ID
     * @return 对应的 content 记录，未找到返回 null
     */
    public  MediaItem findDeletedContentById(long relatedId, long userId) {
        // Counterpart of findContentById restricted to deleted=1 rows of the user, returning null
        // when the row is live, missing or another user's.
        MediaItem content = null;
        try {
            // 查询条件：id = ? AND deleted = 1（已删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "id = ? AND deleted = 1" + " AND userId = ?",
                    new String[]{String.valueOf(relatedId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                content = readContent(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据relatedId查询单个chapter记录失败", e);
        }
        return content;
    }
    /**
     * 查询所有 deleted = 1（已删除）的 content 记录
     * @return 被删除的 content 记录列表
     */
    public  ArrayList<MediaItem> queryDeletedContents(long userId) {
        // Returns every soft-deleted content row of the user, including rows never uploaded
        // (serverId -1), in scan order. queryDeletedChildContents narrows this to uploaded rows
        // under one parent.
        ArrayList<MediaItem> resultList = new ArrayList<>();
        try {
            // 查询条件：deleted = 1（已删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "deleted = 1" + " AND userId=?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询已删除content记录失败", e);
        }
        return resultList;
    }
    /**
     * 查询所有 deleted = 1（已删除）的 chapter 记录
     * @return 被删除的 chapter 记录列表
     */
    public  ArrayList<Outline> queryDeletedChapters(long userId) {
        // Returns soft-deleted chapters and articles. readChapter fills their children through
        // queryContentsByParent, which returns only live content, so an article whose content
        // markChaptersDeleted also marked deleted comes back with no children.
        ArrayList<Outline> resultList = new ArrayList<Outline>();
        try {
            // 查询条件：deleted = 1（已删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "deleted = 1" + " AND userId=?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    resultList.add(outline);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询已删除chapter记录失败", e);
        }
        return resultList;
    }
    /**
     * 根据 parentId 查询已上传过、本地已删除的 content 记录
     * @param parentId 父节点ID
     * @return 本地已删除的 content 记录列表
     */
    public  ArrayList<MediaItem> queryDeletedChildContents(long parentId, long userId) {
        // serverId != -1 keeps only rows that have a server counterpart; content that was only
        // ever local and is now marked deleted is left out.
        ArrayList<MediaItem> resultList = new ArrayList<>();
        try {
            // 查询条件：parentId = ? AND deleted = 1 AND serverId != -1
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "parentId = ? AND deleted = 1" + " AND serverId != -1" + " AND userId=?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询本地已删除content记录失败", e);
        }
        return resultList;
    }
    /**
     * 根据 parentId 查询已上传过、本地已删除的 chapter 记录
     * @param parentId 父节点ID
     * @return 本地已删除的 chapter 记录列表
     */
    public  ArrayList<Outline> queryDeletedChildChapters(long parentId, long userId) {
        // Same filter on the chapter table: soft-deleted nodes under one parent that have a server
        // id, each read through readChapter.
        ArrayList<Outline> resultList = new ArrayList<Outline>();
        try {
            // 查询条件：parentId = ? AND deleted = 1 AND serverId != -1
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "parentId = ? AND deleted = 1" + " AND serverId != -1" + " AND userId=?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    resultList.add(outline);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询本地已删除chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 获取指定parentId下content的最大order值
     * @param parentId 父级ID
     * @return 最大order值，如果没有则返回0
     */
    public  long maxContentOrder(long parentId, long userId) {
        // MAX over no rows still returns one row with NULL, which getLong reads as 0, so an empty
        // parent gives 0. Soft-deleted rows are ignored, so their orderNum values do not raise the
        // maximum.
        long maxOrder = 0;
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"MAX(orderNum) as max_order"},
                    "parentId = ? AND deleted = 0" + " AND userId = ?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                maxOrder = cursor.getLong(cursor.getColumnIndex("max_order"));
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "获取最大order值失败", e);
        }
        return maxOrder;
    }
    /**
     * 获取指定parentId下chapter的最大order值
     * @param parentId 父级ID
     * @return 最大order值，如果没有则返回0
     */
    public  long maxChapterOrder(long parentId, long userId) {
        // Same as maxContentOrder but over chapter rows, which include both chapters and articles
        // under the parent; an empty parent gives 0.
        long maxOrder = 0;
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    new String[]{"MAX(orderNum) as max_order"},
                    "parentId = ? AND deleted = 0" + " AND userId = ?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                maxOrder = cursor.getLong(cursor.getColumnIndex("max_order"));
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "获取最大order值失败", e);
        }
        return maxOrder;
    }

    /**
     * 查询所有 serverId = -1（本地未上传）的 content 记录
     */
    public  ArrayList<MediaItem> queryLocalContents(long userId) {
        // serverId -1 marks content never uploaded. insertContents writes the server's id into
        // that column, so rows that came from the server do not match.
        ArrayList<MediaItem> resultList = new ArrayList<>();
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    null,
                    "serverId = -1 AND deleted = 0" + " AND userId=?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    MediaItem content = readContent(cursor);
                    resultList.add(content);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询本地content记录失败", e);
        }
        return resultList;
    }
    /**
     * 批量插入服务端的 chapter 节点
     * @param parentId 父节点ID
     */
    public  void insertChapters( long userId, long parentId, ArrayList<Outline> chapters) {
        // Writes server nodes as new local rows under one local parentId, inside one transaction
        // and with one compiled statement. Every row gets pushed=1 and deleted=0, and the server's
        // updateTime fills both updateTime and serverLastUpdateTime. If any insert throws, the
        // catch skips setTransactionSuccessful, so endTransaction rolls back every row of the
        // batch.
        if (chapters.isEmpty()) return;
        try {
            ((SQLiteDatabase)db).beginTransaction(); // 显式事务

            String sql = "INSERT INTO chapter (userId, name, orderNum, relatedId, parentId, createTime, updateTime, serverId, serverLastUpdateTime, pushed, isArticle, deleted, isPublic, isCompleted) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement stmt = ((SQLiteDatabase)db).compileStatement(sql);

            for (Outline chapter : chapters) {
                // Clearing bindings before each row keeps values from the previous chapter from
                // carrying over.
                stmt.clearBindings();
                // 绑定服务端返回的字段
                stmt.bindLong(1, userId); //userId
                // bindString throws on null, hence the empty-string fallback for a missing title.
                stmt.bindString(2, chapter.title != null ? chapter.title : "");        // name
                stmt.bindLong(3, chapter.position);                                  // orderNum
                stmt.bindLong(4, chapter.referenceId);                                  // relatedId
                stmt.bindLong(5, parentId);    // parentId
                stmt.bindLong(6, chapter.createTime);       // createTime
                stmt.bindLong(7, chapter.updateTime);       // updateTime
                stmt.bindLong(8, chapter.id);                                  // serverId
                stmt.bindLong(9, chapter.updateTime);
                stmt.bindLong(10,1);
                // isArticle is bound as the text '1' or '0'; readChapter compares getInt with 1,
                // which reads the text '1' as 1.
                stmt.bindString(11, chapter instanceof ArticleNode?"1":"0");             // isArticle
                stmt.bindLong(12, 0);                                          // deleted
                stmt.bindLong(13, chapter.publicFlag);
                // isCompleted is 1 only for an ArticleNode marked completed; plain chapters always
                // store 0.
                stmt.bindLong(14, chapter instanceof ArticleNode&&((ArticleNode)chapter).completed?1:0);
                stmt.executeInsert();
            }
            ((SQLiteDatabase)db).setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("error", "批量插入chapter记录失败", e);
        } finally {
            // The inTransaction check keeps endTransaction from running when beginTransaction
            // itself threw.
            if (((SQLiteDatabase)db).inTransaction()) {
                ((SQLiteDatabase)db).endTransaction(); // 确保事务结束
            }
        }
    }

    /**
     * 递归查询指定父节点下所有本地未上传（serverId = -1）的 chapter 节点
     */
    public  ArrayList<Outline> queryLocalChaptersRecursive(long parentId, long userId) {
        // Depth-first, pre-order walk over live nodes. Each local node is added before its
        // descendants, and recursion also descends below uploaded nodes. Example: A (uploaded)
        // with child B (local) with child C (local) returns [B, C], with parents ahead of
        // children. Each level opens its cursor while the parent level's cursor is still open.
        ArrayList<Outline> localContentNodes = new ArrayList<>();

        // 所有节点均有效（未删除且所属用户匹配），按orderNum升序
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "deleted = 0" +  " AND parentId = ? AND userId=?",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC" // 排序使列表有序
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);

                    // Outline.id holds serverId (see readChapter), so -1 means the node was never
                    // uploaded.
                    if(outline.id==-1) {
                        localContentNodes.add(outline);
                    }
                    // 无论当前节点是否本地，都递归查询其子节点
                    localContentNodes.addAll(queryLocalChaptersRecursive(outline.localId, userId));

                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {

            Logger.error("error", "递归查询本地chapter记录失败", e);
        }
        return localContentNodes;
    }

    /**
     * 批量插入服务端的 content 节点
     * @param parentId 父节点ID
     */
    public  void insertContents( long userId, long parentId, ArrayList<MediaItem> list) {
        // Mirrors insertChapters for content: one transaction, one compiled statement, pushed=1,
        // deleted=0, serverId taken from content.id, and the server's updateTime in both time
        // columns; one failing row rolls back the whole batch. The path column is not part of this
        // INSERT, so the new rows have no local path.
        if (list.isEmpty()) return;
        try {
            ((SQLiteDatabase)db).beginTransaction(); // 显式事务

            String sql = "INSERT INTO content (orderNum, parentId, userId, url, txt, type, deleted, createTime, updateTime, serverId, serverLastUpdateTime, pushed, isAIGen, showAI) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
            SQLiteStatement stmt = ((SQLiteDatabase)db).compileStatement(sql);

            for (MediaItem content : list) {
                stmt.clearBindings();
                // 绑定服务端返回的字段
                stmt.bindLong(1, content.position);    // orderNum
                stmt.bindLong(2, parentId);    // parentId
                stmt.bindLong(3, userId);                                  // userId
                // url, text and type fall back to empty strings because bindString rejects null.
                // An empty type later makes readContent skip enum parsing.
                stmt.bindString(4, content.url!=null?content.url:"");
                stmt.bindString(5, content.getTextOrEmpty()!=null?content.getTextOrEmpty():"");
                stmt.bindString(6, content.type!=null?content.type.name():"");          // type
                stmt.bindLong(7, 0);                                            // deleted
                stmt.bindLong(8, content.createTime);                                 // createTime
                stmt.bindLong(9, content.updateTime);     // updateTime
                stmt.bindLong(10, content.id);     // serverId
                stmt.bindLong(11, content.updateTime);    // serverLastUpdateTime
                stmt.bindLong(12, 1);
                stmt.bindLong(13, content.isAIGen?1:0);
                stmt.bindLong(14, content.isShowAI?1:0);
                stmt.executeInsert();
            }
            ((SQLiteDatabase)db).setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("error", "批量插入content记录失败", e);
        } finally {
            // Same guard as in insertChapters: endTransaction runs only when a transaction is
            // open.
            if (((SQLiteDatabase)db).inTransaction()) {
                ((SQLiteDatabase)db).endTransaction(); // 确保事务结束
            }
        }
    }

    /**
     * 查询最近编辑的文章列表（按最后编辑时间降序）
     * 最后编辑时间包括 chapter 的 updateTime、content 的 updateTime、ai_chat 的 createTime
     * @param offset 分页偏移量
     * @param limit 分页查询限制
     * @param userId 用户ID
     * @return 最近编辑的文章列表
     */
    public  ArrayList<SyncTask> queryRecentArticles(long userId, int offset, int limit) {
        // Pages articles by latest activity, computed in SQL as the largest of the article's own
        // updateTime, its newest live content updateTime and its newest chat createTime. Each
        // subquery collapses to one row per parent before the join, so an article with many items
        // still gives one row. COALESCE turns a missing join into 0, and the multi-argument MAX
        // picks the largest value: 100, 250 and 180 give 250.
        ArrayList<SyncTask> dataList = new ArrayList<>();
        try {
            // 单一 SQL 查询，获取完成状态和所有编辑时间的最大值
            String sql = "SELECT " +
                    "c.id, " +
                    "c.name, " +
                    "c.isCompleted, " +
                    "c.updateTime, " +
                    "MAX(COALESCE(c.updateTime, 0), COALESCE(ct.max_content_time, 0), COALESCE(ac.max_ai_chat_time, 0)) as lastEditTime " +
                    "FROM chapter c " +
                    "LEFT JOIN (" +
                    "select parentId,MAX(COALESCE(updateTime, 0)) as max_content_time from content where deleted=0" +
                    " AND userId=? GROUP BY parentId" +
                    ") ct ON c.id=ct.parentId " +
                    "LEFT JOIN (" +
                    "select articleId,MAX(COALESCE(createTime, 0)) as max_ai_chat_time from ai_chat" +
                    " where userId=? GROUP BY articleId"+
                    ") ac ON c.id=ac.articleId " +
                    "WHERE c.isArticle=1 AND c.deleted=0" + " AND c.userId=? " +
                    "ORDER BY lastEditTime DESC " +
                    "LIMIT ? OFFSET ?";

            // Bound values follow the order of the ? marks: the content subquery's userId, the
            // ai_chat subquery's userId, the outer userId, then LIMIT and OFFSET.
            Cursor cursor = ((SQLiteDatabase)db).rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(userId), String.valueOf(userId), String.valueOf(limit), String.valueOf(offset)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                    String articleName = cursor.getString(cursor.getColumnIndex("name"));
                    int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    cursor.getLong(cursor.getColumnIndex("updateTime"));
                    long lastEditTime = cursor.getLong(cursor.getColumnIndex("lastEditTime"));

                    // 计算文章状态
                    // 2 = 已完成, 1 = 进行中, 0 = 未开始
                    int state = 0;
                    // Same state rule as queryArticleStats: a completed flag gives 2; otherwise
                    // any live content or any chat gives 1. Each row costs two existence queries
                    // plus countWords on top of the main query.
                    if (isCompleted == 1) {
                        // 已完成标记
                        state = 2;
                    } else {
                        // 检查是否有内容或聊天记录
                        boolean hasMedia = hasArticleContent(articleId, userId);
                        boolean hasAiChat = hasAiChat(articleId, userId);
                        if (hasMedia || hasAiChat) {
                            state = 1;
                        }
                    }

                    // 统计字数
                    int wordCount = countWords(articleId, userId);

                    SyncTask data = new SyncTask(articleName, articleId, lastEditTime, state, wordCount);
                    dataList.add(data);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询最近编辑文章失败", e);
        }
        return dataList;
    }

    /**
     * 生成文章到层级路径（各级 orderNum 以逗号连接）的映射键
     * 父级链断裂时返回 null
     */
    public String buildChapterPath(SyncTask data, HashMap<Long, Outline> chapterMap, long userId) {
        // Climbs from the article through bookId links in chapterMap, prepending each orderNum, so
        // the result reads from the root down. Example: an article at orderNum 2 under a chapter
        // at 3, whose parent at 1 sits at the top (bookId 0), gives '1,3,2'. The climb ends at
        // parentId 0; a missing link logs and returns null at once.
        StringBuilder result = new StringBuilder();

        // 收集层级序号
        ArrayList<Long> pathElements = new ArrayList<Long>();

        // 添加文章自身的序号
        pathElements.add(0, data.orderNum);

        // 反向追溯父级关系
        long currentParentId =  data.parentId;
        while (currentParentId != 0) {
            Outline currentNode = chapterMap.get(currentParentId);
            if (currentNode == null) {
                findChapterById(currentParentId, userId);
                Logger.log("error", "数据异常，parentId:" + currentParentId + ",article:" + data.path);
                return null;
            }
            // bookId carries the chapter's parentId (readChapter copies it), so this steps one
            // level up.
            currentParentId = currentNode.bookId;
            pathElements.add(0, currentNode.position);
        }

        // 构建路径字符串
        for (int idx = 0; idx < pathElements.size(); idx++) {
            if (idx > 0) result.append(",");
            result.append(pathElements.get(idx));
        }
        return result.toString();
    }

    /**
     * 获取文章亮点统计（字数、语音、图片、视频最多的文章）
     */
    public void fillBestArticleStats( long userId, ArticleStats stats) {
        // Four queries each pick one top article: most text characters, most AUDIO, most IMG and
        // most VIDEO items. The ct.deleted and ct.type tests in WHERE drop the rows where the LEFT
        // JOIN found nothing, so an article without matching content never appears. When no
        // article qualifies, no row comes back and those fields stay unchanged; ties go to
        // whichever row SQLite returns first.
        try {
            // 1. 文章字数最多的
            Cursor cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT c.id, c.name, SUM(LENGTH(txt)) as wordCount " +
                            "FROM chapter c " +
                            "LEFT JOIN content ct ON ct.parentId = c.id " +
                            "WHERE c.userId=? AND c.deleted=0 AND c.isArticle=1 AND ct.deleted=0 " +
                            "GROUP BY c.id " +
                            "ORDER BY wordCount DESC LIMIT 1",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                cursor.getString(cursor.getColumnIndex("name"));
                int wordCount = cursor.getInt(cursor.getColumnIndex("wordCount"));
                stats.longestArticleId = articleId;
                stats.longestArticleWords = wordCount;
                cursor.close();

            }

            // 2. 语音最多的文章
            cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT c.id, c.name, COUNT(*) as audioCount " +
                            "FROM chapter c " +
                            "LEFT JOIN content ct ON ct.parentId = c.id " +
                            "WHERE c.userId=? AND c.deleted=0 AND c.isArticle=1 AND ct.deleted=0 AND ct.type='AUDIO' " +
                            "GROUP BY c.id " +
                            "ORDER BY audioCount DESC LIMIT 1",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                cursor.getString(cursor.getColumnIndex("name"));
                int audioCount = cursor.getInt(cursor.getColumnIndex("audioCount"));
                stats.mostAudioArticleId = articleId;
                stats.audioCount = audioCount;
                cursor.close();
            }

            // 3. 图片最多的文章
            cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT c.id, c.name, COUNT(*) as imageCount " +
                            "FROM chapter c " +
                            "LEFT JOIN content ct ON ct.parentId = c.id " +
                            "WHERE c.userId=? AND c.deleted=0 AND c.isArticle=1 AND ct.deleted=0 AND ct.type='IMG' " +
                            "GROUP BY c.id " +
                            "ORDER BY imageCount DESC LIMIT 1",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                cursor.getString(cursor.getColumnIndex("name"));
                int imageCount = cursor.getInt(cursor.getColumnIndex("imageCount"));
                stats.mostImageArticleId = articleId;
                stats.imageCount = imageCount;
                cursor.close();
            }

            // 4. 视频最多的文章
            cursor = ((SQLiteDatabase)db).rawQuery( "SELECT c.id, c.name, COUNT(*) as videoCount " +
                    "FROM chapter c " +
                    "LEFT JOIN content ct ON ct.parentId = c.id " +
                    "WHERE c.userId=? AND c.deleted=0 AND c.isArticle=1 AND ct.deleted=0 AND ct.type='VIDEO' " +
                    "GROUP BY c.id " +
                    "ORDER BY videoCount DESC LIMIT 1",
                    new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                cursor.getString(cursor.getColumnIndex("name"));
                int videoCount = cursor.getInt(cursor.getColumnIndex("videoCount"));
                stats.mostVideoArticleId = articleId;
                stats.videoCount = videoCount;
                cursor.close();
            }

        } catch (Exception e) {

            Logger.error("error", "计算文章亮点统计失败", e);
        }
    }

    /**
     * 检查文章是否有AI聊天记录
     */
    public boolean hasAiChat(long articleId, long userId) {
        // Checks whether any chat exists for the article, fetching at most one row. Automatic and
        // manual chats both count, and an error gives false.
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "ai_chat",
                    new String[]{"id"},
                    "articleId = ? AND userId = ?",
                    new String[]{String.valueOf(articleId), String.valueOf(userId)},
                    null,
                    null,
                    null,
                    "1"
            );
            boolean exists = cursor != null && cursor.moveToFirst();
            if (cursor != null) cursor.close();
            return exists;
        } catch (Exception e) {
            Logger.error("error", "检查AI聊天记录失败", e);
            return false;
        }
    }

    /**
     * 计算章节层级深度（递归）
     */
    public int computeChapterDepth( long userId, int parentId, long currentId) {
        // The int parameter parentId carries the depth of the level being scanned, and currentId
        // the chapter whose child chapters are listed. Starting from (userId, 0, 0), each child
        // recurses with depth + 1, and the largest depth reached is returned. Example: top chapter
        // A with child chapter B gives 2: level 0 finds A (depth 1), and A's level finds B (depth
        // 2). A user with no chapters gives 0, and articles are never counted.
        int maxDepth = parentId;
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    new String[]{"id"},
                    "deleted=0 AND userId=? AND parentId=? AND isArticle=0",
                    new String[]{String.valueOf(userId), String.valueOf(currentId)},
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long childId = cursor.getLong(cursor.getColumnIndex("id"));
                    int childDepth = computeChapterDepth(userId, parentId + 1, childId);
                    if (childDepth > maxDepth) {
                        maxDepth = childDepth;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "计算章节深度失败", e);
        }

        return maxDepth;
    }

    /**
     * 检查是否有Content数据
     */
    public boolean hasContent(long userId) {
        // COUNT(*) returns one row even with no matches, so the result is simply count > 0. Errors
        // give false.
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"COUNT(*) as count"},
                    "deleted = 0" + " AND userId=?",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                cursor.close();
                return count > 0;
            }
        } catch (Exception e) {
            Logger.error("error", "查询content数量失败", e);
        }
        return false;
    }

    /**
     * 关闭数据库连接
     */
    public void close() {
        // Closing goes through the helper and is skipped when db was never set or is already
        // closed. db keeps its reference afterwards; openDatabase later sees it as closed and
        // replaces it.
        if (db != null && ((SQLiteDatabase)db).isOpen()) {
             ((DatabaseHelper)helper).close();
        }
    }

    /**
     * 检查章节是否有内容
     */
    public boolean hasArticleContent(long articleId, long userId) {
        // Any live content row under the article counts, text or media, and the '1' limit keeps
        // the check to a single row.
        try {
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"id"},
                    "parentId = ? AND userId = ? AND deleted = 0",
                    new String[]{String.valueOf(articleId), String.valueOf(userId)},
                    null,
                    null,
                    null,
                    "1"
            );
            boolean exists = cursor != null && cursor.moveToFirst();
            if (cursor != null) cursor.close();
            return exists;
        } catch (Exception e) {
            Logger.error("error", "检查文章内容失败", e);
            return false;
        }
    }

    /**
     * 辅助方法：递归收集给定节点及其所有子章节的 ID
     */
    public  void collectAncestors( ArrayList<Long> ids, long userId,ArrayList<Long> collected) {
        // Adds each id, then collects its direct children recursively (chapters and articles
        // alike, through queryChildChapters), giving a pre-order list: input [A], where A has
        // child B and B has child C, yields [A, B, C]. The collected list doubles as the visited
        // set, so an id already present is not walked again. Each visit runs readChapter on every
        // child, which also loads content for article children.
        for (Long id : ids) {
            if (!collected.contains(id)) {
                collected.add(id);
                // 查询直接子节点
                ArrayList<Outline> children = queryChildChapters(id,userId);
                if (!children.isEmpty()) {
                    // 递归收集子节点
                    ArrayList<Long> childIds = new ArrayList<>();
                    for (Outline child : children) {
                        childIds.add(child.localId);
                    }
                    collectAncestors( childIds, userId,collected);
                }
            }
        }
    }

    /**
     * 插入AI聊天记录
     * @param articleId 关联的文章ID
     * @param role 角色
     * @param content 聊天内容
     * @param userId 用户ID
     * @return 插入的记录ID，失败返回-1
     */
    public  long insertAiChat( long articleId,String role, String content, long userId,boolean isAutomatic,int mode) {
        // createTime comes from the device clock at insertion, and fillCreationHistory,
        // findLastEditTime and the recent-article ordering read it as the chat time. mode is
        // stored through AiChatMode.toDbValue, the same conversion queryAiChats applies to its
        // filter. SQLiteDatabase.insert returns -1 on failure, and the catch also maps thrown
        // exceptions to -1.
        ContentValues values = new ContentValues();
        values.put("articleId", articleId);
        values.put("userId", userId);
        values.put("role", role);
        values.put("content", content);
        values.put("createTime", System.currentTimeMillis());
        values.put("isAutomatic", isAutomatic ? 1 : 0);
        values.put("mode", AiChatMode.toDbValue(mode));

        try {
            return ((SQLiteDatabase)db).insert("ai_chat", null, values);
        } catch (Exception e) {
            Logger.error("error", "插入AI聊天记录失败", e);
            return -1;
        }
    }

    /**
     * 插入新章节记录，返回自增id
     * @param values ContentValues对象，包含章节字段数据
     * @return 插入的id值，失败返回-1
     */
    public  long insertChapter( ContentValues values) {
        // There is no try here, so exceptions other than those insert handles itself reach the
        // caller. insert returns the new row id, or -1 on failure.
        return ((SQLiteDatabase)db).insert("chapter", null, values);
    }

    /**
     * 物理删除多个章节节点
     * @param ids 要删除的章节节点ID列表
     */
    public  void deleteChapters( long userId,ArrayList<Long> ids) {
        // Hard-deletes only the listed chapter rows; their children and content stay, unlike with
        // purgeChapters. Placeholders and arguments are built together: ids [4, 7] give 'id IN
        // (?,?) AND userId=?' with the arguments '4', '7' and then the userId.
        if (ids.isEmpty()) {
            return;
        }
        try {
            // 构建 whereClause 和 whereArgs
            StringBuilder whereClause = new StringBuilder();
            String[] whereArgs = new String[ids.size()+1];
            for (int i = 0; i < ids.size(); i++) {
                if (i > 0) whereClause.append(",");
                whereClause.append("?");
                whereArgs[i] = String.valueOf(ids.get(i));
            }
            whereArgs[ids.size()] = String.valueOf(userId);

            ((SQLiteDatabase)db).delete("chapter", "id IN (" + whereClause.toString() + ") AND userId=?", whereArgs);
        } catch (Exception e) {
            Logger.error("error", "删除chapter记录失败", e);
        }
    }

    /**
     * 插入新 content 记录，返回自增id
     * @param values ContentValues对象，包含内容字段数据
     * @return 插入的id值，失败返回-1
     */
    public  long insertContent( ContentValues values) {
        long result = -1;
        try {
            result = ((SQLiteDatabase)db).insert("content", null, values);
        } catch (Exception e) {
            Logger.error("error", "插入content记录失败", e);
        }
        return result;
    }

    /**
     * 物理删除多个大纲及其所有内容
     * 递归删除给定大纲及其所有子大纲下的所有 content 记录和对应的文件
     * @param chapterIds 要删除的大纲ID列表
     */
    public  void purgeChapters( long userId, ArrayList<Long> chapterIds) {
        // Hard-deletes chapters together with their whole subtree and every live content row and
        // file beneath them, inside one transaction. collectAncestors runs first so the content
        // lookup covers all descendants, and content is removed before the chapter rows. Content
        // already soft-deleted is not gathered, because queryContentsByParent leaves out deleted
        // rows.
        if (chapterIds.isEmpty()) {
            return;
        }
        try {
            ((SQLiteDatabase)db).beginTransaction();

            // Step 1: 递归收集给定大纲及其所有子大纲的 ID
            ArrayList<Long> allIdsToDelete = new ArrayList<>();
            collectAncestors( chapterIds, userId,allIdsToDelete);

            if (allIdsToDelete.isEmpty()) {
                ((SQLiteDatabase)db).setTransactionSuccessful();
                ((SQLiteDatabase)db).endTransaction();
            } else {
                // Step 2: 查询所有相关的 content 记录
                ArrayList<Long> contentIds = new ArrayList<>();
                for (long cid : allIdsToDelete) {
                    ArrayList<MediaItem> contents = queryContentsByParent(cid, userId);
                    for (MediaItem content : contents) {
                        contentIds.add(content.localId);
                    }
                }

                // Step 3: 删除所有相关的 content 记录及其文件
                if (!contentIds.isEmpty()) {
                    // deleteContents runs inside this transaction, so its row deletions roll back
                    // with the rest on failure, while files it has already removed from disk stay
                    // removed.
                    deleteContents( userId, contentIds);
                }

                // Step 4: 删除所有相关的 chapter 记录
                StringBuilder whereClause = new StringBuilder();
                String[] whereArgs = new String[allIdsToDelete.size()+1];
                for (int i = 0; i < allIdsToDelete.size(); i++) {
                    if (i > 0) whereClause.append(",");
                    whereClause.append("?");
                    whereArgs[i] = String.valueOf(allIdsToDelete.get(i));
                }
                whereArgs[allIdsToDelete.size()] = String.valueOf(userId);
                ((SQLiteDatabase)db).delete("chapter", "id IN (" + whereClause.toString() + ") AND userId=?", whereArgs);
                ((SQLiteDatabase)db).setTransactionSuccessful();
            }
        } catch (Exception e) {
            Logger.error("error", "删除chapter记录失败", e);
        } finally {
            ((SQLiteDatabase)db).endTransaction();
        }
    }

    /**
     * 标记章节为删除状态
     * 如果是文章节点(isArticle=1)，则同时标记所有关联的内容
     * 并递归标记所有子节点及其关联内容
     * @param chapterIds 章节ID列表
     * @return 标记是否成功
     */
    public boolean markChaptersDeleted(long userId, ArrayList<Long> chapterIds) {
        // Soft-deletes the listed chapters and everything under them by setting deleted=1,
        // pushed=0 and a fresh updateTime. Empty input returns false. The result reflects only the
        // first UPDATE on the listed ids, so true means at least one of them belonged to the user;
        // descendants and content are updated regardless.
        if (chapterIds.isEmpty()) {
            return false;
        }
        try {
            ((SQLiteDatabase)db).beginTransaction();
            StringBuilder whereClause = new StringBuilder();
            String[] whereArgs = new String[chapterIds.size()+1];
            for (int i = 0; i < chapterIds.size(); i++) {
                if (i > 0) whereClause.append(",");
                whereClause.append("?");
                whereArgs[i] = String.valueOf(chapterIds.get(i));
            }
            whereArgs[chapterIds.size()] = String.valueOf(userId);
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("pushed", 0);
            values.put("updateTime", System.currentTimeMillis());

            int chapterRows = ((SQLiteDatabase)db).update("chapter", values, "id IN (" + whereClause.toString() + ") AND userId=?", whereArgs);
            for(Long id:chapterIds){
                // The isArticle lookup runs after the update and has no deleted filter, so it
                // still finds the row that was just marked.
                Cursor cursor = ((SQLiteDatabase)db).query("chapter", new String[]{"isArticle"},
                        "id=? AND userId=?", new String[]{String.valueOf(id), String.valueOf(userId)},
                        null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int isArticle = cursor.getInt(cursor.getColumnIndex("isArticle"));
                    cursor.close();
                    if (isArticle == 1) {
                        // 标记文章对应的所有内容为删除状态
                        ContentValues mediaValues = new ContentValues();
                        mediaValues.put("deleted", 1);
                        mediaValues.put("pushed", 0);
                        mediaValues.put("updateTime", System.currentTimeMillis());

                        ((SQLiteDatabase)db).update("content", mediaValues, "parentId=? AND userId=?", new String[]{String.valueOf(id), String.valueOf(userId)});
                    }
                }
                // 递归标记所有子章节为删除状态
                markChildrenDeleted(id, userId);
            }
            ((SQLiteDatabase)db).setTransactionSuccessful();
            return chapterRows > 0;
        } catch (Exception e) {
            Logger.error("error", "标记章节为删除失败", e);
            return false;
        }finally {
            // The return inside the try runs before this finally block, so the transaction is
            // committed or rolled back after the return value is fixed; the guard covers a failed
            // beginTransaction.
            if (((SQLiteDatabase)db).inTransaction()) {
                ((SQLiteDatabase)db).endTransaction(); // 确保事务结束
            }
        }
    }

    /**
     * 物理删除多个 content 记录，同时删除对应的文件
     * 先查询待删除的 content 记录，删除本地文件，再删除数据库记录
     * @param contentIds 要删除的content ID列表
     */
    public  int deleteContents( long userId, ArrayList<Long> contentIds) {
        // Removes files first, then rows, for the listed ids of the user. The path query uses the
        // same clause and arguments as the delete, so the files removed belong to exactly the rows
        // deleted. A missing file is ignored, and a file that fails to delete is logged while its
        // row is still removed. Returns the number of rows deleted, or 0 on empty input or an
        // exception.
        if (contentIds.isEmpty()) {
            return 0;
        }
        int ret=0;
        try {
            // 构建查询语句
            StringBuilder whereClause = new StringBuilder();
            String[] whereArgs = new String[contentIds.size()+1];
            for (int i = 0; i < contentIds.size(); i++) {
                if (i > 0) whereClause.append(",");
                whereClause.append("?");
                whereArgs[i] = String.valueOf(contentIds.get(i));
            }
            whereArgs[contentIds.size()] = String.valueOf(userId);

            // 查询所有待删除的 content 记录
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"path", "type"},
                    "id IN (" + whereClause.toString() + ") AND userId=?",
                    whereArgs,
                    null,
                    null,
                    null
            );

            // 删除本地文件
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String filePath = cursor.getString(cursor.getColumnIndex("path"));
                    cursor.getString(cursor.getColumnIndex("type"));

                    if (!TextUtils.isEmpty(filePath)) {
                        File file = new File(filePath);
                        if (file.exists()) {
                            if (!file.delete()) {
                                Logger.log("error", "删除文件失败: " + filePath);
                            }
                        }
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

            // 从数据库删除 content 记录
            ret=((SQLiteDatabase)db).delete("content", "id IN (" + whereClause.toString() + ") AND userId=?", whereArgs);
        } catch (Exception e) {
            Logger.error("error", "删除content记录失败", e);
        }
        return ret;
    }

    /**
     * 递归标记所有子章节为删除状态
     * @param parentId 父章节ID
     */
    public void markChildrenDeleted(long parentId, long userId) {
        // Depth-first over the live children of parentId: each child is marked deleted, its
        // content too if it is an article, then its own children. Only deleted=0 children are
        // visited, so a subtree already marked is skipped. Because of the catch here, a failure
        // stops only the remaining children of the call where it happened, and the caller's loop
        // continues.
        try {
            // 查询所有子章节
            Cursor cursor = ((SQLiteDatabase)db).query("chapter", new String[]{"id", "isArticle"},
                    "parentId=? AND userId=? AND deleted=0",
                    new String[]{String.valueOf(parentId), String.valueOf(userId)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long childId = cursor.getLong(cursor.getColumnIndex("id"));
                    int isArticle = cursor.getInt(cursor.getColumnIndex("isArticle"));

                    // 标记子章节为删除
                    ContentValues values = new ContentValues();
                    values.put("deleted", 1);
                    values.put("pushed", 0);
                    values.put("updateTime", System.currentTimeMillis());

                    ((SQLiteDatabase)db).update("chapter", values, "id=? AND userId=?", new String[]{String.valueOf(childId), String.valueOf(userId)});

                    // 如果子章节是文章，则标记其内容为删除
                    if (isArticle == 1) {
                        ContentValues mediaValues = new ContentValues();
                        mediaValues.put("deleted", 1);
                        mediaValues.put("pushed", 0);
                        mediaValues.put("updateTime", System.currentTimeMillis());

                        ((SQLiteDatabase)db).update("content", mediaValues, "parentId=? AND userId=?", new String[]{String.valueOf(childId), String.valueOf(userId)});
                    }

                    // 递归处理该子章节下的子章节
                    markChildrenDeleted(childId, userId);

                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "递归标记子章节删除失败", e);
        }
    }

    /**
     * 查询并物理删除所有非法的 content 记录
     * 非法记录：parentId 不为 0 且指向的 chapter 不存在
     * 同时删除对应的文件
     */
    public  void purgeOrphanContents() {
        // Finds content whose nonzero parentId has no chapter row with the same id and user, and
        // removes both its file and its row in one transaction. A chapter with deleted=1 still
        // counts as a parent, and content with parentId 0 is left alone. Unlike the other methods,
        // this one spans all users.
        try {
            ((SQLiteDatabase)db).beginTransaction();

            // 查询非法记录
            Cursor cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT c.* FROM content c " +
                            "LEFT JOIN chapter parent ON c.parentId = parent.id and c.userId = parent.userId " +
                            "WHERE c.parentId != 0 AND parent.id IS NULL ",
                    null
            );

            ArrayList<MediaItem> contentsToDelete = new ArrayList<>();
            // getCount sizes the argument array to the number of orphan rows, so contentIds ends
            // with one entry per placeholder built below.
            String[] contentIds = new String[cursor.getCount()];
            int index = 0;

            while (cursor.moveToNext()) {
                MediaItem content = readContent(cursor);
                String filePath = content.path;

                // 删除文件
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        if (!file.delete()) {
                            Logger.log("error", "删除文件失败: " + filePath);
                        }
                    }
                }
                Logger.log("error", "数据异常，content:" + content.localId + "," + content.getTitle() + ",parentId:" + content.parentId+",serverId:"+content.id);
                contentsToDelete.add(content);
                // index advances together with contentsToDelete, keeping array slots and list
                // entries aligned.
                contentIds[index++] = String.valueOf(content.localId);
            }

            cursor.close();
            Logger.log("error", "toDelete:"+contentsToDelete.size());
            // 删除数据库记录
            if (contentsToDelete.size() > 0) {
                StringBuilder whereClause = new StringBuilder();
                for (int i = 0; i < contentsToDelete.size(); i++) {
                    if (i > 0) whereClause.append(",");
                    whereClause.append("?");
                }

                // The delete is keyed on id alone; the ids come from the orphan query above, so it
                // removes exactly those rows.
                int deletedCount = ((SQLiteDatabase)db).delete("content",
                        "id IN (" + whereClause + ")",
                        contentIds);

                Logger.log("other", "查询到 " + contentsToDelete.size() + " 条非法记录，成功删除 " + deletedCount + " 条");
            }

            ((SQLiteDatabase)db).setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error("error", "删除非法记录时出错", e);
        } finally {
            ((SQLiteDatabase)db).endTransaction();
        }
    }

    public void openDatabase(){
        // Handles three cases: an open database only logs; a null db takes the helper's writable
        // database; a closed but set db (after close) first waits in 100 ms steps while the
        // current thread still holds the database lock, then reopens through the helper. Every
        // other method casts db, so this must run before them.
        if(db!=null&&((SQLiteDatabase)db).isOpen()){
            Logger.log("other", "is already open");
        }else{
            if(db==null){
                db=((DatabaseHelper)helper).getWritableDatabase();
            }else{
                // 等待当前线程释放数据库锁后再重新打开
                while(((SQLiteDatabase)db).isDbLockedByCurrentThread()){
                    Logger.log("other", "isDbLockedByCurrentThread");
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        // The interruption is printed and the wait goes on; catching
                        // InterruptedException clears the thread's interrupt status.
                        e.printStackTrace();
                    }
                }
                Logger.log("other", "isDbLockedByCurrentThread:"+((SQLiteDatabase)db).isDbLockedByCurrentThread());
                db=((DatabaseHelper)helper).getWritableDatabase();
            }

        }
    }

    /**
     * 查询指定文章下指定模式的AI聊天记录，按创建时间升序
     * @param articleId 文章ID
     * @param userId 用户ID
     * @param showOnly 为 false 时排除自动生成的记录
     * @return AI聊天记录列表
     */
    public  ArrayList<Folder> queryAiChats( long articleId,long userId, boolean showOnly, int type) {
        // Returns the chats of one article in one mode, oldest first. true returns every chat, and
        // false leaves out rows with isAutomatic=1. Each row is packed into a Folder: folderId
        // gets the chat id, name the role and path the message text.
        ArrayList<Folder> chatList = new ArrayList<>();

        try {
            String selection = "";
            if(showOnly){
                selection = "articleId = ? AND userId = ? AND mode = ?";
            }else{
                selection = "articleId = ? AND userId = ? AND mode = ?" + " AND isAutomatic = 0";
            }

            Cursor cursor = ((SQLiteDatabase)db).query(
                    "ai_chat",
                    null,
                    selection,
                    new String[]{String.valueOf(articleId), String.valueOf(userId),String.valueOf(AiChatMode.toDbValue(type))},
                    null,
                    null,
                    "createTime ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex("id"));
                    String role = cursor.getString(cursor.getColumnIndex("role"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    cursor.getLong(cursor.getColumnIndex("createTime"));

                    Folder item = new Folder();
                    item.folderId = id;
                    item.name = role;
                    item.path = content;

                    chatList.add(item);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询AI聊天记录失败", e);
        }

        return chatList;
    }

    /**
     * 查询指定父节点下的所有文章，遇到大纲节点时递归查询
     */
    public  ArrayList<Outline> queryArticles( long parentId,long userId) {
        // Flattens a subtree into its articles in display order: each level is read in orderNum
        // order, and a chapter is replaced in place by its own articles. Example: children
        // [article X, chapter C holding Y and Z, article W] give [X, Y, Z, W]. Chapters never
        // appear in the result.
        ArrayList<Outline> resultList = new ArrayList<Outline>();
        try {
            // 有效条件：未删除 AND 指定父节点 AND 指定用户，按orderNum升序
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "parentId = ? AND deleted = 0" + " AND userId=?",
                    new String[]{String.valueOf(parentId),String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline outline = readChapter(cursor);
                    if(outline instanceof ArticleNode){
                        resultList.add((ArticleNode) outline);
                    }else{
                        resultList.addAll(queryArticles(outline.localId,userId));
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }
        return resultList;
    }

    /**
     * 根据给定章节的 serverId 查询 chapter 表中的记录（含已删除）
     * @param chapterList 提供 serverId 的章节列表
     */
    public  ArrayList<Outline> queryChaptersByServerIds( long userId, ArrayList<Outline> chapterList) {
        // Builds the OR list the same way as queryContentsByServerIds but without a deleted
        // filter, so soft-deleted rows are returned too. The userId test comes first, and the
        // bracket keeps it applied to every serverId.
        ArrayList<Outline> dataList = new ArrayList<Outline>();
        if(chapterList.size()<=0)return dataList;
        try {
            String whereClause = "userId = ?";
            for(int i=0;i<chapterList.size();i++){
                long id = chapterList.get(i).id;
                if(i==0){
                    whereClause+=" AND (serverId = "+id;
                }else{
                    whereClause+=" OR serverId = "+id;
                }
                if(i==chapterList.size()-1){
                    whereClause+=" )";
                }
            }
            Cursor cursor = ((SQLiteDatabase)db).query("chapter", null, whereClause, new String[]{String.valueOf(userId)}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline o = readChapter(cursor);
                    dataList.add(o);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据 serverIds 查询多个chapter记录失败", e);
        }

        return dataList;
    }

    /**
     * 将 chapter 表中所有 isArticle=0 的记录，构造成以 id 为 key 的映射 Map
     */
    public  HashMap<Long, Outline> queryArticleMap( long userId) {
        // Holds only non-article chapters (isArticle=0), keyed by local id. buildChapterPath reads
        // position and bookId from these entries.
        HashMap<Long, Outline> resultMap = new HashMap<Long, Outline>();

        try {
            // 查询条件：未删除 AND 指定用户 AND isArticle=0，按orderNum排序
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "deleted = 0" + " AND userId=? AND isArticle=0",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    "orderNum ASC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Outline node = readChapter(cursor);
                    resultMap.put(node.localId, node);
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询chapter记录失败", e);
        }

        return resultMap;
    }

    /**
     * 更新已有章节记录
     * @param id chapter表自增id
     * @param values 包含要更新的字段数据
     */
    public  boolean updateChapter( long id, ContentValues values, long userId) {
        // Ids below 1 return false without touching the database, so the -1 from a failed insert
        // cannot reach the update. True means a row with this id and user was changed; other
        // users' rows are never touched.
        if (id <= 0) return false;
        try {
            int rowsAffected = ((SQLiteDatabase)db).update("chapter", values, "id=? AND userId=?", new String[]{String.valueOf(id), String.valueOf(userId)});
            return rowsAffected > 0;
        } catch (Exception e) {
            Logger.error("error", "更新chapter记录失败", e);
            return false;
        }
    }

    /**
     * 获取最新编辑的文章（最后编辑时间最近的一篇）
     * 最后编辑时间包括 chapter 的 updateTime、content 的 updateTime、ai_chat 的 createTime
     * @return 最新编辑文章的 ArticleNode，如果没有找到则返回 null
     */
    public  ArticleNode findLatestEditedArticle(long userId) {
        // Compares three candidates, each the top row of one source: the article with the newest
        // own updateTime, the article owning the newest live content, and the article owning the
        // newest chat. A later source wins only with a strictly larger time, so on a tie the
        // earlier source's article is kept. The winner is loaded with findChapterById and returned
        // only if it is still a live article.
        try {
            // 1. 找 updateTime 最大的文章
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    new String[]{"id", "updateTime"},
                    "deleted = 0" + " AND userId = ? AND isArticle = 1",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    "updateTime DESC LIMIT 1"
            );

            // -1 and 0 mean no candidate yet. An article whose own updateTime is 0 is not taken in
            // step 1, but it can still win through its content or chats.
            long latestArticleId = -1;
            long latestEditTime = 0;

            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                // 只比较非零的updateTime
                if (updateTime > 0) {
                    latestArticleId = id;
                    latestEditTime = updateTime;
                }
                cursor.close();
            }

            // 2. 找 content 表 updateTime 最大的所属文章
            cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT content.parentId, content.updateTime " +
                            "FROM content " +
                            "INNER JOIN chapter ON content.parentId = chapter.id " +
                            "WHERE content.deleted = 0" + " AND content.userId = ? " +
                            "AND chapter.isArticle = 1 AND chapter.deleted = 0 " +
                            "ORDER BY content.updateTime DESC LIMIT 1",
                    new String[]{String.valueOf(userId)}
            );

            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("parentId"));
                long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                // Example: article time 300 from step 1 and content time 450 here make this
                // article the candidate at 450; a chat at 450 in step 3 would not replace it.
                if (updateTime > latestEditTime) {
                    latestEditTime = updateTime;
                    latestArticleId = articleId;
                }
                cursor.close();
            }

            // 3. 找 ai_chat 表 createTime 最大的所属文章
            cursor = ((SQLiteDatabase)db).rawQuery(
                    "SELECT ai_chat.articleId, ai_chat.createTime " +
                            "FROM ai_chat " +
                            "INNER JOIN chapter ON ai_chat.articleId = chapter.id " +
                            "WHERE ai_chat.userId = ? " +
                            "AND chapter.isArticle = 1 AND chapter.deleted = 0 " +
                            "ORDER BY ai_chat.createTime DESC LIMIT 1",
                    new String[]{String.valueOf(userId)}
            );

            if (cursor != null && cursor.moveToFirst()) {
                long articleId = cursor.getLong(cursor.getColumnIndex("articleId"));
                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                if (createTime > latestEditTime) {
                    latestEditTime = createTime;
                    latestArticleId = articleId;
                }
                cursor.close();
            }

            // 4. 如果找到最新的文章，则返回
            if (latestArticleId > 0) {
                // A candidate is dropped here when findChapterById does not find it live or it is
                // not an article, and the method then returns null.
                Outline outline = findChapterById(latestArticleId, userId);
                if (outline instanceof ArticleNode) {
                    return (ArticleNode) outline;
                }
            }
        } catch (Exception e) {
            Logger.error("error", "查询最新编辑文章失败", e);
        }
        return null;
    }

    /**
     * 更新已有 content 记录
     * @param id content表自增id
     * @param values 包含要更新的字段数据
     * @return 更新是否成功
     */
    public  boolean updateContent(long id, ContentValues values, long userId) {
        // Same contract as updateChapter: ids below 1 give false at once, and true means a row of
        // this user was changed.
        if (id <= 0) return false;
        try {
            int rowsAffected = ((SQLiteDatabase)db).update("content", values, "id=? AND userId=?", new String[]{String.valueOf(id), String.valueOf(userId)});
            return rowsAffected > 0;
        } catch (Exception e) {
            Logger.error("error", "更新content记录失败", e);
            return false;
        }
    }

    /**
     * 查找文章的最后编辑时间（内容更新时间或AI聊天时间，取最新值）
     */
    public long findLastEditTime( long articleId, long userId, long chapterUpdateTime) {
        // Starts from the article's own updateTime and raises it to the newest live content
        // updateTime, then to the newest chat createTime. Each is fetched as one row by sorting
        // descending with limit 1. Example: 100, 250 and 180 give 250. An error after the first
        // query keeps the value reached so far.
        long lastEditTime = chapterUpdateTime;

        try {
            // 1. 查询content表中的最后更新时间
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"updateTime"},
                    "parentId = ? AND userId = ? AND deleted = 0",
                    new String[]{String.valueOf(articleId), String.valueOf(userId)},
                    null,
                    null,
                    "updateTime DESC",
                    "1"
            );

            if (cursor != null && cursor.moveToFirst()) {
                long contentUpdateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                if (contentUpdateTime > lastEditTime) {
                    lastEditTime = contentUpdateTime;
                }
                cursor.close();
            }

            // 2. 查询ai_chat表中的最后聊天时间
            cursor = ((SQLiteDatabase)db).query(
                    "ai_chat",
                    new String[]{"createTime"},
                    "articleId = ? AND userId = ?",
                    new String[]{String.valueOf(articleId), String.valueOf(userId)},
                    null,
                    null,
                    "createTime DESC",
                    "1"
            );

            if (cursor != null && cursor.moveToFirst()) {
                long aiChatTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                if (aiChatTime > lastEditTime) {
                    lastEditTime = aiChatTime;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "获取文章最后编辑时间失败", e);
        }

        return lastEditTime;
    }

    /**
     * 计算所有文章的统计信息
     * 查询文章状态、最后编辑时间，并统计 content 中的字数
     * @param userId 用户ID
     * @return 文章信息列表，包含状态、更新时间和字数
     */
    public  ArrayList<SyncTask> queryArticleStats(long userId) {
        // Gathers per-article figures for every live article, newest own updateTime first. Each
        // row costs up to five more queries (content and chat checks, countWords, and two in
        // findLastEditTime), so the work grows linearly with the article count. parentId and
        // orderNum are set on each SyncTask for buildChapterPath.
        ArrayList<SyncTask> dataList = new ArrayList<>();

        try {
            // 查询所有未删的文章（isArticle = 1）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    new String[]{"id", "name", "isCompleted", "updateTime", "parentId", "orderNum"},
                    "deleted = 0" + " AND userId = ? AND isArticle = 1",
                    new String[]{String.valueOf(userId)},
                    null,
                    null,
                    "updateTime DESC"
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    long parentId = cursor.getLong(cursor.getColumnIndex("parentId"));
                    long orderNum = cursor.getLong(cursor.getColumnIndex("orderNum"));

                    // 计算文章状态
                    int state = 0;
                    if (isCompleted == 1) {
                        state = 2;
                    } else {
                        // 检查是否有内容或聊天记录
                        boolean hasMedia = hasArticleContent(articleId, userId);
                        boolean hasAiChat = hasAiChat(articleId, userId);
                        if (hasMedia || hasAiChat) {
                            state = 1;
                        }
                    }

                    // 统计字数（文章正文）
                    int wordCount = countWords(articleId, userId);

                    // 获取最后编辑时间
                    long lastEditor = findLastEditTime(articleId, userId, updateTime);

                    SyncTask data = new SyncTask(name, articleId, lastEditor, state, wordCount);
                    data.parentId = parentId;
                    data.orderNum = orderNum;
                    dataList.add(data);
                } while (cursor.moveToNext());

                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询文章统计信息失败", e);
        }

        return dataList;
    }

    /**
     * 统计文章的字数
     */
    public int countWords( long articleId, long userId) {
        // Sums String.length of the txt of every live content row, so the figure counts UTF-16
        // units, not words: 'hello' counts 5 and each Chinese character 1. Media rows add their
        // txt as well, because type is not filtered.
        int wordCount = 0;
        try {
            // 统计content表中所有内容的字数
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "content",
                    new String[]{"txt"},
                    "parentId = ? AND userId = ? AND deleted = 0",
                    new String[]{String.valueOf(articleId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String text = cursor.getString(cursor.getColumnIndex("txt"));
                    if (!TextUtils.isEmpty(text)) {
                        wordCount += text.length();
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "统计文章字数失败", e);
        }

        return wordCount;
    }

    /**
     * 根据 parentId 递归查询所有文章
     * @param parentId 父章节ID
     * @return 所有文章节点列表
     */
    public  ArrayList<SyncTask> queryArticlesUnder(long parentId, long userId) {
        // Collects articles directly under parentId first, in orderNum order, then recurses into
        // each child chapter in scan order, so direct articles come before those in subchapters.
        // Each article gets the same state, character count and last-edit time as in
        // queryArticleStats, but parentId and orderNum are not set here.
        ArrayList<SyncTask> dataList = new ArrayList<>();
        try {
            // 查询条件：parentId = ? AND deleted = 0 AND isArticle = 1（只查询文章）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "deleted = 0" + " AND userId = ? AND parentId = ? AND isArticle = 1",
                    new String[]{String.valueOf(userId), String.valueOf(parentId)},
                    null,
                    null,
                    "orderNum ASC"
            );
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    long updateTime = cursor.getLong(cursor.getColumnIndex("updateTime"));
                    int state = 0;
                    if (isCompleted == 1) {
                        state = 2;
                    } else {
                        // 检查是否有内容或聊天记录
                        boolean hasMedia = hasArticleContent(articleId, userId);
                        boolean hasAiChat = hasAiChat(articleId, userId);
                        if (hasMedia || hasAiChat) {
                            state = 1;
                        }
                    }
                    int wordCount = countWords(articleId, userId);
                    long lastEditor = findLastEditTime(articleId, userId, updateTime);
                    dataList.add(new SyncTask(name, articleId, lastEditor, state, wordCount));
                } while (cursor.moveToNext());
                cursor.close();
            }

            // 递归查询子节点中的文章
            Cursor childCursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    new String[]{"id"},
                    "deleted = 0" + " AND userId = ? AND parentId = ? AND isArticle = 0",
                    new String[]{String.valueOf(userId), String.valueOf(parentId)},
                    null,
                    null,
                    null
            );
            if (childCursor != null && childCursor.moveToFirst()) {
                do {
                    long childId = childCursor.getLong(childCursor.getColumnIndex("id"));
                    ArrayList<SyncTask> childData = queryArticlesUnder(childId, userId);
                    dataList.addAll(childData);
                } while (childCursor.moveToNext());
                childCursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "查询章节下的文章失败", e);
        }
        return dataList;
    }

    /**
     * 根据状态查询文章
     * @param state 0=未开始, 1=进行中, 2=已完成
     * @param userId 用户ID
     */
    public  ArrayList<SyncTask> queryArticlesByStatus(int state, long userId) {
        // Computes each live article's state and keeps those whose state equals the requested one,
        // newest activity first. The content and chat joins here are not pre-aggregated, so GROUP
        // BY collapses the cross product of an article's content and chat rows. The aggregate MAX
        // calls supply the newest times, and the outer scalar MAX picks the largest. Fields are
        // set directly: taskId gets the id, path the name, status the state, retryCount the
        // character count and size the last-edit time.
        ArrayList<SyncTask> dataList = new ArrayList<>();
        try {
            // 单一 SQL 查询，获取完成状态和所有编辑时间的最大值
            String sql = "SELECT " +
                    "c.id, " +
                    "c.name, " +
                    "c.isCompleted, " +
                    "MAX(COALESCE(c.updateTime, 0), COALESCE(MAX(ct.updateTime), 0), COALESCE(MAX(ac.createTime), 0)) as lastEditTime " +
                    "FROM chapter c " +
                    "LEFT JOIN content ct ON c.id=ct.parentId AND ct.deleted=0 " +
                    "LEFT JOIN ai_chat ac ON c.id=ac.articleId " +
                    "WHERE c.isArticle=1 AND c.deleted=0" + " AND c.userId=? " +
                    "GROUP BY c.id " +
                    "ORDER BY lastEditTime DESC";

            Cursor cursor = ((SQLiteDatabase)db).rawQuery(sql, new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long articleId = cursor.getLong(cursor.getColumnIndex("id"));
                    String articleName = cursor.getString(cursor.getColumnIndex("name"));
                    int isCompleted = cursor.getInt(cursor.getColumnIndex("isCompleted"));
                    long lastEditTime = cursor.getLong(cursor.getColumnIndex("lastEditTime"));

                    // 计算文章状态
                    // 2 = 已完成, 1 = 进行中, 0 = 未开始
                    int articleState = 0;
                    if (isCompleted == 1) {
                        // 已完成标记
                        articleState = 2;
                    } else {
                        // 检查是否有内容或聊天记录
                        boolean hasMedia = hasArticleContent(articleId, userId);
                        boolean hasAiChat = hasAiChat(articleId, userId);
                        if (hasMedia || hasAiChat) {
                            articleState = 1;
                        }
                    }

                    // 筛选指定状态的文章
                    if (articleState == state) {
                        int wordCount = countWords(articleId, userId);
                        SyncTask data = new SyncTask();
                        data.taskId = articleId;
                        data.path = articleName;
                        data.status = articleState;
                        data.retryCount = wordCount;
                        data.size = lastEditTime;
                        dataList.add(data);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

            // 应用分页
            int start = Math.min(0, dataList.size());
            int end = Math.min(Integer.MAX_VALUE, dataList.size());
            if (start < end) {
                dataList = new ArrayList<>(dataList.subList(start, end));
            } else {
                dataList = new ArrayList<>();
            }
        } catch (Exception e) {
            Logger.error("error", "根据状态查询文章失败", e);
        }
        return dataList;
    }

    /**
     * 根据 id 查询单个 chapter 节点
     * @param relatedId 章节ID
     * @return 对应的 chapter 节点，未找到返回 null
     */
    public  Outline findChapterById(long relatedId, long userId) {
        // Returns a live chapter or article by local id within the user; article rows come back as
        // an ArticleNode with content loaded. buildChapterPath and findLatestEditedArticle call
        // this lookup.
        Outline outline = null;
        try {
            // 查询条件：id = ? AND deleted = 0（未删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "id = ? AND deleted = 0"+" AND userId = ?",
                    new String[]{String.valueOf(relatedId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                outline = readChapter(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据relatedId查询单个chapter记录失败", e);
        }
        return outline;
    }
    /**
     * 根据 relatedId 查询单个 chapter 节点
     * @param relatedId 关联ID
     * @return 对应的 chapter 节点，未找到返回 null
     */
    public  Outline findChapterByRelatedId(long relatedId, long userId) {
        // Matches on the relatedId column, which readChapter stores as referenceId. With several
        // live matches, the first row in scan order is returned.
        Outline outline = null;
        try {
            // 查询条件：relatedId = ? AND deleted = 0（未删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "relatedId = ? AND deleted = 0"+" AND userId = ?",
                    new String[]{String.valueOf(relatedId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                outline = readChapter(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据relatedId查询单个chapter记录失败", e);
        }
        return outline;
    }
    /**
     * 根据 serverId 查询单个 chapter 节点
     * @param serverId 服务端ID
     * @return 对应的 chapter 节点，未找到返回 null
     */
    public  Outline findChapterByServerId(long serverId, long userId) {
        // Matches live rows on serverId within the user, so a soft-deleted node needs
        // findDeletedChapterByServerId instead.
        Outline outline = null;
        try {
            // 查询条件：serverId = ? AND deleted = 0（未删除）
            Cursor cursor = ((SQLiteDatabase)db).query(
                    "chapter",
                    null,
                    "serverId = ? AND deleted = 0"+" AND userId = ?",
                    new String[]{String.valueOf(serverId), String.valueOf(userId)},
                    null,
                    null,
                    null
            );
            if (cursor != null && cursor.moveToFirst()) {
                outline = readChapter(cursor);
                cursor.close();
            }
        } catch (Exception e) {
            Logger.error("error", "根据 serverId 查询单个chapter记录失败", e);
        }
        return outline;
    }

    public WritingDao(Context context) {
        // Only the helper is created here. db stays null until openDatabase runs, and until then
        // any query call on it throws a NullPointerException, which most methods catch and log.
        swapped = false;
        this.matrix = context;
        helper = new DatabaseHelper(context);
    }
}
