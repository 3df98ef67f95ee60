package app.gesture;

/**
 * 编辑框长按菜单项：类型和显示文字
 */
public class CustomEditInsertData {
    public final int type;
    public final String title;

    public CustomEditInsertData(int type, String title) {
        this.type = type;
        this.title = title;
    }
}
