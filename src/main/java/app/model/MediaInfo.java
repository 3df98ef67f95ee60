/*
 * Media file record whose natural order is newest first by modifyTime. One constructor takes a
 * duration and marks the item selected; the other takes width and height.
 */
package app.model;

import java.io.Serializable;

public final class MediaInfo implements Comparable, Serializable {

    public final long modifyTime;

    public final String id;

    /**
     * 文件名
     */
    public String title;

    /**
     * 本地路径
     */
    public final String path;

    /**
     * 缩略图地址
     */
    public String thumbPath;

    /**
     * 持续时间
     */
    public String duration;

    public final String size;

    public final String mimeType;

    public int width, height;

    public boolean selected;

    /**
     * 选中的次数
     */
    public int selectCount = 0;

    /**
     * Width and height stay 0 here, and selected starts true.
     */
    public MediaInfo(String id, String path, String duration, String size, String mimeType, long modifyTime) {
        super();
        this.id = id;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.mimeType = mimeType;
        this.modifyTime = modifyTime;
        this.selected = true;
    }

    /**
     * Duration is left null here, and selected stays false.
     */
    public MediaInfo(final String id, final String path, final String size, final String mimeType, final int width, final int height, final long modifyTime) {
        super();
        this.id = id;
        this.path = path;
        thumbPath = null;
        this.size = size;
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.modifyTime = modifyTime;
    }

    /**
     * Sorts in descending order: a modifyTime of 200 against 100 returns -1, so the newer item
     * comes first. Comparing the values rather than subtracting them avoids overflow when a long
     * difference is narrowed to int. A non-MediaInfo argument throws ClassCastException.
     */
    @Override
    public final int compareTo(final Object object) {
        final long otherModifyTime = ((MediaInfo) object).modifyTime;
        return this.modifyTime > otherModifyTime ? -1 : this.modifyTime < otherModifyTime ? 1 : 0;
    }

    @Override
    public final String toString() {
        return "MediaInfo [modifyTime=" + modifyTime + ", path=" + path + ", thumbPath=" + thumbPath
                + ", duration=" + duration + ", size=" + size + ", mimeType=" + mimeType + ", width="
                + width + ", height=" + height + ", id=" + id + "]";
    }

}
