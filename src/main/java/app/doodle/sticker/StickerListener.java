package app.doodle.sticker;

/**
 * Told when the user selects a shape sticker (BaseStickerView) by touching it.
 */
public interface StickerListener {

    void addAndRefresh(BaseStickerView view);
}
