/*
 * An immutable milestone entry holding a title, its description text and whether it is completed.
 */
package app.ui.misc;

/**
 * 个人页的创作里程碑
 */
public class Achievement {
    public final String title;
    public final String description;
    public final boolean completed;

    public Achievement(String title, String description, boolean completed) {
        this.title = title;
        this.description = description;
        this.completed = completed;
    }
}
