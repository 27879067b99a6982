package mobi.zenraria.ru;

import mobi.zenraria.game.android.ru.R;

/**
 * GameButtonView's styled attributes, in the order it reads them by index (normal image, pressed
 * image, title, price style: 0 coins, 1 energy); their ids ascend in that order, as
 * obtainStyledAttributes needs.
 */
public final class GameButtonStyles {
    /**
     * Reordering or inserting entries shifts the indexes GameButtonView reads, and the ids must
     * stay ascending.
     */
    public static final int[] GameButtonView = {
            R.attr.gameButtonImage, R.attr.gameButtonImagePressed, R.attr.gameButtonText, R.attr.gameButtonPriceStyle };
}
