/*
 * Single callback through which the chosen page width and height arrive.
 */
package app.dialog;

/**
 * Receives the page size (in millimetres) confirmed in the ExportPdfDialog.
 */
public interface ExportCallback {
    void onPositionPicked(float width, float height);
}
