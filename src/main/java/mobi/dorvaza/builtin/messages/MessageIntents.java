package mobi.dorvaza.builtin.messages;

import android.content.Intent;
import android.net.Uri;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

/**
 * Intents that open a mail composer.
 */
public class MessageIntents {

    /**
     * A new e-mail to the support address (string support_email), its subject naming the app.
     */
    public static Intent createSupportEmailIntent() {
        String address = AssistantApplication.getAppContext().getString(R.string.support_email);
        // SENDTO with a mailto URI offers only mail apps. The subject is the app name, a space and
        // the version, e.g. "App 2.1".
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address))
                .putExtra(Intent.EXTRA_SUBJECT, AssistantApplication.getAppContext().getString(R.string.app_name)
                        + " " + AssistantApplication.getVersionName());
    }
}
