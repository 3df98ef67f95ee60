package app.model;

/**
 * voice 表中的一条录音
 */
public class VoiceRecord {
    public int id;
    public long createTime;
    public long updateTime;
    /**
     * 本地文件路径
     */
    public String path;
}
