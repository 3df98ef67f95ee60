/*
 * Labeled connection from one id to another, with no behavior.
 */
package app.model;

public final class Link {

    public long fromId;

    public long toId;

    public String label;
}
