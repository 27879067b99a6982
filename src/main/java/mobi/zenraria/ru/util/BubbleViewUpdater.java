/*
 * Posted to the main handler by BubbleLoader: it builds the view for the loaded bubble and
 * replaces everything in the row container, which drops the placeholder, with that view.
 */
package mobi.zenraria.ru.util;

import android.view.View;
import android.view.ViewGroup;

import mobi.dorvaza.client.content.Bubble;

class BubbleViewUpdater implements Runnable {

    private final ViewGroup container;
    private final Bubble bubble;
    final RemoteBubblesAdapter adapter;

    public BubbleViewUpdater(RemoteBubblesAdapter adapter, ViewGroup container, Bubble bubble) {
        this.adapter = adapter;
        this.container = container;
        this.bubble = bubble;
    }

    @Override
    public void run() {
        //создаем вьюху для загруженного объекта
        View detailItemView = bubble.createViewFor(adapter.activity, container, adapter.activity.bubble);
        //подменяем заглушку
        container.removeAllViews();
        container.addView(detailItemView);
    }
}
