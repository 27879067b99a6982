/*
 * Broadcast receiver that redraws the HUD from its stored values whenever it fires. It reloads
 * nothing itself.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HudUpdateReceiver extends BroadcastReceiver {
    final HudFragment hud;

    HudUpdateReceiver(final HudFragment hud) {
        super();
        this.hud = hud;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        hud.updateHud();
    }
}
