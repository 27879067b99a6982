/*
 * Callbacks through which ConversationFragment, its touch listener and GestureHandler report
 * bubble insertion, responses, touch gestures, scroll direction and resume.
 */
package mobi.zenraria.ru.ui.shop;

import android.net.Uri;

import mobi.zenraria.ru.util.TouchEvent;

public interface ConversationListener {
    void onConversationResumed();
    void onBubbleInserted(int index, boolean replacing);
    void onResponseAdded(Uri uri);
    void onTextResponse(CharSequence text, String uri);
    void onTextMessage(String text);
    void onResponseUri(Uri uri);
    void onTouchGesture(TouchEvent event);
    void onScrolledUp();
    void onScrolledDown();
}
