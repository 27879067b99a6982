package mobi.zenraria.ru.ui.shop;

import android.text.TextUtils;

import mobi.zenraria.ru.controller.MainCommands;
import mobi.zenraria.ru.ui.views.ResultCallback;

/**
 * On confirmation records purchase 2, then posts to VK when share data is complete, or else
 * requests it.
 */
class HintConfirmListener implements ResultCallback {
    final GameFragment fragment;

    HintConfirmListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            fragment.purchaseComplete(2);
            if (fragment.levelInfo.isShareReady()
                && !TextUtils.isEmpty(fragment.levelInfo.getShareUrl())
                && !TextUtils.isEmpty(fragment.levelInfo.getShareText())) {
                fragment.postVk();
            } else {
                // A request starts only when no token is pending, so repeated taps add no
                // duplicates.
                if (TextUtils.isEmpty(fragment.pendingToken)) {
                    fragment.buyButtons[2].setProgress(true);
                    fragment.hintRequest = MainCommands.requestByIndex(fragment.levelIndex, fragment.resultReceiver);
                }
            }
        }
    }
}
