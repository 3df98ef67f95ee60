/*
 * Holds the data for one page of the article renderer: its type, the article node, child and
 * scroll item lists, an index that stays -1 until set, and text and path fields, such as the cover
 * path read by CoverLoader.
 */
package app.article.render;

import app.model.ArticleNode;
import app.model.Outline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PageItem
{
    public List children;
    public HashMap cache;
    public List<Outline> chapters;
    public List items;
	public String label;
	public int index;
	public ArticleNode entry;
	public String path;
	public String subtitle;
	public final int type;
	
	public PageItem(int newType)
	{
		type = newType;
		cache = null;
		index = -1;
	}
	
	/**
	 * Builds a type 3 page for a node, storing the given lists and the scroll index as passed.
	 */
	public static PageItem create(ArticleNode item, ArrayList children, ArrayList scrollItems, int scrollIndex)
	{
		PageItem pageItem = new PageItem(3);
		pageItem.entry = item;
		pageItem.children = children;
		pageItem.index = scrollIndex;
		pageItem.items = scrollItems;
		return pageItem;
	}
}
