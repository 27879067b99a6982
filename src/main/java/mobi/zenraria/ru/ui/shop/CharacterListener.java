package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.animation.FrameSpec;

/**
 * Follows the character's animation: the start of each frame set and each frame change.
 */
public interface CharacterListener {
    /**
     * onStartAnimation comes once per frame set, then onFrameChange for each frame.
     */
    void onStartAnimation(FrameSpec spec);

    void onFrameChange(FrameSpec spec);
}
