/*
 * Carries three final values together when an article is chosen: the home fragment, a list of
 * strings and a long timestamp.
 */
package app.support;

import com.obvetro.memoir.ui.HomeFragment;

import java.util.List;

/**
 * 选择文章时带上的来源：首页、待加入文章的图片路径、用户id
 */
public class ArticleSource {
    public final HomeFragment fragment;
    public final List<String> articles;
    public final long timestamp;

    public ArticleSource(HomeFragment fragment, List<String> articles, long timestamp) {
        this.fragment = fragment;
        this.articles = articles;
        this.timestamp = timestamp;
    }
}
