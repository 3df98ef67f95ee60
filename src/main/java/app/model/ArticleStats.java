package app.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 个人页的写作统计，由 WritingDao.buildStatistics 生成
 */
public class ArticleStats {

    // 文章进度
    public int articleCount;
    public int completedCount;
    public int inProgressCount;
    public int notStartedCount;
    public long totalWords;
    public int averageWords;
    public long lastEditTime;
    public HashMap<String, Integer> pathWordCounts = new HashMap<>();

    // 内容统计
    public int contentCount;
    public int aiGenCount;
    public int manualCount;

    // 章节统计
    public int chapterCount;
    public int topChapterCount;
    public int chapterDepth;

    // 创作历程
    public long firstCreateTime;
    public int creationDays;
    public int aiChatCount;

    // 文章亮点：文章id及数量
    public long longestArticleId;
    public int longestArticleWords;
    public long mostAudioArticleId;
    public int audioCount;
    public long mostImageArticleId;
    public int imageCount;
    public long mostVideoArticleId;
    public int videoCount;

    public ArrayList<SyncTask> recentArticles = new ArrayList<>();
    public ArrayList<Progress> chapterProgress = new ArrayList<>();
    public ArrayList<String> suggestions = new ArrayList<>();
}
