/*
 * Runs as an Android started service that reads each incoming intent's "type" extra and queues a
 * matching SyncRunnable on one background thread, so jobs run one at a time. The static syncFolder
 * and syncArticle reconcile a folder's child outlines, or an article's media items, between the
 * local database (through short-lived WritingDao sessions) and MemoirApiClient. Each sync uploads
 * new local rows, imports unknown server rows, settles moves, conflicts and server-side deletions,
 * renumbers positions from 1, and then sends local deletions. syncFolder relies on the instance
 * helpers below for inserts, conflict renames and moves, and a failed step throws and stops the
 * run.
 */
package com.obvetro.memoir.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

import app.common.MessageException;
import app.common.CommonUtils;
import app.common.Logger;
import app.common.MemoirApiClient;

import app.model.ArticleNode;
import app.model.MediaItem;
import app.model.Outline;

import app.sync.ModeComparator;
import app.sync.SyncRunnable;

import app.writing.WritingDao;

import com.obvetro.memoir.ui.App;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncService extends Service {
    /**
     * Each action name is prefixed with this class's fully qualified name, so it cannot clash with
     * same-named actions defined by other classes.
     */
    public static final String actionSyncOver = SyncService.class.getName() + ".ACTION_SYNC_OVER";
    public static final String actionSyncArticleOver = SyncService.class.getName() + ".ACTION_SYNC_ARTICLE_OVER";
    public static final String actionOperationOver = SyncService.class.getName() + ".ACTION_OPERATION_OVER";
    public static final String actionModifyOver = SyncService.class.getName() + ".ACTION_MODIFY_OVER";
    public static final String actionQueryNonUploadOver = SyncService.class.getName() + ".ACTION_QUERYNONUPLOAD_OVER";
    public static final String actionModifyContentOver = SyncService.class.getName() + ".ACTION_MODIFY_CONTENT_OVER";

    /**
     * The executor is null until onCreate runs. Because it has a single worker thread, queued
     * SyncRunnables run strictly one after another in submission order, so two sync jobs of this
     * service never touch the database at the same time.
     */
    public ExecutorService executor;

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.debug("debug", "onCreate==============");
        // A single-thread executor, rather than a pool, keeps sync jobs serial; onStartCommand
        // depends on this field being set before it is called, which the service lifecycle gives
        // by calling onCreate first.
        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // shutdown() stops new submissions but lets the running job and any queued jobs finish; it
        // does not block or wait for them here.
        if (executor != null) {
            executor.shutdown();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("debug", "onStartCommand==============");
        // A null intent queues nothing; the method still returns START_NOT_STICKY.
        if (intent != null) {

            // The "type" extra is mapped to a different mode number for SyncRunnable: 1→0, 2→2,
            // 3→1, 4→4, 6→3, 7→5, 8→6. A missing extra (default -1), type 5 or any other value
            // falls to default and queues nothing. The whole intent is handed to the runnable so
            // it can read its own extras.
            int operationType = intent.getIntExtra("type", -1);
            switch (operationType) {
                case 1:
                    executor.execute(new SyncRunnable(this, intent, 0));
                    break;
                case 2:
                    executor.execute(new SyncRunnable(this, intent, 2));
                    break;
                case 3:
                    executor.execute(new SyncRunnable(this, intent, 1));
                    break;
                case 4:
                    executor.execute(new SyncRunnable(this, intent, 4));
                    break;
                case 6:
                    executor.execute(new SyncRunnable(this, intent, 3));
                    break;
                case 7:
                    executor.execute(new SyncRunnable(this, intent, 5));
                    break;
                case 8:
                    executor.execute(new SyncRunnable(this, intent, 6));
                    break;

                default:
                    break;
            }
        }
        // With START_NOT_STICKY, if the process is killed the system does not recreate the service
        // to redeliver intents, so jobs still waiting in the executor queue are dropped.
        return Service.START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through startService intents and
        // onStartCommand.
        return null;
    }

    /**
     * Syncs the direct children of one local folder in fixed phases: fetch server children and
     * local live and deleted children, upload local rows without a server id, bulk-import if the
     * folder is empty locally, otherwise match both lists to import, move, purge, update or fork
     * conflict copies, then renumber positions and send local deletions. The returned flag is set
     * by each phase that writes local or server data. Any thrown exception ends the run; writes
     * already made by earlier phases are not undone here.
     */
    public static boolean syncFolder(SyncService service, long folderId, long userId) throws MessageException {
        // 从服务器获取数据
        ArrayList<Outline> serverDatas = MemoirApiClient.getInstance().getOutlinesByParent(userId, folderId);

        // 从本地数据库获取数据
        WritingDao dao = new WritingDao(service);
        // Each WritingDao is opened for one short batch of queries or writes and closed right
        // after, a pattern repeated throughout this method instead of holding one connection
        // across network calls.
        dao.openDatabase();
        ArrayList<Outline> localDatas = dao.queryChildChapters(folderId, userId);
        // localDelDatas serves two roles below: its server ids stop those entries from being
        // re-imported, and each of its rows is sent to deleteOutline in the last step.
        ArrayList<Outline> localDelDatas = dao.queryDeletedChildChapters(folderId, userId);
        dao.close();
        Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR"
                + ", serverDatas:" + serverDatas.size() + ",localDatas:" + localDatas.size() + ",localDelDatas:" + localDelDatas.size());

        // 需要上传的数据：本地新建、尚无serverId的数据
        boolean hasResult = false;
        ArrayList<Outline> uploadToserver = new ArrayList<>();
        //筛选需要上传的数据
        for (Outline outline : localDatas) {
            // An id of -1 marks a local row that has never been given a server id; only those rows
            // are uploaded here.
            if (outline.id == -1) {
                uploadToserver.add(outline);
            }
        }

        for (Outline outline : uploadToserver) {
            try {
                MemoirApiClient.getInstance().createOutline(userId, outline);
                // The uploaded object is the same instance held in localDatas, so later id
                // comparisons between the two lists always match it to itself and it is never
                // mistaken for a server-side deletion.
                serverDatas.add(outline);
                hasResult = true;
            } catch (Exception e) {
                Logger.error("sync", "同步章节到服务器失败: " + outline.localId, e);
                // Rethrowing aborts the whole folder sync; rows uploaded earlier in this loop
                // remain on the server.
                throw e;
            }
        }
        Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR: 4. uploadToserver: " + uploadToserver.size());

        boolean bulkCreated = false;
        // The bulk path needs server children while the folder has no local rows at all, live or
        // deleted. Even then, queryChaptersByServerIds checks whether any of those server ids
        // already exist elsewhere locally. Example: server returns 3 children, none known locally
        // → all 3 are inserted in one call and the per-item reconcile block is skipped. If even
        // one is found (a row moved from another folder), the per-item path runs so
        // resolveOutlineMove can handle it.
        if (!serverDatas.isEmpty() && localDatas.isEmpty() && localDelDatas.isEmpty()) {
            WritingDao dao2 = new WritingDao(service);
            dao2.openDatabase();
            ArrayList<Outline> outlines = dao2.queryChaptersByServerIds(userId, serverDatas);
            dao2.close();
            if (outlines.size() <= 0) {
                // 本地没有任何服务器数据，批量创建本地数据
                WritingDao dao3 = new WritingDao(service);
                dao3.openDatabase();
                dao3.insertChapters(userId, folderId, serverDatas);
                dao3.close();
                Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR: 5. bulkCreateFromServer: " + serverDatas.size());
                hasResult = true;
                bulkCreated = true;
            }
        }
        if (!bulkCreated) {
            // 需要在本地创建的服务器数据
            ArrayList<Outline> createList = new ArrayList<>();
            // 已移出当前文件夹的服务器数据
            ArrayList<Outline> movedOutList = new ArrayList<>();
            // For each server child, the code first looks for a live local row with the same id,
            // then for a locally deleted one; only server children matching neither need a create
            // or move.
            for (Outline serverOutline : serverDatas) {
                boolean needCreateOrDeleteLocal = true;
                //本地列表是否存在该数据
                for (Outline localOutline : localDatas) {
                    if (localOutline.id == serverOutline.id) {
                        needCreateOrDeleteLocal = false;
                        break;
                    }
                }

                //待删除列表是否存在该数据
                if (needCreateOrDeleteLocal) {
                    // A match in the deleted list means the user removed it on this device; it is
                    // neither re-imported nor moved, and the final loop deletes it on the server.
                    for (int i = 0; i < localDelDatas.size(); i++) {
                        Outline localOutline = localDelDatas.get(i);
                        if (localOutline.id == serverOutline.id) {
                            needCreateOrDeleteLocal = false;
                            break;
                        }
                    }
                }
                if (needCreateOrDeleteLocal) {
                    // The serverId may already exist in another local row. No new row is created
                    // for it; the move check below handles that row.
                    Outline local;
                    WritingDao dao3 = new WritingDao(service);
                    dao3.openDatabase();
                    // A row found by server id here is not among this folder's live or deleted
                    // children, so it lives under some other local parent.
                    local = dao3.findChapterByServerId(serverOutline.id, userId);
                    dao3.close();
                    if (local != null) {
                        // resolveOutlineMove sets serverOutline.bookId to the local id of its
                        // server-side parent. When it reports a change, a local row that now sits
                        // in this folder joins localDatas for the comparisons below, and a server
                        // entry whose parent is another folder is queued for removal from
                        // serverDatas. When it reports no change, continue skips setting
                        // hasResult.
                        if (service.resolveOutlineMove(local, serverOutline, userId)) {
                            if (local.bookId == folderId && !localDatas.contains(local)) {
                                localDatas.add(local);
                            }
                            if (serverOutline.bookId != folderId && serverDatas.contains(serverOutline)) {
                                movedOutList.add(serverOutline);
                            }
                        } else {
                            continue;
                        }
                    } else {
                        // No local row anywhere carries this server id, so a fresh local row is
                        // created under this folder.
                        createList.add(serverOutline);
                    }

                    //需要创建或移动本地数据时，设置为需要刷新
                    hasResult = true;
                }
            }
            //移出当前文件夹的服务器数据不再参与比较
            while (movedOutList.size() > 0) {
                Outline s = movedOutList.get(0);
                serverDatas.remove(s);
                movedOutList.remove(0);
            }
            // createFromServer inserts every entry of createList as a pushed row under folderId
            // and writes the new local id back into each object; it opens and closes a DAO even
            // when the list is empty.
            service.createFromServer(folderId, userId, createList);
            Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR: 6. createFromServer: " + createList.size());


            // 需要删除的本地数据
            ArrayList<Outline> deleteInAnotherDeviceList = new ArrayList<Outline>();
            //不再参与比较的本地数据
            ArrayList<Outline> localList = new ArrayList<>();
            // Second pass over local rows: find the server copy in the list, and if a row with a
            // server id has none there, fetch it by id, since the server may still hold it under a
            // different parent.
            for (Outline l : localDatas) {
                Outline s = null;
                for (Outline d : serverDatas) {
                    if (l.id == d.id) {
                        s = d;
                        break;
                    }
                }
                if (s == null && l.id != -1) {
                    s = MemoirApiClient.getInstance().getOutline(l.id);
                }
                // No server copy means the server no longer has this entry. Rows with depth 0 are
                // uploaded again as new entries (id reset to -1 first) and joined to serverDatas;
                // every other row is dropped from the comparison and queued for a local purge.
                if (s == null) {
                    if (l.depth == 0) {
                        try {
                            l.id = -1;
                            MemoirApiClient.getInstance().createOutline(userId, l);
                            l.copyFrom(l);
                            serverDatas.add(l);
                            Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR: 7.1 conflict server delete while local modify");
                            hasResult = true;
                            continue;
                        } catch (Exception e) {
                            Logger.error("error", "重新上传已删除章节失败", e);
                            throw e;
                        }
                    }
                    localList.add(l);
                    deleteInAnotherDeviceList.add(l);
                    Logger.debug("sync", Thread.currentThread().getName() + "," + folderId + ",TYPE_OPEN_DIR: 7.2 server delete while local not, deleteInAnotherDevice: " + l
                            .title + ",id:" + l.localId + ",serverId:" + l.id);
                } else {
                    // The server copy exists, so its parent is reconciled. If the local row moved
                    // out of this folder it leaves the comparison; if the server copy now belongs
                    // here but came from getOutline rather than the list, it is added so the final
                    // loop finds a match instead of throwing.
                    boolean repeat = service.resolveOutlineMove(l, s, userId);
                    if (repeat) {
                        if (l.bookId != folderId && localDatas.contains(l)) {
                            localList.add(l);
                        }
                        if (s.bookId == folderId && !serverDatas.contains(s)) {
                            serverDatas.add(s);
                        }
                        hasResult = true;
                    }
                }
            }
            //移出当前文件夹或已被删除的本地数据不再参与比较
            while (localList.size() > 0) {
                Outline s = localList.get(0);
                localDatas.remove(s);
                localList.remove(0);
            }
            // The label lets the conflict branch jump straight to the next local row with continue
            // localLoop.
            localLoop:
            for (Outline udl : localDatas) {
                Outline s = null;
                for (Outline d : serverDatas) {
                    if (udl.id == d.id) {
                        s = d;
                        break;
                    }
                }
                // Every local row left at this point must have a server counterpart; one without
                // it means the earlier phases left the lists inconsistent, and the sync stops with
                // a MessageException.
                if (s == null) {
                    throw new MessageException("同步异常：" + folderId + ",localChapter:" + udl.title + "," + udl.id);
                }
                // Rows with depth 1 only receive server changes: when the server time is newer,
                // name, order, public flag and (for articles) completion are copied down,
                // serverLastUpdateTime records the server time and the local updateTime is set to
                // now. An equal or older server time changes nothing.
                if (udl.depth == 1) {
                    if (s.updateTime > udl.updateTime) {
                        WritingDao dao3 = new WritingDao(service);
                        dao3.openDatabase();
                        ContentValues values = new ContentValues();
                        values.put("name", s.title);
                        values.put("orderNum", s.position);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("serverLastUpdateTime", s.updateTime);
                        values.put("pushed", 1);
                        values.put("isPublic", s.publicFlag);
                        if (s instanceof ArticleNode) {
                            if (((ArticleNode) s).completed) {
                                values.put("isCompleted", 1);
                            } else
                                values.put("isCompleted", 0);
                        }
                        dao3.updateChapter(udl.localId, values, userId);
                        dao3.close();
                        hasResult = true;
                        Logger.debug("sync", folderId + ",TYPE_OPEN_DIR: 8.1 updateFromServer, serverChapter: " + s.title);
                    }
                }
                // Rows with depth 0 are decided by comparing times. Example: local updateTime 100,
                // server 100 → the server has not changed, push the local edit. Server 120 with
                // differing fields → fork a conflict copy. Server 120 with equal fields → lastSync
                // 110 takes the server version, lastSync 130 pushes the local one. Server older
                // than local → no branch runs.
                if (udl.depth == 0) {
                    if (s.updateTime == udl.updateTime) {
                        try {
                            MemoirApiClient.getInstance().updateOutline(userId, udl);
                            hasResult = true;
                            Logger.debug("sync", folderId + ",TYPE_OPEN_DIR: 8.2 push=0, updateToServer, localChapter: " + udl.title);
                        } catch (Exception e) {
                            Logger.error("error", "同步本地修改到服务器失败: " + udl.localId, e);
                            throw e;
                        }
                    } else if (s.updateTime > udl.updateTime) {//云端更新
                        // Conflict: the local row is renamed with a fixed prefix, detached from
                        // its server id and marked unpushed; later siblings shift by one; the
                        // server version is inserted as a new local row right after it; the
                        // shifted siblings and server entry are pushed; and finally the renamed
                        // local row is uploaded as a new entry.
                        if (!isSameOutline(udl, s)) {
                            try {
                                long position = udl.position;
                                String title = "冲突 " + udl.title;
                                udl.id = -1;
                                udl.title = title;
                                udl.depth = 0;
                                WritingDao dao3 = new WritingDao(service);
                                dao3.openDatabase();
                                ContentValues values = new ContentValues();
                                values.put("name", title);
                                values.put("serverId", -1);
                                values.put("pushed", 0);
                                dao3.updateChapter(udl.localId, values, userId);
                                //后续章节order后移一位
                                ArrayList<Outline> outlines = dao3.queryChildChaptersAfter(folderId, userId, position);
                                for (Outline outline : outlines) {
                                    ContentValues values2 = new ContentValues();
                                    values2.put("orderNum", outline.position + 1);
                                    values2.put("updateTime", System.currentTimeMillis());
                                    values2.put("pushed", 0);
                                    dao3.updateChapter(outline.localId, values2, userId);
                                }
                                //冲突处理
                                s.position = position + 1;
                                ContentValues values1 = new ContentValues();
                                values1.put("userId", userId);
                                values1.put("name", s.title);
                                values1.put("orderNum", s.position);
                                values1.put("relatedId", s.referenceId);
                                values1.put("parentId", folderId);
                                values1.put("createTime", s.createTime);
                                values1.put("updateTime", s.updateTime);
                                values1.put("serverId", s.id);
                                values1.put("serverLastUpdateTime", s.updateTime);
                                values1.put("pushed", 1);
                                boolean isArticle = s instanceof ArticleNode;
                                values1.put("isArticle", isArticle ? 1 : 0);
                                values1.put("deleted", 0);
                                values1.put("isPublic", s.publicFlag);
                                if (s instanceof ArticleNode) {
                                    if (((ArticleNode) s).completed) {
                                        values1.put("isCompleted", 1);
                                    } else
                                        values1.put("isCompleted", 0);
                                }
                                // insertChapter returns the new row's local id, stored on s so the
                                // object matches its freshly inserted row.
                                s.localId = dao3.insertChapter(values1);
                                dao3.close();
                                for (Outline outline : outlines) {
                                    // Siblings with id -1 have no server entry to update; their
                                    // new order stays local with pushed 0 until a later upload.
                                    if (outline.id == -1) continue;
                                    outline.position = outline.position + 1;
                                    outline.depth = 0;
                                    try {
                                        MemoirApiClient.getInstance().updateOutline(userId, outline);
                                    } catch (Exception e) {
                                        Logger.error("error", "更新后续章节order到服务器失败: " + outline.localId, e);
                                        throw e;
                                    }
                                }
                                try {
                                    MemoirApiClient.getInstance().updateOutline(userId, s);
                                } catch (Exception e) {
                                    Logger.error("error", "更新服务器章节order失败: " + s.id, e);
                                    throw e;
                                }
                                // The renamed row already has id -1, so createOutline adds it as a
                                // separate server entry instead of overwriting the one just
                                // updated.
                                MemoirApiClient.getInstance().createOutline(userId, udl);
                                Logger.debug("sync", folderId + ",TYPE_OPEN_DIR: 8.5 push=0, conflict, localChapter: " + udl.title + ", order=" + position + "，serverChapter'" + s.title + ", order=" + s.position);
                                hasResult = true;
                                continue localLoop;
                            } catch (Exception e) {
                                Logger.error("error", "处理冲突失败: " + udl.localId, e);
                                throw e;
                            }
                        } else if (udl.lastSync < s.updateTime) {
                            try {
                                WritingDao dao3 = new WritingDao(service);
                                dao3.openDatabase();
                                ContentValues values = new ContentValues();
                                values.put("name", s.title);
                                values.put("orderNum", s.position);
                                values.put("updateTime", System.currentTimeMillis());
                                values.put("serverLastUpdateTime", s.updateTime);
                                values.put("pushed", 1);
                                values.put("isPublic", s.publicFlag);
                                if (s instanceof ArticleNode) {
                                    if (((ArticleNode) s).completed) {
                                        values.put("isCompleted", 1);
                                    } else
                                        values.put("isCompleted", 0);
                                }
                                dao3.updateChapter(udl.localId, values, userId);
                                dao3.close();
                                Logger.debug("sync", folderId + ",TYPE_OPEN_DIR: 8.4 push=0, conflict, same except order, server is newer, updateFromServer, serverChapter: " + s.title);
                                hasResult = true;
                            } catch (Exception e) {
                                Logger.error("error", "更新本地数据失败: " + udl.localId, e);
                                throw e;
                            }
                        } else {
                            try {
                                MemoirApiClient.getInstance().updateOutline(userId, udl);
                                hasResult = true;
                                Logger.debug("sync", folderId + ",TYPE_OPEN_DIR: 8.3 push=0, conflict, same except order, local is newer, updateToServer, localChapter: " + udl.title);
                            } catch (Exception e) {
                                Logger.error("error", "同步本地修改到服务器失败: " + udl.localId, e);
                                throw e;
                            }
                        }
                    }
                }
            }

            // Purging runs only after the comparison loop, so rows are deleted locally in one call
            // once matching is finished.
            ArrayList<Long> localIds = new ArrayList<Long>();
            for (Outline d : deleteInAnotherDeviceList) {
                localIds.add(d.localId);
            }
            if (localIds.size() > 0) {
                WritingDao dao3 = new WritingDao(service);
                dao3.openDatabase();
                dao3.purgeChapters(userId, localIds);
                dao3.close();
                hasResult = true;
            }
        }

        // The order check runs on every path, bulk import included, and re-reads the children from
        // the database because earlier steps changed them.
        WritingDao dao2 = new WritingDao(service);
        dao2.openDatabase();
        ArrayList<Outline> orderCheckLocalDatas = dao2.queryChildChapters(folderId, userId);
        dao2.close();

        if (orderCheckLocalDatas.size() > 0) {
            // After sorting with ModeComparator(1) the positions must read 1, 2, 3, … with no
            // repeat; the scan stops at the first repeat or gap. Example: [1, 2, 4] fails at the
            // third row (expected 3, got 4); [1, 1, 2] fails at the second row on the repeat.
            Collections.sort(orderCheckLocalDatas, new ModeComparator(1));
            HashMap<Long, Boolean> orderMap = new HashMap<>();
            boolean needFix = false;
            long expectedOrder = 1; // 期望从1开始

            for (Outline o : orderCheckLocalDatas) {
                if (orderMap.containsKey(o.position)) {
                    Logger.debug("sync", "发现重复order: " + o.position + " in parentId: " + folderId);
                    needFix = true;
                    break;
                }
                orderMap.put(o.position, true);

                if (o.position != expectedOrder) {
                    Logger.debug("sync", "发现order断层: 期望 " + expectedOrder + " 实际 " + o.position + " in parentId: " + folderId);
                    needFix = true;
                    break;
                }

                expectedOrder++;
            }

            if (needFix) {
                Logger.debug("sync", "开始修复order序列 for parentId: " + folderId);
                ArrayList<Outline> outlinesToUpdate = new ArrayList<>();
                long nextOrder = 1;

                // Renumbering walks the sorted list and rewrites only rows whose position differs.
                // Example: [1, 2, 4] → only the third row changes, 4 → 3; [1, 1, 2] → the second
                // becomes 2 and the third 3.
                for (Outline o : orderCheckLocalDatas) {
                    long currentOrder = o.position;
                    if (currentOrder != nextOrder) {
                        long currentTime = System.currentTimeMillis();
                        o.position = nextOrder;
                        // Each changed row gets lastSync = now and depth 0, and that time is
                        // stored as updateTime with pushed 0.
                        o.lastSync = currentTime;
                        o.depth = 0;
                        outlinesToUpdate.add(o);
                        Logger.debug("sync", "修复order: " + o.title + " 从 " + currentOrder + " 改为 " + nextOrder);
                        hasResult = true;
                    }
                    nextOrder++;
                }

                // 批量更新到本地
                WritingDao dao5 = new WritingDao(service);
                dao5.openDatabase();
                // Local writes come before the server updates, so if an updateOutline call fails
                // the renumbered rows stay stored with pushed 0.
                for (Outline outline : outlinesToUpdate) {
                    ContentValues values = new ContentValues();
                    values.put("orderNum", outline.position);
                    values.put("updateTime", outline.lastSync);
                    values.put("pushed", 0);
                    dao5.updateChapter(outline.localId, values, userId);
                }
                dao5.close();

                // 批量更新到服务器
                for (Outline outline : outlinesToUpdate) {
                    MemoirApiClient.getInstance().updateOutline(userId, outline);
                }

                Logger.debug("sync", "order序列修复完成 for parentId: " + folderId);
            }
        }
        // Local deletions are sent last; the first failure rethrows and the remaining deletions
        // are not sent. This loop does not set hasResult.
        for (Outline o : localDelDatas) {
            try {
                MemoirApiClient.getInstance().deleteOutline(userId, o);
            } catch (MessageException e) {
                e.printStackTrace();
                Logger.error("sync", "删除章节失败: " + o.title + ", serverId: " + o.id, e);
                throw e;
            }
        }

        return hasResult;

    }

    /**
     * Syncs the media items of one article, looked up by local id, with the same phases as
     * syncFolder; version plays the part depth plays there and syncTime the part of lastSync. If
     * that row is missing or not an ArticleNode, it returns false without any network call. Unlike
     * syncFolder, new local items are uploaded only after server items are imported and
     * server-side deletions are found.
     */
    public static boolean syncArticle(SyncService service, long articleId, long userId) throws MessageException {
        WritingDao dadb = new WritingDao(service);
        dadb.openDatabase();
        Outline parent = dadb.findChapterById(articleId, userId);
        dadb.close();
        boolean hasResult = false;
        if (parent != null && parent instanceof ArticleNode) {
            ArticleNode parentArticle = (ArticleNode) parent;
            ArrayList<MediaItem> serverDatas = MemoirApiClient.getInstance().getArticleContents(parentArticle);
            WritingDao dao1 = new WritingDao(service);
            dao1.openDatabase();
            ArrayList<MediaItem> localDatas = dao1.queryContentsByParent(articleId, userId);
            ArrayList<MediaItem> localDelDatas = dao1.queryDeletedChildContents(articleId, userId);
            dao1.close();
            Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE" + ", serverDatas:" + serverDatas.size() + ",localDatas:" + localDatas.size() + ",localDelDatas:" + localDelDatas.size());
            boolean bulkCreated = false;
            // Bulk path: the server has items while the article has no local items, live or
            // deleted, and none of the server ids is already stored locally; then all are inserted
            // at once and per-item matching is skipped.
            if (!serverDatas.isEmpty() && localDatas.isEmpty() && localDelDatas.isEmpty()) {

                WritingDao dao2 = new WritingDao(service);
                dao2.openDatabase();
                boolean needLoad = dao2.queryContentsByServerIds(userId,
                        serverDatas).size() <= 0;
                dao2.close();
                if (needLoad) {
                    WritingDao dao3 = new WritingDao(service);
                    dao3.openDatabase();
                    dao3.insertContents(userId, articleId,
                            serverDatas);
                    dao3.close();
                    Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 4. bulkCreateFromServer: " + serverDatas.size());
                    hasResult = true;
                    bulkCreated = true;
                }

            }
            if (!bulkCreated) {
                // 需要在本地创建的服务器数据
                ArrayList<MediaItem> createDatas = new ArrayList<>();
                // Server items found in neither local list are checked by server id. No local row
                // → create. A row whose parent is missing or is another article → delete it and
                // create a fresh one here. A row already under this article → nothing is created,
                // only logged.
                for (MediaItem d : serverDatas) {
                    boolean exist = false;
                    for (MediaItem l : localDatas) {
                        if (l.id == d.id) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        for (MediaItem del : localDelDatas) {
                            if (del.id == d.id) {
                                exist = true;
                                break;
                            }
                        }
                    }
                    if (!exist) {
                        WritingDao dao3 = new WritingDao(service);
                        dao3.openDatabase();
                        MediaItem lastBindContent = dao3.findContentByServerId(d.id, userId);
                        if (lastBindContent == null) {
                            createDatas.add(d);
                        } else {
                            Outline parentChapter = dao3.findChapterById(lastBindContent.parentId, userId);
                            if (parentChapter == null || lastBindContent.parentId != articleId) {
                                ArrayList<Long> localIds = new ArrayList<>();
                                localIds.add(lastBindContent.localId);
                                int rows = dao3.deleteContents(userId, localIds);
                                createDatas.add(d);
                                Logger.debug("sync", "数据异常，localContent:" + lastBindContent.getTitle() + ",parentId:" + lastBindContent.parentId + ",parent:" + (parentChapter == null ? "null" : parentChapter.title) + ",删除状态：" + rows);
                            } else {
                                Logger.debug("sync", "localContent:" + lastBindContent.getTitle() + ",parentId:" + lastBindContent.parentId + ",parent:" + parentChapter.title);
                            }
                        }
                        dao3.close();
                    }

                }
                // New items are sorted with ModeComparator(2) first, so they are inserted in that
                // order.
                Collections.sort(createDatas, new ModeComparator(2));
                if (createDatas.size() > 0) {
                    WritingDao dao3 = new WritingDao(service);
                    dao3.openDatabase();
                    hasResult = false;
                    for (MediaItem data : createDatas) {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("orderNum", data.position);
                            values.put("parentId", articleId);
                            values.put("userId", userId);
                            values.put("url", data.url);
                            values.put("txt", data.getTextOrEmpty());
                            values.put("type", data.type.name());
                            values.put("deleted", 0);
                            values.put("createTime", data.createTime);
                            values.put("updateTime", data.updateTime);
                            values.put("serverId", data.id);
                            values.put("serverLastUpdateTime", data.updateTime);
                            values.put("pushed", 1);
                            dao3.insertContent(values);
                            hasResult = true;
                        } catch (Exception e) {
                            Logger.error("error", "插入服务器Content失败: " + data.localId, e);
                            throw e;
                        }
                    }
                    dao3.close();
                    Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 5. createFromServer: " + createDatas.size());
                }

                ArrayList<MediaItem> deleteInAnotherDeviceList = new ArrayList<MediaItem>();
                ArrayList<MediaItem> localList = new ArrayList<>();
                ArrayList<MediaItem> uploadToserver = new ArrayList<>();
                // Local items with a server id are matched against the list or fetched one by one.
                // If the server no longer has one, version 0 items are uploaded again as new and
                // the rest are queued for local deletion. Items without a server id are collected
                // for upload.
                for (MediaItem l : localDatas) {
                    if (l.id != -1) {
                        MediaItem s = null;
                        for (MediaItem d : serverDatas) {
                            if (d.id == l.id) {
                                s = d;
                                break;
                            }
                        }
                        if (s == null && l.id != -1) {
                            s = MemoirApiClient.getInstance().getArticleContent(l.id);
                        }
                        if (s == null) {
                            if (l.version == 0) {
                                try {
                                    l.id = -1;
                                    MemoirApiClient.getInstance().createArticleContent(userId, l);
                                    l.copyFrom(l);
                                    serverDatas.add(l);
                                    Logger.debug("sync", Thread.currentThread().getName() + "," + articleId + ",TYPE_OPEN_ARTICLE: 6.1 conflict server delete while local modify");
                                    hasResult = true;
                                    continue;
                                } catch (Exception e) {
                                    Logger.error("error", "重新上传已删除章节失败", e);
                                    throw e;
                                }
                            }
                            localList.add(l);
                            deleteInAnotherDeviceList.add(l);
                            Logger.debug("sync", Thread.currentThread().getName() + "," + articleId + ",TYPE_OPEN_ARTICLE: 6.2 server delete while local not, deleteInAnotherDevice: " + l
                                    .getTitle() + ",id:" + l.localId + ",serverId:" + l.id);
                        }
                    } else
                        uploadToserver.add(l);
                }
                // Deferred removal, as in syncFolder, to avoid modifying localDatas during its own
                // for-each loop.
                while (localList.size() > 0) {
                    MediaItem s = localList.get(0);
                    localDatas.remove(s);
                    localList.remove(0);
                }
                for (MediaItem data : uploadToserver) {
                    try {
                        MemoirApiClient.getInstance().createArticleContent(userId, data);
                        // The uploaded object is the same instance as in localDatas, so the final
                        // comparison matches it to itself.
                        serverDatas.add(data);
                        hasResult = true;
                    } catch (Exception e) {
                        Logger.error("error", "同步Content到服务器失败: " + data.localId, e);
                        throw e;
                    }

                }
                Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 6. uploadToserver: " + uploadToserver.size());
                // Every remaining local item must match a server item or the sync stops. version 1
                // items only take newer server data (order, text, url, server time); version 0
                // items follow the same time rules as outlines in syncFolder.
                for (MediaItem udl : localDatas) {
                    MediaItem s = null;
                    for (MediaItem d : serverDatas) {
                        if (d.id == udl.id) {
                            s = d;
                            break;
                        }
                    }
                    if (s == null) {
                        throw new MessageException("同步异常：" + articleId + ",localContent:" + udl.getTitle() + "," + udl.id);
                    }
                    if (udl.version == 1) {
                        if (s.updateTime > udl.updateTime) {
                            WritingDao dao3 = new WritingDao(service);
                            dao3.openDatabase();
                            ContentValues values = new ContentValues();
                            values.put("orderNum", s.position);
                            values.put("txt", s.getTextOrEmpty());
                            values.put("url", s.url);
                            values.put("serverLastUpdateTime", s.updateTime);
                            values.put("pushed", 1);
                            dao3.updateContent(udl.localId, values, userId);
                            dao3.close();
                            hasResult = true;
                            Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 7.3 updateFromServer, serverChapter: " + s.getTitle());
                        }
                    }
                    if (udl.version == 0) {
                        if (s.updateTime == udl.updateTime) {
                            try {
                                MemoirApiClient.getInstance().updateArticleContent(userId, udl);
                                hasResult = true;
                                Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 7.4 push=0, updateToServer, localContent: " + udl.getTitle());
                            } catch (Exception e) {
                                Logger.error("error", "同步本地Content修改到服务器失败: " + udl.localId, e);
                                throw e;
                            }
                        } else if (s.updateTime > udl.updateTime) {//云端更新
                            // Conflict: the local item's text gets a fixed prefix, its server id
                            // is cleared and it is marked unpushed; later items shift by one; the
                            // server copy is inserted at position + 1 with pushed 0; the renamed
                            // item is uploaded as new; then the shifted items with server ids and
                            // the server item are pushed.
                            if (!isSameMedia(udl, s)) {
                                try {
                                    long position = udl.position;
                                    String title = "冲突 " + udl.getTextOrEmpty();
                                    udl.id = -1;
                                    udl.txt = title;
                                    WritingDao dao3 = new WritingDao(service);
                                    dao3.openDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("txt", title);
                                    values.put("serverId", -1);
                                    values.put("pushed", 0);
                                    dao3.updateContent(udl.localId, values, userId);
                                    //后续Content的order后移一位
                                    ArrayList<MediaItem> outlines = dao3.queryContentsAfter(articleId, userId, position);
                                    for (MediaItem outline : outlines) {
                                        ContentValues values2 = new ContentValues();
                                        values2.put("orderNum", outline.position + 1);
                                        values2.put("updateTime", System.currentTimeMillis());
                                        values2.put("pushed", 0);
                                        dao3.updateContent(outline.localId, values2, userId);
                                    }
                                    //冲突处理
                                    s.position = position + 1;


                                    ContentValues values1 = new ContentValues();
                                    values1.put("orderNum", s.position);
                                    values1.put("parentId", articleId);
                                    values1.put("userId", userId);
                                    values1.put("url", s.url);
                                    values1.put("txt", s.getTextOrEmpty());
                                    values1.put("type", s.type.name());
                                    values1.put("deleted", 0);
                                    values1.put("createTime", s.createTime);
                                    values1.put("updateTime", s.updateTime);
                                    values1.put("serverId", s.id);
                                    values1.put("serverLastUpdateTime", s.updateTime);
                                    values1.put("pushed", 0);
                                    dao3.insertContent(values1);

                                    dao3.close();
                                    MemoirApiClient.getInstance().createArticleContent(userId, udl);

                                    for (MediaItem outline : outlines) {
                                        if (outline.id == -1) continue;
                                        outline.position = outline.position + 1;
                                        outline.version = 0;
                                        try {
                                            MemoirApiClient.getInstance().updateArticleContent(userId, outline);
                                        } catch (Exception e) {
                                            Logger.error("error", "更新后续章节order到服务器失败: " + outline.localId, e);
                                            throw e;
                                        }
                                    }
                                    try {
                                        MemoirApiClient.getInstance().updateArticleContent(userId, s);
                                    } catch (Exception e) {
                                        Logger.error("error", "更新服务器章节order失败: " + s.id, e);
                                        throw e;
                                    }

                                    Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 7.4 push=0, conflict, localContent: " + udl.getTitle() + ", ServerLastUpdateTime from local=" + udl.updateTime + "，serverContent'" + s.getTitle() + ", ServerLastUpdateTime from server=" + s.updateTime);
                                    hasResult = true;
                                } catch (Exception e) {
                                    Logger.error("error", "处理Content冲突失败: " + udl.localId, e);
                                    throw e;
                                }
                            } else if (udl.syncTime < s.updateTime) {
                                try {
                                    WritingDao dao3 = new WritingDao(service);
                                    dao3.openDatabase();
                                    ContentValues values = new ContentValues();
                                    values.put("orderNum", s.position);
                                    values.put("txt", s.getTextOrEmpty());
                                    values.put("url", s.url);
                                    values.put("serverLastUpdateTime", s.updateTime);
                                    values.put("pushed", 1);
                                    dao3.updateContent(udl.localId, values, userId);
                                    dao3.close();
                                    Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 7.4 push=0, conflict, same except order and path, server is newer, updateFromServer, serverContent: " + s.getTitle());
                                    hasResult = true;
                                } catch (Exception e) {
                                    Logger.error("error", "更新本地Content数据失败: " + udl.localId, e);
                                    throw e;
                                }
                            } else {
                                try {
                                    MemoirApiClient.getInstance().updateArticleContent(userId, udl);
                                    hasResult = true;
                                    Logger.debug("sync", articleId + ",TYPE_OPEN_ARTICLE: 7.4 push=0, conflict, same except order and path, local is newer, updateToServer, localContent: " + udl.getTitle());
                                } catch (Exception e) {
                                    Logger.error("error", "同步本地Content修改到服务器失败: " + udl.localId, e);
                                    throw e;
                                }
                            }
                            // Any path through the server-is-newer branch marks the sync as having
                            // a result, including when only an update was made.
                            hasResult = true;
                        }
                    }
                }
                // Items gone from the server are deleted locally only after the comparison loop
                // has finished.
                if (deleteInAnotherDeviceList.size() > 0) {
                    ArrayList<Long> localIds;
                    localIds = new ArrayList<Long>();
                    for (MediaItem d : deleteInAnotherDeviceList) {
                        localIds.add(d.localId);
                    }
                    WritingDao dao3 = new WritingDao(service);
                    dao3.openDatabase();
                    dao3.deleteContents(userId, localIds);
                    dao3.close();
                    hasResult = true;
                }
            }


            // Same order check as in syncFolder, sorted with ModeComparator(0); changed items get
            // syncTime = now and version 0 and are written locally before being pushed.
            WritingDao dao2 = new WritingDao(service);
            dao2.openDatabase();
            ArrayList<MediaItem> orderCheckContentDatas = dao2.queryContentsByParent(articleId, userId);
            dao2.close();
            if (orderCheckContentDatas.size() > 0) {
                Collections.sort(orderCheckContentDatas, new ModeComparator(0));
                HashMap<Long, Boolean> orderMap = new HashMap<>();
                boolean needFix = false;
                long expectedOrder = 1; // 期望从1开始

                for (MediaItem o : orderCheckContentDatas) {
                    if (orderMap.containsKey(o.position)) {
                        Logger.debug("sync", "发现重复order: " + o.position + " in parentId: " + articleId);
                        needFix = true;
                        break;
                    }
                    orderMap.put(o.position, true);

                    if (o.position != expectedOrder) {
                        Logger.debug("sync", "发现order断层: 期望 " + expectedOrder + " 实际 " + o.position + " in parentId: " + articleId);
                        needFix = true;
                        break;
                    }

                    expectedOrder++;
                }

                if (needFix) {
                    Logger.debug("sync", "开始修复order序列 for parentId: " + articleId);
                    ArrayList<MediaItem> outlinesToUpdate = new ArrayList<>();
                    long nextOrder = 1;

                    for (MediaItem o : orderCheckContentDatas) {
                        if (o.position != nextOrder) {
                            long currentTime = System.currentTimeMillis();
                            long currentOrder = o.position;

                            o.position = nextOrder;
                            o.syncTime = currentTime;
                            o.version = 0;
                            outlinesToUpdate.add(o);
                            Logger.debug("sync", "修复order: " + o.getTitle() + " 从 " + currentOrder + " 改为 " + nextOrder);
                            hasResult = true;
                        }
                        nextOrder++;
                    }
                    WritingDao dao5 = new WritingDao(service);
                    dao5.openDatabase();
                    for (MediaItem outline : outlinesToUpdate) {
                        ContentValues values = new ContentValues();
                        values.put("orderNum", outline.position);
                        values.put("updateTime", outline.syncTime);
                        values.put("pushed", 0);
                        dao5.updateContent(outline.localId, values, userId);
                    }
                    dao5.close();
                    for (MediaItem outline : outlinesToUpdate) {
                        MemoirApiClient.getInstance().updateArticleContent(userId, outline);
                    }
                    Logger.debug("sync", "order序列修复完成 for parentId: " + articleId);
                }
            }
            // Local deletions go to the server last; these calls have no catch here, so a failure
            // propagates straight out of syncArticle.
            for (MediaItem data : localDelDatas) {
                MemoirApiClient.getInstance().deleteArticleContent(userId, data);
            }
        }
        return hasResult;
    }

    public static boolean isSameOutline(Outline udl, Outline s) {
        // Returns false when exactly one side is an ArticleNode, since the two flags then sum to
        // 1; two articles (sum 2) or two plain outlines (sum 0) go on to compare title,
        // referenceId, id, publicFlag and version. Position, parent and times are not compared,
        // which is what sends order-only differences to the lastSync branch in syncFolder.
        if ((udl instanceof ArticleNode ? 1 : 0) + (s instanceof ArticleNode ? 1 : 0) == 1) {
            return false;
        }
        if (!udl.title.equals(s.title)) {
            return false;
        }

        if (udl.referenceId != s.referenceId) {
            return false;
        }
        if (udl.id != s.id) {
            return false;
        }
        if (udl.publicFlag != s.publicFlag) {
            return false;
        }
        return udl.version == s.version;
    }

    public static boolean isSameMedia(MediaItem udl, MediaItem s) {
        // A null url matches only another null url.
        if (udl.url == null ? s.url != null : !udl.url.equals(s.url)) {
            return false;
        }
        // Text is compared through getTextOrEmpty on both sides, then type by identity; position
        // is not compared, so an order-only difference counts as the same item.
        if (!udl.getTextOrEmpty().equals(s.getTextOrEmpty())) {
            return false;
        }
        return udl.type == s.type;
    }

    /**
     * 在数据库中批量创建多个服务器返回的数据
     *
     * @param parentId      父文件夹的本地ID
     * @param userId        用户Id
     * @param createOutline 需要在本地创建的服务器数据
     */
    public final void createFromServer(long parentId, long userId, ArrayList<Outline> createOutline) {
        // One DAO session covers the whole batch; every row is inserted as pushed (1) under
        // parentId, isCompleted is written only for ArticleNode entries, and each inserted local
        // id is stored back into its object.
        WritingDao dao = new WritingDao(SyncService.this);
        dao.openDatabase();
        for (Outline outline : createOutline) {
            try {
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("name", outline.title);
                values.put("orderNum", outline.position);
                values.put("relatedId", outline.referenceId);
                values.put("parentId", parentId);
                values.put("createTime", outline.createTime);
                values.put("updateTime", outline.updateTime);
                values.put("serverId", outline.id);
                values.put("serverLastUpdateTime", outline.updateTime);
                values.put("pushed", 1);
                boolean isArticle = outline instanceof ArticleNode;
                values.put("isArticle", isArticle ? 1 : 0);
                values.put("deleted", 0);
                values.put("isPublic", outline.publicFlag);
                if (outline instanceof ArticleNode) {
                    if (((ArticleNode) outline).completed) {
                        values.put("isCompleted", 1);
                    } else
                        values.put("isCompleted", 0);
                }
                outline.localId = dao.insertChapter(values);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("sync", "createFromServerError", e);
                throw e;
            }
        }
        dao.close();
    }

    public final void createSingleFromServer(long parentId, long userId, Outline outline) {
        // Used by resolveOutlineMove to rebuild a parent chain one row at a time: the caller
        // passes the previous row's localId as parentId.
        WritingDao dao = new WritingDao(SyncService.this);
        dao.openDatabase();
        // 以已推送状态插入到指定的本地父文件夹下
        outline.bookId = parentId;
        // depth is set to 1 and then written as the pushed column below, so rows created here are
        // stored as pushed.
        outline.depth = 1;
        try {
            ContentValues values = new ContentValues();
            values.put("userId", userId);
            values.put("name", outline.title);
            values.put("orderNum", outline.position);
            values.put("relatedId", outline.referenceId);
            values.put("parentId", outline.bookId);
            values.put("createTime", outline.createTime);
            values.put("updateTime", outline.updateTime);
            values.put("serverId", outline.id);
            values.put("serverLastUpdateTime", outline.updateTime);
            values.put("pushed", outline.depth);
            boolean isArticle = outline instanceof ArticleNode;
            values.put("isArticle", isArticle ? 1 : 0);
            values.put("deleted", 0);
            values.put("isPublic", outline.publicFlag);
            if (outline instanceof ArticleNode) {
                if (((ArticleNode) outline).completed) {
                    values.put("isCompleted", 1);
                } else
                    values.put("isCompleted", 0);
            }
            outline.localId = dao.insertChapter(values);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("sync", "createFromServerError", e);
            throw e;
        }
        dao.close();
    }

    /**
     * 处理本地冲突，将本地数据及其下级数据重命名为冲突版本
     *
     * @param userId  用户Id
     * @param outline 发生冲突的本地数据
     * @return 被重命名数据的本地ID
     */
    public final ArrayList<Long> handleLocalConflict(long userId, Outline outline) throws MessageException {
        // Any failure, including database errors, comes back as a MessageException with the original
        // message.
        try {
            // Walks the subtree of folders under the given row. Example: folder F holding article
            // A and subfolder G, which holds article B → F and A are renamed here, the recursive
            // call on G renames G and B, and the result is [F, A, G, B].
            ArrayList<Long> needRefresh = new ArrayList<>();
            ArrayList<Outline> reName = new ArrayList<>();
            reName.add(outline);
            // Articles have no child chapters, so only folders query their direct children.
            if (!(outline instanceof ArticleNode)) {
                WritingDao dao3 = new WritingDao(this);
                dao3.openDatabase();
                ArrayList<Outline> outlines = dao3.queryChildChapters(outline.localId, userId);
                dao3.close();
                if (outlines.size() > 0) {
                    reName.addAll(outlines);
                }
            }
            if (!reName.isEmpty()) {
                for (Outline r : reName) {
                    // Rows with id -1 already have no server copy and are skipped, together with
                    // any subtree below them.
                    if (r.id != -1) {
                        // Articles and the starting row are renamed in place; a child folder is
                        // renamed instead as the starting row of its own recursive call, which
                        // also covers its children.
                        if (r instanceof ArticleNode || r.localId == outline.localId)
                        {
                            String newTitle = "冲突 " + r.title;
                            WritingDao dao = new WritingDao(this);
                            dao.openDatabase();
                            ContentValues values = new ContentValues();
                            values.put("name", newTitle);
                            values.put("serverId", -1);
                            values.put("pushed", 0);
                            dao.updateChapter(r.localId, values, userId);
                            dao.close();
                            needRefresh.add(r.localId);
                            // The old server id is kept only for the log line, since r.id is
                            // cleared next.
                            long id = r.id;
                            r.title = newTitle;
                            r.id = -1;
                            r.depth = 0;
                            Logger.debug("sync", Thread.currentThread().getName() + "" + ", handleLocalConflict: " + (r instanceof ArticleNode ? "article" : "outline") + " renamed to conflict version: " + newTitle + ", id:" + r.localId + ", serverIdOld:" + id);
                        } else {
                            // The ids renamed by the recursive call are merged into this call's
                            // result, so the caller gets every renamed row in the subtree.
                            ArrayList<Long> needRefresh2 = handleLocalConflict(userId, r);
                            if (needRefresh2.size() > 0) {
                                needRefresh.addAll(needRefresh2);
                            }
                        }
                    }
                }
            }

            return needRefresh;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("sync", "handleLocalConflict error", e);
            throw new MessageException("处理冲突时发生错误: " + e.getMessage());
        }
    }

    /**
     * 处理数据移动造成的冲突
     *
     * @param l      Local的数据
     * @param s      Server上的数据
     * @param userId 用户
     * @return 是否有更改
     */
    public final boolean resolveOutlineMove(Outline l, Outline s, long userId) throws MessageException {
        //本地数据为空或尚未同步到服务器
        if (l == null || l.id == -1) {
            return false;
        }

        //获取remote的上级文件夹
        App application = App.instance;
        WritingDao dao1 = new WritingDao(application);
        dao1.openDatabase();
        Outline localAim = dao1.findChapterByServerId(s.parentId, userId);
        dao1.close();
        //本地没有上级文件夹时，从服务器获取上级链并逐级创建
        if (localAim == null && s.parentId != 0) {
            ArrayList<Outline> parents;
            try {
                // Any failure fetching the ancestor chain is turned into a MessageException built
                // by buildErrorMessage.
                parents = MemoirApiClient.getInstance().getParentOutlines(s.parentId, userId);
            } catch (Exception e) {
                String errorMsg = MemoirApiClient.getInstance().buildErrorMessage("", e);
                throw new MessageException(errorMsg);
            }
            if (parents.size() <= 0) {
                throw new MessageException("服务端数据异常：" + s.parentId + "," + userId);
            }
            // This rebuilds the parent chain from the root down. It starts at the entry whose
            // parentId is 0 and then repeatedly appends the entry whose parentId equals the server
            // id of the last one appended.
            ArrayList<Outline> reversedParents = new ArrayList<>();
            // Example: parents [C (parent B), A (parent 0), B (parent A)] → reversedParents
            // becomes [A, B, C]. The loop breaks right after remove, so the index-based scan never
            // continues over the shortened list.
            for (int i = 0; i < parents.size(); i++) {
                Outline p = parents.get(i);
                if (p.parentId == 0) {
                    reversedParents.add(p);
                    parents.remove(p);
                    break;
                }
            }
            if (reversedParents.size() == 0) {
                throw new MessageException("服务端数据异常：" + s.parentId + "," + userId);
            } else {
                // Each pass either moves one entry from parents to reversedParents or throws, so
                // the loop ends; an entry whose parent is not the last one placed (a broken chain)
                // throws. Breaking right after remove keeps the for-each iterator from advancing
                // after the list changes.
                while (parents.size() > 0) {
                    // This fetches the last element, the deepest parent placed so far; the code
                    // below matches children against its server id.
                    Outline parent = (Outline) CommonUtils.getFromEnd(reversedParents, 1);
                    boolean hasNext = false;
                    for (Outline p : parents) {
                        if (p.parentId == parent.id) {
                            reversedParents.add(p);
                            parents.remove(p);
                            hasNext = true;
                            break;
                        }
                    }
                    if (!hasNext) {
                        throw new MessageException("服务端数据异常：" + s.parentId + "," + userId);
                    }
                }
            }
            long nextParentId = 0;
            // Every ancestor is created locally, the first under local root 0; each new row's
            // localId becomes the parent of the next, and the row matching s.parentId becomes
            // localAim.
            for (Outline parent : reversedParents) {
                try {
                    createSingleFromServer(nextParentId, userId, parent);
                } catch (Exception e) {
                    String errorMsg = MemoirApiClient.getInstance().buildErrorMessage("", e);
                    throw new MessageException(errorMsg);
                }
                nextParentId = parent.localId;
                if (parent.id == s.parentId) {
                    localAim = parent;
                }
            }
        }
        // After rebuilding, a non-root server parent must have a local row; otherwise the data
        // from the server is treated as inconsistent.
        if (localAim == null && s.parentId != 0) {
            throw new MessageException("服务端数据异常：" + s.parentId + "," + userId);
        }
        long aimId = 0;
        if (localAim != null) {
            aimId = localAim.localId;
        }
        // s.bookId now holds the local id of the target parent (0 for top level); syncFolder reads
        // it after this call to decide which folder the entry belongs to.
        s.bookId = aimId;

        //文件夹所在地一致不需要变化
        if (l.bookId == aimId) {
            return false;
        }

        boolean hasResult = false;
        // Three cases. Example: depth 0, local time 50, server 50 → the server has not changed, so
        // the local move is uploaded. Depth 0, server 80 → both changed, conflict. Depth 1, server
        // 80 → adopt the server move. Anything else, such as depth 0 with the local time newer,
        // changes nothing and returns false, with s.bookId already updated.
        if (l.depth == 0 && l.updateTime == s.updateTime) {//云端未修改，直接上传
            try {
                MemoirApiClient.getInstance().updateOutline(userId, l);
                // copyFrom runs only after updateOutline succeeds, so on failure s is left as the
                // server sent it.
                s.copyFrom(l);
                hasResult = true;
                Logger.debug("sync", Thread.currentThread().getName() + "," + l.bookId + ",TYPE_OPEN_DIR: local move, server not move: " + l
                        .title + ",id:" + l.localId + ",serverId:" + l.id);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        } else if (l.depth == 0 && l.updateTime < s.updateTime) {//本地与云端都有修改：本地数据作为冲突版本上传，再按服务器版本创建本地数据
            // Conflict: the local subtree is renamed and detached, the local row is uploaded as a
            // new entry, the target parent is recreated if needed, and the server version is
            // inserted under it as a fresh pushed row.
            ArrayList<Long> needRefresh = handleLocalConflict(userId, l);

            MemoirApiClient.getInstance().createOutline(userId, l);
            l.copyFrom(l);

            // If the target folder's local row was among the renamed ones, it no longer carries
            // its server id, so the server's ancestor chain is fetched again and the missing
            // folders are recreated, walking allParents in the order the server returns it.
            if (needRefresh.contains(aimId)) {
                ArrayList<Outline> allParents = MemoirApiClient.getInstance().getParentOutlines(s.parentId, userId);
                ArrayList<Long> serverIds = new ArrayList<>();
                WritingDao dao3 = new WritingDao(SyncService.this);
                dao3.openDatabase();
                ArrayList<Outline> toCreatFolders = dao3.queryChaptersByServerIds(userId,
                        allParents);
                dao3.close();

                for (Outline p : toCreatFolders) {
                    serverIds.add(p.id);
                }

                long nextParentId = 0;
                for (Outline parent : allParents) {
                    try {
                        // Folders that still exist locally by serverId are skipped. nextParentId
                        // is set to their local id, so a skipped ancestor becomes the parent of
                        // the next created one.
                        if (serverIds.contains(parent.id)) {
                            nextParentId = toCreatFolders.get(serverIds.indexOf(parent.id)).localId;
                            continue;
                        }
                        createSingleFromServer(nextParentId, userId, parent);
                    } catch (Exception e) {
                        String errorMsg = MemoirApiClient.getInstance().buildErrorMessage("", e);
                        throw new MessageException(errorMsg);
                    }
                    nextParentId = parent.localId;
                    if (parent.id == s.parentId) {
                        aimId = nextParentId;
                    }
                }
            }

            try {
                // The server version is inserted as a new row under aimId, which is either the
                // original target or the recreated one.
                createSingleFromServer(aimId, userId, s);
                s.bookId = aimId;
                Logger.debug("sync", "已从服务器创建正确版本：" + s.title + " (serverId=" + s.id + ")");
            } catch (Exception e) {
                Logger.error("sync", "从服务器创建节点失败", e);
                String errorMsg = MemoirApiClient.getInstance().buildErrorMessage("", e);
                throw new MessageException("创建服务器版本失败：" + errorMsg);
            }

            hasResult = true;
            Logger.debug("sync", Thread.currentThread().getName() + "," + l.bookId + ",TYPE_OPEN_DIR: conflict local modify, server move: " + l.title + ",id:" + l.localId + ",serverId:" + l.id);
            Logger.debug("sync", Thread.currentThread().getName() + "," + l.bookId + ",TYPE_OPEN_DIR: conflict local modify, server move: " + l.title + ",id:" + l.localId + ",serverId:" + l.id);
        } else if (l.depth == 1 && l.updateTime < s.updateTime) {//其他设备移动了数据，本地未移动
            App application1 = App.instance;
            WritingDao dao = new WritingDao(application1);
            dao.openDatabase();
            // The local row has no unpushed change, so it takes the server's title, public flag,
            // completion, parent, order and times, and all of them are written in one update with
            // pushed taken from depth (1).
            l.title = s.title;
            l.publicFlag = s.publicFlag;
            boolean isArticle = l instanceof ArticleNode;
            if (isArticle) {
                ((ArticleNode) l).completed = ((ArticleNode) s).completed;
            }
            // s.bookId was set above to the local id of the server parent, so the row moves to the
            // matching local folder.
            l.bookId = s.bookId;
            l.updateTime = s.updateTime;
            l.position = s.position;
            l.lastSync = s.updateTime;
            l.depth = 1;
            ContentValues values2 = new ContentValues();
            values2.put("name", l.title);
            values2.put("isPublic", l.publicFlag);
            if (isArticle) {
                values2.put("isCompleted", ((ArticleNode) l).completed ? 1 : 0);
            }
            values2.put("parentId", l.bookId);
            values2.put("serverLastUpdateTime", l.updateTime);
            values2.put("orderNum", l.position);
            values2.put("updateTime", l.updateTime);
            values2.put("pushed", l.depth);
            dao.updateChapter(l.localId, values2, userId);
            dao.close();
            hasResult = true;
            Logger.debug("sync", Thread.currentThread().getName() + "," + l.bookId + ",TYPE_OPEN_DIR: another device move, local not move: " + l.title + ",id:" + l.localId + ",serverId:" + l.id);
        }
        // true only when one of the three branches ran; every path that returns false leaves the
        // local row's parent unchanged.
        return hasResult;
    }
}
