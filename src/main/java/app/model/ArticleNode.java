/*
 * Outline node that adds a completion flag and an untyped children list.
 */
package app.model;

import java.util.ArrayList;

public final class ArticleNode extends Outline {

    /**
     * 是否写完文章
     */
    public boolean completed;

    public final ArrayList children = new ArrayList<>();

}
