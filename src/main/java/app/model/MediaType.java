/*
 * Content kinds of a MediaItem, matched by name in MediaItem.fromJson.
 */
package app.model;

public enum  MediaType {

    AUDIO,

    TXT,

    VIDEO,

    IMG,

}
