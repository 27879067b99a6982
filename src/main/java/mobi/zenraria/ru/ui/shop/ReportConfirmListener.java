/*
 * When the report-confirm dialog closes with OK, sends an "incorrect" report built from the
 * chatbot's latest exchange and hands the outcome to the fragment's result receiver.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.util.ChatbotClient;

class ReportConfirmListener implements DismissListener {
        final SettingsFragment fragment;

        ReportConfirmListener(SettingsFragment fi) {
            fragment = fi;
        }

        @Override
        public void onDialogDismissed(boolean ok) {
            // A cancelled dialog sends nothing.
            if (ok)
                ContactCommands.requestDetailed("incorrect",
                        ChatbotClient.getMessageCount(),
                        ChatbotClient.getLastResponseTime(),
                        ChatbotClient.getLastInput(), fragment.resultReceiver);
        }
    }
