/*
 * Loads one page of device media on a background thread and hands the result to the album screen.
 * It queries MediaStore for videos when `activity.mediaType` is 2 or 3, and for images when it is
 * 1 or 2, newest first, capped by a row limit and a date_modified cutoff. The cutoffs live in the
 * activity's `startTime` and `endTime`. Kept items are grouped into `Directory` entries by parent
 * folder. Then the video and image lists are merged, two summary groups are put in front, and the
 * list is posted to `activity.handler` as message 2. The cutoffs are moved back for the next page,
 * and `isFirstLoad` and `isDirectoryShown` are updated on the activity.
 */
package app.ui.misc;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.obvetro.memoir.R;
import com.obvetro.memoir.ui.AlbumActivity;

import app.common.Logger;
import app.model.Directory;
import app.model.MediaInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * A `Thread` subclass, so a caller must call `start()`. Its `run()` reads and writes fields of the
 * activity from the worker thread.
 */
public final class AlbumLoader extends Thread {
    public final AlbumActivity activity;

    public AlbumLoader(AlbumActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        AlbumActivity activity = this.activity;
        ArrayList<MediaInfo> mergedList = new ArrayList();
        ArrayList<MediaInfo> videoList = new ArrayList();
        ArrayList<MediaInfo> imageList = new ArrayList();
        ArrayList<Directory> directoryList = new ArrayList();
        try {
            ContentResolver mContentResolver = activity.getContentResolver();
            // Page size: small for the first page, larger once items are loaded
            int recURL = activity.mediaItems.size() > 0 ? 6000 : 150;
            int type = activity.mediaType;
            // Type 2 falls into both branches and loads videos and images. Type 3 loads only
            // videos and type 1 only images.
            if (type == 2 || type == 3) {
                String[] videoProjection = new String[]{"_data", "_id", "title", "mime_type", "_size", "datetaken", "date_modified", "duration"};
                // The cutoff is concatenated into the SQL as a number. `<=` keeps rows whose
                // timestamp equals the cutoff.
                String videoSelection = "date_modified<=" + activity.startTime;
                Cursor videoCursor;
                // From API 30 the limit, sort and selection go in a Bundle under the
                // `ContentResolver` `QUERY_ARG_SQL_*` keys. Older versions append the limit to the
                // sort string, for example "date_modified desc limit 150".
                if (Build.VERSION.SDK_INT >= 30) {
                    Bundle queryArgs = new Bundle();
                    queryArgs.putString("android:query-arg-sql-limit", String.valueOf(recURL));
                    queryArgs.putString("android:query-arg-sql-sort-order", "date_modified desc");
                    if (!TextUtils.isEmpty(videoSelection)) {
                        queryArgs.putString("android:query-arg-sql-selection", videoSelection);
                    }
                    videoCursor = CompatReceiverRegistrar.queryContent(mContentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, queryArgs);
                } else {
                    videoCursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoProjection, videoSelection, null, "date_modified desc limit " + recURL);
                }
                try {
                    // A null cursor or an empty result skips the loop, leaving `videoList` empty.
                    if (videoCursor != null && videoCursor.moveToFirst()) {
                        while (true) {
                            String videoPath = videoCursor.getString(videoCursor.getColumnIndex("_data"));
                            String videoId = videoCursor.getString(videoCursor.getColumnIndex("_id"));
                            String videoMimeType = videoCursor.getString(videoCursor.getColumnIndex("mime_type"));
                            String videoSize = videoCursor.getString(videoCursor.getColumnIndex("_size"));
                            // MediaStore keeps `date_modified` in seconds since the epoch, and
                            // this value becomes the paging cursor.
                            long modifyTime = videoCursor.getLong(videoCursor.getColumnIndex("date_modified"));
                            String duration = videoCursor.getString(videoCursor.getColumnIndex("duration"));
                            // This constructor takes the duration before the size, unlike the
                            // image constructor below.
                            MediaInfo mInfo = new MediaInfo(videoId, videoPath, duration, videoSize, videoMimeType, modifyTime);
                            String directoryPath = new File(videoPath).getParent();
                            // Only items for which `isItemInDirectory` returns false are kept,
                            // both in `videoList` and in the folder groups.
                            if (!AlbumActivity.isItemInDirectory(mInfo, activity, directoryPath, activity.directories)) {
                                videoList.add(mInfo);
                                // When no group exists yet, a new `Directory` is created whose
                                // `medias` is this same list, so the add below fills the new
                                // group.
                                ArrayList medias = AlbumActivity.findDirectory(directoryPath, directoryList);
                                if (medias == null) {
                                    medias = new ArrayList();
                                    Directory directory = new Directory();
                                    directory.medias = medias;
                                    directory.directoryPath = directoryPath;
                                    directoryList.add(directory);
                                }
                                medias.add(mInfo);
                            }
                            // A failing `moveToNext` only ends the loop; rows read before it are
                            // kept.
                            try {
                                if (!videoCursor.moveToNext()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                    // Next page starts at the oldest video loaded so far
                    if (videoList.size() > 0) {
                        // Rows arrive in descending date order, so the last kept item is the
                        // oldest. For example, kept times 900, 850 and 820 set `startTime` to 820.
                        activity.startTime = videoList.get(videoList.size() - 1).modifyTime;
                    }
                } catch (Exception e) {
                    Logger.log("error", "====album", e);
                } finally {
                    if (videoCursor != null) {
                        videoCursor.close();
                    }
                }
            }
            if (activity.mediaType == 1 || activity.mediaType == 2) {
                String[] pictureProjection = new String[]{"_id", "_data", "_size", "mime_type", "width", "height", "date_modified"};
                // The `?` is bound to "image/%", so only rows whose MIME type starts with "image/"
                // match. The cutoff comes from `endTime`, separate from the video cutoff.
                String selection = "mime_type like ? and date_modified<=" + activity.endTime;
                String[] selectionArgs = new String[]{"image/%"};
                Cursor cursor;
                if (Build.VERSION.SDK_INT >= 30) {
                    Bundle queryArgs2 = new Bundle();
                    queryArgs2.putString("android:query-arg-sql-limit", String.valueOf(recURL));
                    queryArgs2.putString("android:query-arg-sql-sort-order", "date_modified desc");
                    queryArgs2.putString("android:query-arg-sql-selection", selection);
                    queryArgs2.putStringArray("android:query-arg-sql-selection-args", selectionArgs);
                    cursor = CompatReceiverRegistrar.queryContent(mContentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureProjection, queryArgs2);
                } else {
                    String orderBy = "date_modified desc LIMIT " + recURL;
                    cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictureProjection, selection, selectionArgs, orderBy);
                }
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        while (true) {
                            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            String filesize = cursor.getString(cursor.getColumnIndex("_size"));
                            String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
                            int width = cursor.getInt(cursor.getColumnIndex("width"));
                            int height = cursor.getInt(cursor.getColumnIndex("height"));
                            long imageModifyTime = cursor.getLong(cursor.getColumnIndex("date_modified"));
                            MediaInfo imageInfo = new MediaInfo(id, filePath, filesize, mimeType, width, height, imageModifyTime);
                            String pdir = new File(filePath).getParent();
                            if (!AlbumActivity.isItemInDirectory(imageInfo, activity, pdir, activity.directories)) {
                                imageList.add(imageInfo);
                                ArrayList dirMedias = AlbumActivity.findDirectory(pdir, directoryList);
                                if (dirMedias == null) {
                                    dirMedias = new ArrayList();
                                    Directory cd = new Directory();
                                    cd.medias = dirMedias;
                                    cd.directoryPath = pdir;
                                    directoryList.add(cd);
                                }
                                dirMedias.add(imageInfo);
                            }
                            // This runs for every row scanned, including skipped ones. After the
                            // loop it holds the last row's time, for example 800 for rows at 900,
                            // 850 and 800.
                            activity.endTime = imageModifyTime;
                            try {
                                if (!cursor.moveToNext()) {
                                    break;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            // `mergedList` is filled from both lists by `AlbumActivity.mergeByDate`.
            AlbumActivity.mergeByDate(activity, videoList, imageList, mergedList);
            // `isFirstLoad` is true whenever this page produced at least one item, and false for
            // an empty page.
            if (mergedList.size() > 0) {
                activity.isFirstLoad = true;
            } else {
                activity.isFirstLoad = false;
            }
            // The two summary groups are inserted at indexes 0 and 1 so they come before the
            // folder groups. The first holds the merged list and the second shares `videoList`,
            // each titled from string resources.
            Directory picture = new Directory();
            picture.directoryPath = activity.getString(R.string.album_title);
            picture.medias = mergedList;
            Directory video = new Directory();
            video.directoryPath = activity.getString(R.string.album_video);
            video.medias = videoList;
            directoryList.add(0, picture);
            directoryList.add(1, video);
            // Message 2 carries the directory list to the handler's thread.
            Message msg = activity.handler.obtainMessage();
            msg.what = 2;
            msg.obj = directoryList;
            activity.handler.sendMessage(msg);
            // With items, message 1 follows 20 ms later. With an empty page, `UiTaskRunnable(0,
            // this)` runs on the UI thread instead.
            if (activity.isFirstLoad) {
                activity.handler.sendEmptyMessageDelayed(1, 20);
            } else {
                activity.runOnUiThread(new UiTaskRunnable(0, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("error", "====album", e);
        }
        // This runs after success or any caught failure, so the flag is always reset when the
        // thread ends.
        activity.isDirectoryShown = false;
    }
}
