package app.dialog;

/**
 * 分享平台项：lowIndex 为平台编号，midIndex 为图标资源id，highIndex 为名称字符串资源id
 */
public class TripleIndex {
    public int lowIndex;
    public int midIndex;
    public int highIndex;
}
