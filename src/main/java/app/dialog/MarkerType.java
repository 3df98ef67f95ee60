/*
 * An empty marker interface; implementing it only tags a type.
 */
package app.dialog;

public interface MarkerType {
}
