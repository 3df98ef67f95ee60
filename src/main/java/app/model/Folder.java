/*
 * Named folder path whose folderId starts at -1.
 */
package app.model;

/**
 * 文件夹
 *
 */
public final class Folder {

    public String name;

    public String path;

    public long folderId = -1;

}
