/*
 * Runs one background sync job against the remote API, picking the branch from an integer type
 * code fixed at construction. Every branch reads its ids from the intent extras and opens a
 * WritingDao on the service to query local rows. It closes the DAO before calling the shared API
 * client, then usually reports completion with an app broadcast. Errors are caught and logged per
 * item where possible, so one failed chapter or content does not stop the rest.
 */
package app.sync;

import android.content.Intent;
import android.text.TextUtils;

import app.common.Logger;
import app.common.MemoirApiClient;
import app.common.SystemUtils;
import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.Outline;
import app.writing.WritingDao;

import com.obvetro.memoir.service.SyncService;

import java.io.File;
import java.util.ArrayList;

/**
 * A single-use task holding everything one job needs: construct it with the service, the
 * triggering intent and a type code, then call run once.
 */
public final class SyncRunnable implements Runnable {
    /**
     * Selects the switch branch in run: 0 through 5 have their own branches, and any other value,
     * negative ones included, falls to the default content branch.
     */
    public final int type;
    /**
     * Source of the userId, parentId, chapterId and contentId extras; a missing extra reads as -1,
     * which each branch treats as "do nothing".
     */
    public final Intent intent;
    /**
     * Used as the context for each WritingDao and passed to the static SyncService folder and
     * article sync helpers.
     */
    public final SyncService service;

    public SyncRunnable(final SyncService service, final Intent intent, final int type) {
        this.type = type;
        this.service = service;
        this.intent = intent;
    }

    /**
     * Runs exactly one branch and returns; nothing is thrown to the caller because every branch
     * ends in a catch-all that logs.
     */
    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                // Push chapters and contents that have not been uploaded yet
                long userId = this.intent.getLongExtra("userId", -1L);
                // A missing userId extra comes back as -1 and fails this check, so the job
                // silently does nothing.
                if (userId >= 0L) {
                    try {
                        // Collects the local ids of chapters whose outline was created remotely,
                        // for the completion broadcast at the end.
                        ArrayList<Long> chapterIds = new ArrayList<>();
                        WritingDao dao = new WritingDao(this.service);
                        dao.openDatabase();
                        ArrayList<Outline> chapters = new ArrayList<>();
                        try {
                            // A failed query is logged and leaves the list empty, so the job still
                            // closes the DAO and goes on to push loose contents.
                            chapters.addAll(dao.queryLocalChaptersRecursive(0L, userId));
                        } catch (Exception e) {
                            Logger.error("error", "查询本地chapter记录失败", e);
                        }
                        // The DAO is closed before any network call, so no database handle stays
                        // open across the slow uploads below.
                        dao.close();
                        Logger.d("sync", Thread.currentThread().getName() + ",nonUploadChapters:" + chapters + ",userId:" + userId);

                        for (Outline chapter : chapters) {
                            try {
                                MemoirApiClient.getInstance().createOutline(userId, chapter);
                                // The id is recorded once the outline call succeeds, before its
                                // children are sent, so a chapter counts as pushed even if some of
                                // its contents fail.
                                chapterIds.add(Long.valueOf(chapter.localId));
                                // Only ArticleNode chapters carry content children; their children
                                // list is cast unchecked to MediaItem, so anything else stored
                                // there would fail inside the chapter's try.
                                if (chapter instanceof ArticleNode) {
                                    for (MediaItem content : (ArrayList<MediaItem>) ((ArticleNode) chapter).children) {
                                        try {
                                            MemoirApiClient.getInstance().createArticleContent(userId, content);
                                        } catch (Exception e) {
                                            Logger.error("error", "同步内容失败: " + content.localId, e);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error("error", "同步章节失败: " + chapter.localId, e);
                            }
                        }

                        // A second DAO is opened for the contents query because the first was
                        // already closed; this runs after the chapter pushes, so it sees the
                        // database as it stands then.
                        WritingDao contentDao = new WritingDao(this.service);
                        contentDao.openDatabase();
                        ArrayList<MediaItem> contents = contentDao.queryLocalContents(userId);
                        contentDao.close();
                        Logger.d("sync", Thread.currentThread().getName() + ",nonUploadContents:" + contents);

                        for (MediaItem content : contents) {
                            try {
                                MemoirApiClient.getInstance().createArticleContent(userId, content);
                            } catch (Exception e) {
                                Logger.error("error", "同步内容失败: " + content.localId, e);
                            }
                        }

                        // No broadcast is sent when no chapter was created, including when every
                        // createOutline call failed.
                        if (!chapterIds.isEmpty()) {
                            Intent broadcast = new Intent(SyncService.actionQueryNonUploadOver);
                            broadcast.putExtra("userId", userId);
                            // The boxed ids are copied into a primitive long[] because the intent
                            // extra takes a long array, not a list.
                            long[] ids = new long[chapterIds.size()];
                            for (int i = 0; i < chapterIds.size(); i++) {
                                ids[i] = chapterIds.get(i);
                            }
                            broadcast.putExtra("chapterIds", ids);
                            SystemUtils.sendAppBroadcast(broadcast);
                        }
                    } catch (Exception e) {
                        Logger.error("error", "TYPE_QUERY_NO_UPLOAD 同步失败", e);
                    }
                }
                return;
            }
            case 1: {
                // Upload local files of contents
                long userId = this.intent.getLongExtra("userId", -1L);
                // The same -1 default guard as the other branches; the chapterIds list is scoped
                // inside so it starts empty for each run.
                if (userId >= 0L) {
                    ArrayList<Long> chapterIds = new ArrayList<>();

                    try {
                        WritingDao dao = new WritingDao(this.service);
                        dao.openDatabase();
                        // Contents whose files have not been given a remote URL yet; an item with
                        // an empty path is skipped, since there is nothing to upload.
                        ArrayList<MediaItem> contents = dao.queryContentsWithoutUrl(userId);
                        dao.close();

                        for (MediaItem content : contents) {
                            try {
                                if (!TextUtils.isEmpty(content.path)) {
                                    MemoirApiClient.getInstance().updateArticleContent(userId, content);
                                    long parentId = content.parentId;
                                    // Parent ids are deduplicated and ids of 0 or below are
                                    // dropped, e.g. uploads under parents 7, 7, 0 and 9 yield the
                                    // broadcast array [7, 9].
                                    if (parentId > 0L && !chapterIds.contains(parentId)) {
                                        chapterIds.add(Long.valueOf(content.parentId));
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error("error", "上传文件失败: " + content.localId, e);
                            }
                        }

                        // The broadcast lists only parents whose contents updated without
                        // throwing.
                        if (!chapterIds.isEmpty()) {
                            Intent broadcast = new Intent(SyncService.actionOperationOver);
                            broadcast.putExtra("userId", userId);
                            long[] ids = new long[chapterIds.size()];
                            for (int i = 0; i < chapterIds.size(); i++) {
                                ids[i] = chapterIds.get(i);
                            }
                            broadcast.putExtra("chapterIds", ids);
                            SystemUtils.sendAppBroadcast(broadcast);
                        }
                    } catch (Exception e) {
                        Logger.error("error", "TYPE_OPERATION 同步失败", e);
                    }
                }
                return;
            }
            case 2: {
                // Sync a folder
                long parentId = this.intent.getLongExtra("parentId", -1L);
                // Only the exact default -1 is rejected here, so any other negative parentId still
                // reaches syncFolder.
                if (parentId != -1L) {
                    long userId = this.intent.getLongExtra("userId", -1L);
                    if (userId >= 0L) {
                        try {
                            // The folder work itself is delegated to SyncService; its boolean
                            // result is forwarded so receivers can tell whether anything changed.
                            boolean hasChange = SyncService.syncFolder(this.service, parentId, userId);
                            Logger.d("sync", Thread.currentThread().getName() + ",hasChange:" + hasChange);
                            Intent broadcast = new Intent(SyncService.actionSyncOver);
                            broadcast.putExtra("parentId", parentId);
                            broadcast.putExtra("userId", userId);
                            broadcast.putExtra("hasChange", hasChange);
                            broadcast.putExtra("failReason", "");
                            SystemUtils.sendAppBroadcast(broadcast);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.error("sync", "", e);
                            // The failure broadcast carries no hasChange extra, so a receiver
                            // reading it gets its own default, and failReason holds the message
                            // built from the exception.
                            Intent broadcast = new Intent(SyncService.actionSyncOver);
                            broadcast.putExtra("parentId", parentId);
                            broadcast.putExtra("userId", userId);
                            MemoirApiClient.getInstance();
                            broadcast.putExtra("failReason", MemoirApiClient.buildErrorMessage("", e));
                            SystemUtils.sendAppBroadcast(broadcast);
                        }
                    }
                }
                return;
            }
            case 3: {
                // Sync an article
                long parentId = this.intent.getLongExtra("parentId", -1L);
                if (parentId != -1L) {
                    long userId = this.intent.getLongExtra("userId", -1L);
                    if (userId >= 0L) {
                        try {
                            // Article sync mirrors the folder branch, but each outcome also sends
                            // a modify-finished broadcast.
                            boolean hasChange = SyncService.syncArticle(this.service, parentId, userId);
                            Logger.d("sync", Thread.currentThread().getName() + ",hasChange:" + hasChange);
                            Intent broadcast = new Intent(SyncService.actionSyncArticleOver);
                            broadcast.putExtra("parentId", parentId);
                            broadcast.putExtra("userId", userId);
                            broadcast.putExtra("hasChange", hasChange);
                            broadcast.putExtra("failReason", "");
                            SystemUtils.sendAppBroadcast(broadcast);
                            // The article's parentId travels under the "chapterId" key here,
                            // matching the key the rename branch uses for the same action.
                            Intent modifyBroadcast = new Intent(SyncService.actionModifyOver);
                            modifyBroadcast.putExtra("chapterId", parentId);
                            modifyBroadcast.putExtra("userId", userId);
                            SystemUtils.sendAppBroadcast(modifyBroadcast);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Unlike the folder branch, the failure is not passed to Logger, only
                            // printed, before the same pair of broadcasts is sent with a
                            // failReason instead of hasChange.
                            Intent broadcast = new Intent(SyncService.actionSyncArticleOver);
                            broadcast.putExtra("parentId", parentId);
                            broadcast.putExtra("userId", userId);
                            MemoirApiClient.getInstance();
                            broadcast.putExtra("failReason", MemoirApiClient.buildErrorMessage("", e));
                            SystemUtils.sendAppBroadcast(broadcast);
                            Intent modifyBroadcast = new Intent(SyncService.actionModifyOver);
                            modifyBroadcast.putExtra("chapterId", parentId);
                            modifyBroadcast.putExtra("userId", userId);
                            SystemUtils.sendAppBroadcast(modifyBroadcast);
                        }
                    }
                }
                return;
            }
            case 4: {
                // Push deletions of chapters and contents, removing local files
                long userId = this.intent.getLongExtra("userId", -1L);
                if (userId >= 0L) {
                    try {
                        WritingDao dao = new WritingDao(this.service);
                        dao.openDatabase();
                        ArrayList<Outline> chapters = dao.queryDeletedChapters(userId);
                        dao.close();
                        Logger.d("sync", Thread.currentThread().getName() + ",deletedChapters:" + chapters + ",userId:" + userId);

                        for (Outline chapter : chapters) {
                            try {
                                // Rows whose id is -1 are not sent to the server; the branch only
                                // calls deleteOutline for the others.
                                if (chapter.id != -1L) {
                                    MemoirApiClient.getInstance().deleteOutline(userId, chapter);
                                }
                            } catch (Exception e) {
                                Logger.error("error", "删除章节失败: " + chapter.localId, e);
                            }
                        }

                        WritingDao contentDao = new WritingDao(this.service);
                        contentDao.openDatabase();
                        ArrayList<MediaItem> contents = contentDao.queryDeletedContents(userId);
                        contentDao.close();
                        Logger.d("sync", Thread.currentThread().getName() + ",deletedContents:" + contents + ",userId:" + userId);

                        for (MediaItem content : contents) {
                            try {
                                if (content.id != -1L) {
                                    MemoirApiClient.getInstance().deleteArticleContent(userId, content);
                                }

                                // The local file is removed after the server call, in the same
                                // try, so a failing deleteArticleContent also leaves the file in
                                // place; a row with id -1 still has its file removed.
                                if (!TextUtils.isEmpty(content.path)) {
                                    File file = new File(content.path);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error("error", "删除内容失败: " + content.localId, e);
                            }
                        }
                    } catch (Exception e) {
                        Logger.error("error", "TYPE_DELETE 同步失败", e);
                    }
                }
                return;
            }
            case 5: {
                // Push renamed chapters; a negative chapterId means all pending ones
                long chapterId = this.intent.getLongExtra("chapterId", -1L);
                long userId = this.intent.getLongExtra("userId", -1L);
                // chapterId is read before the userId check, but it only decides which chapters
                // are pushed, never whether the job runs.
                if (userId >= 0L) {
                    try {
                        WritingDao dao = new WritingDao(this.service);
                        dao.openDatabase();
                        ArrayList<Outline> chapters;
                        // A non-negative chapterId pushes just that chapter, and only if it exists
                        // and its id is not -1; otherwise every pending chapter from
                        // queryUnpushedChapters is pushed.
                        if (chapterId >= 0L) {
                            Outline found = dao.findChapterById(chapterId, userId);
                            chapters = new ArrayList<>();
                            if (found != null && found.id != -1L) {
                                chapters.add(found);
                            }
                        } else {
                            chapters = dao.queryUnpushedChapters(userId);
                        }
                        dao.close();

                        // There is no per-chapter try here, so the first updateOutline failure
                        // jumps to the outer catch and leaves the later chapters unpushed with no
                        // broadcast for them.
                        for (Outline chapter : chapters) {
                            MemoirApiClient.getInstance().updateOutline(userId, chapter);
                            Logger.d("sync", Thread.currentThread().getName() + ",章节重命名同步成功: " + chapter.title);
                            Intent broadcast = new Intent(SyncService.actionModifyOver);
                            // The broadcast carries the chapterId from the intent, which is -1 for
                            // every chapter in a bulk run.
                            broadcast.putExtra("chapterId", chapterId);
                            broadcast.putExtra("userId", userId);
                            SystemUtils.sendAppBroadcast(broadcast);
                        }
                    } catch (Exception e) {
                        Logger.error("error", "TYPE_RENAME 同步失败", e);
                    }
                }
                return;
            }
            default: {
                // Push a single modified or deleted content
                long contentId = this.intent.getLongExtra("contentId", -1L);
                long userId = this.intent.getLongExtra("userId", -1L);
                // Both ids must be present; a missing contentId or userId ends the job with no
                // broadcast.
                if (contentId >= 0L && userId >= 0L) {
                    // The completion action is fixed up front so the success and failure paths
                    // both report with the same action.
                    String action = SyncService.actionModifyContentOver;

                    try {
                        WritingDao dao = new WritingDao(this.service);
                        dao.openDatabase();
                        MediaItem content = dao.findContentById(contentId, userId);
                        dao.close();
                        if (content != null) {
                            // An id of -1 marks a content the server has not created yet, so it is
                            // created; any other id is sent as an update.
                            if (content.id == -1L) {
                                MemoirApiClient.getInstance().createArticleContent(userId, content);
                            } else {
                                MemoirApiClient.getInstance().updateArticleContent(userId, content);
                            }

                            Logger.d("sync", Thread.currentThread().getName() + ",Content同步成功: " + contentId);
                        } else {
                            // A content missing from the live rows is looked up among deleted
                            // ones; if it is in neither, no API call is made but the broadcast
                            // still goes out.
                            WritingDao deletedDao = new WritingDao(this.service);
                            deletedDao.openDatabase();
                            MediaItem deleted = deletedDao.findDeletedContentById(contentId, userId);
                            deletedDao.close();
                            if (deleted != null) {
                                MemoirApiClient.getInstance().deleteArticleContent(userId, deleted);
                                Logger.d("sync", Thread.currentThread().getName() + ",Content删除成功: " + deleted.getTitle());
                            }
                        }

                        // Sent on every path that reaches here, including the case where no row
                        // was found at all, so listeners always get one completion per request.
                        Intent broadcast = new Intent(action);
                        broadcast.putExtra("contentId", contentId);
                        broadcast.putExtra("userId", userId);
                        SystemUtils.sendAppBroadcast(broadcast);
                    } catch (Exception e) {
                        Logger.error("sync", "TYPE_MODIFY_CONTENT 同步失败", e);
                        // The failure broadcast is identical to the success one, so receivers
                        // cannot tell from it whether the push worked.
                        Intent broadcast = new Intent(action);
                        broadcast.putExtra("contentId", contentId);
                        broadcast.putExtra("userId", userId);
                        SystemUtils.sendAppBroadcast(broadcast);
                    }
                }
                return;
            }
        }
    }
}
