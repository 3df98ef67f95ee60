/*
 * Defines the SQLite schema of memoir.db: onCreate builds five tables in one pass. The chapter and
 * content tables carry the same sync columns: serverId, serverLastUpdateTime, pushed and deleted.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：大纲(chapter)、文章内容(content)、AI聊天(ai_chat)、国际区号(countrycode)、语音(voice)
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "memoir.db";
    /**
     * SQLiteOpenHelper runs onCreate only when the database file does not exist yet. It compares
     * this number with the stored version to decide whether to call onUpgrade.
     */
    private static final int DB_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // serverId=-1 表示尚未上传；pushed、isArticle、deleted、isPublic、isCompleted 为 0/1
        db.execSQL("CREATE TABLE IF NOT EXISTS chapter (id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, name TEXT, "
                + "orderNum INTEGER DEFAULT 0, relatedId INTEGER DEFAULT -1, parentId INTEGER DEFAULT 0, "
                + "createTime INTEGER DEFAULT 0, updateTime INTEGER DEFAULT 0, serverId INTEGER DEFAULT -1, "
                + "serverLastUpdateTime INTEGER DEFAULT 0, pushed INTEGER DEFAULT 0, isArticle INTEGER DEFAULT 0, "
                + "deleted INTEGER DEFAULT 0, isPublic INTEGER DEFAULT 1, isCompleted INTEGER DEFAULT 0)");
        // type 为 MediaType 名称：TXT、IMG、AUDIO、VIDEO；url 为服务端地址，path 为本地文件
        db.execSQL("CREATE TABLE IF NOT EXISTS content (id INTEGER PRIMARY KEY AUTOINCREMENT, orderNum INTEGER DEFAULT 0, "
                + "parentId INTEGER DEFAULT 0, userId INTEGER, url TEXT, path TEXT, txt TEXT, type TEXT, "
                + "deleted INTEGER DEFAULT 0, createTime INTEGER DEFAULT 0, updateTime INTEGER DEFAULT 0, "
                + "serverId INTEGER DEFAULT -1, serverLastUpdateTime INTEGER DEFAULT 0, pushed INTEGER DEFAULT 0, "
                + "isAIGen INTEGER DEFAULT 0, showAI INTEGER DEFAULT 0)");
        // createTime has no default here, so a row inserted without it stores NULL rather than the
        // 0 used by the other tables.
        db.execSQL("CREATE TABLE IF NOT EXISTS ai_chat (id INTEGER PRIMARY KEY AUTOINCREMENT, articleId INTEGER, userId INTEGER, "
                + "role TEXT, content TEXT, createTime INTEGER, isAutomatic INTEGER DEFAULT 0, mode INTEGER DEFAULT 0)");
        // This table has no primary key or unique constraint, so duplicate country rows are
        // accepted and SQLite's implicit rowid is the only row identity.
        db.execSQL("CREATE TABLE IF NOT EXISTS countrycode (country TEXT, areacode INTEGER, timezone TEXT)");
        // IF NOT EXISTS on every statement lets onCreate run against a file that already holds
        // some of these tables without failing.
        db.execSQL("CREATE TABLE IF NOT EXISTS voice (id INTEGER PRIMARY KEY AUTOINCREMENT, createTime INTEGER, updateTime INTEGER, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
