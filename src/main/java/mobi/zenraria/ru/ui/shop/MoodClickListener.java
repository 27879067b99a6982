/*
 * Opens the mood dialog in the HUD's child fragment manager, with its actions routed through this
 * listener. There is no tag lookup, so each click shows a new dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class MoodClickListener implements View.OnClickListener {
    final HudFragment hud;

    MoodClickListener(final HudFragment hud) {
        this.hud = hud;
    }

    @Override
    public void onClick(View v) {
        MoodDialogFragment.newInstance(new MoodDialogActions(this)).show(hud.getChildFragmentManager(), "TAG_MOOD_FRAGMNET");
    }
}
