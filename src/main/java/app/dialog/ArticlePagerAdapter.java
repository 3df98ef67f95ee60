/*
 * Splits the comment dialog's emoji list into pages of up to 21 items, shown in 7-column grids.
 * Each page is a new RecyclerView that is added to the pager container and removed when the pager
 * drops it. Only the last page's EmojiAdapter is told that it is last.
 */
package app.dialog;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

// 表情列表分页器
public final class ArticlePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
    // 我的父容器
    public final CommentDialog host;

    // 构造函数
    public ArticlePagerAdapter(CommentDialog host) {
        this.host = host;
    }

    /**
     * One slot is added to the emoji total before dividing by 21. So 20 emojis give 1 page, while
     * 21 give ceil(22 / 21) = 2, with no emojis on the second page.
     */
    @Override
    public int getCount() {
        // 表情列表 / 每行个数（7）* 行数限制（3）+ 1 个删除按钮
        return (int) Math.ceil((host.emojis.size() + 1) / 21d);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // 创建分页列表视图对象
        RecyclerView recyclerView = new RecyclerView(host.context, null);
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 7));
        // 添加当前页条目
        ArrayList<IndexedItem> pages = new ArrayList<>();
        // Page p covers indexes from p*21 up to, but not including, min(p*21 + 21, size); for
        // example, page 1 of 30 emojis takes 21 to 29.
        for (int i = position * 21, s = Math.min(i + 21, host.emojis.size()); i < s; i++) {
            pages.add((IndexedItem) host.emojis.get(i));
        }
        recyclerView.setAdapter(new EmojiAdapter(host, pages, position == getCount() - 1));
        // 添加到视图
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check matches a
        // page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
