/*
 * Receives the callbacks of one file download started for an ArticleEditAdapter and reports the
 * outcome to a waiting thread through results[0] and a CountDownLatch. Each outcome callback
 * writes the slot before counting the latch down, so a thread blocked on the latch reads the slot
 * only after it is set. One outcome also stores filePath on the MediaItem and in the database row
 * for item.localId under the adapter's bookId.
 */
package app.common;

import android.content.ContentValues;

import app.model.MediaItem;
import app.writing.WritingDao;

import java.util.concurrent.CountDownLatch;

public final class DownloadResultListener implements DownloadCallback
{
    public final CountDownLatch latch;
    public final ArticleEditAdapter downloader;
    public final String fileName;
    public final String url;
    /**
     * Shared with the caller; only index 0 is written, so the array needs at least one element.
     */
    public final boolean[] results;
    public final MediaItem item;
    public final String filePath;
    
    public DownloadResultListener(ArticleEditAdapter downloader, String fileName, String url, 
                                boolean[] results, CountDownLatch latch, MediaItem item, String filePath)
    {
        this.downloader = downloader;
        this.fileName = fileName;
        this.url = url;
        this.results = results;
        this.latch = latch;
        this.item = item;
        this.filePath = filePath;
    }
    
    @Override
    public final void onSuccess(String message, String path)
    {
        Logger.error("download", "下载失败: " + path + ", 原因: " + message, null);
        results[0] = false;
        latch.countDown();
    }
    
    @Override
    public final void onProgress(long l1, long l2) {}
    
    @Override
    public final void onFailure(String result, String path)
    {
        Logger.debug("download", "下载成功: " + result);
        results[0] = true;
        
        // 更新Content的path
        updateContentPath(item, filePath);
        
        latch.countDown();
    }
    
    @Override
    public final void onStart() 
    {
        Logger.debug("download", "开始下载" + fileName + ": " + url);
    }
    
    /**
     * 更新Content的path
     */
    private void updateContentPath(MediaItem item, String filePath) 
    {
        // A new DAO is opened and closed for this one update. Any exception, including one from
        // the DAO, is logged and not rethrown, so the caller still reaches the latch countDown
        // afterwards.
        try 
        {
            // 更新Content对象
            item.path = filePath;
            
            // 更新数据库
            ContentValues values = new ContentValues();
            values.put("path", filePath);
            
            WritingDao contentDao = new WritingDao(downloader.context);
            contentDao.openDatabase();
            boolean updateSuccess = contentDao.updateContent(item.localId, values, downloader.bookId);
            contentDao.close();
            
            if (updateSuccess) 
            {
                Logger.debug("download", "更新Content path成功: id=" + item.localId + ", path=" + filePath);
            } 
            else 
            {
                Logger.error("download", "更新Content path失败: id=" + item.localId, null);
            }
        } 
        catch (Exception ex) 
        {
            Logger.error("download", "更新Content path异常", ex);
        }
    }
}
