/*
 * Sends the request to unlock a level when the unlock button is tapped, and shows the fragment's
 * loading indicator while it runs.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.controller.MainCommands;

class FragmentClickListener implements View.OnClickListener {

    final GameLevelFragment fragment;

    FragmentClickListener(GameLevelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The returned tag is stored so that onResult and onRequestFailed act only on the reply to
        // this request.
        fragment.pendingRequestTag = MainCommands.requestNamed(fragment.levelAlias, fragment.levelPosition, fragment.resultReceiver);
        fragment.setLoading(true);
    }
}
