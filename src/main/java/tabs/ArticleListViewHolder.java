package tabs;

/**
 * Click target type taken by Slider.setOnClickListener; Slider keeps no reference to it.
 */
public interface ArticleListViewHolder {
}
