/*
 * Passes each message's what code and String text to the owner's controller unless the owner is
 * silenced.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Handler;
import android.os.Message;

import mobi.zenraria.ru.AssistantApplication;

class MessageHandler extends Handler {
    final CharacterFragment owner;

    MessageHandler(CharacterFragment owner) {
        this.owner = owner;
    }

    @Override
    public void dispatchMessage(Message msg) {
        // On tablets, code 3 is dropped entirely.
        if ( !(AssistantApplication.isTablet() && msg.what == 3)) {
            int what = msg.what;
            // obj must be a String or null, or the cast throws.
            final String text = (String)msg.obj;

            if (what == 2) {
                // Code 2 updates currentMood even while the owner is silenced.
                owner.currentMood = text;
            }

            if (!owner.isSilenced) {
                owner.controller.triggerTag(what, text);
            }
        }
    }
}
