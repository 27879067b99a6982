/*
 * Opens the experience dialog with the figures HudFragment last loaded into its static fields, and
 * at most one at a time because of the tag check. Before the profile loads, all four values are
 * still -1.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ExpClickListener implements View.OnClickListener {
    final HudFragment hud;

    ExpClickListener(final HudFragment hud) {
        this.hud = hud;
    }

    @Override
    public void onClick(View v) {
        if (hud.getChildFragmentManager().findFragmentByTag("TAG_EXP_FRAGMNET") == null) {
            ExpDialog.newInstance(HudFragment.currentExp, HudFragment.maxExp, HudFragment.level, HudFragment.expBonus)
                    .show(hud.getChildFragmentManager(), "TAG_EXP_FRAGMNET");
        }
    }
}
