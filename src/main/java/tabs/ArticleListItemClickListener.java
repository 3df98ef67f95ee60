package tabs;

/**
 * Listener type that Slider keeps for taps on its items; Slider itself reports no taps yet.
 */
public interface ArticleListItemClickListener {
}
