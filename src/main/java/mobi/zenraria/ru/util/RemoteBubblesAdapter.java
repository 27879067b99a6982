/*
 * List adapter backed by a remote IBubbleList. getView inflates a new row each time, fills it at
 * once with a placeholder from getBubble, and posts a BubbleLoader to a background handler; that
 * loader later fetches getNextBubble and swaps in the real view on the main thread. The loader
 * task is stored as a view tag so that a recycled row cancels its pending load, and
 * cancelPendingLoads clears both handlers.
 */
package mobi.zenraria.ru.util;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.IBubbleList;
import mobi.dorvaza.util.HandlerFactory;
import mobi.zenraria.game.android.ru.R;

final class RemoteBubblesAdapter extends BaseAdapter {

    final IBubbleList remoteBubbles;
    final BubbleListActivity activity;
    final Handler mainHandler;
    private final Handler loaderHandler;

    public RemoteBubblesAdapter(BubbleListActivity activity, IBubbleList apiBubbles) {
        super();

        this.activity = activity;
        this.remoteBubbles = apiBubbles;

        this.mainHandler = new Handler(Looper.getMainLooper());
        this.loaderHandler = HandlerFactory.createHandler("remote_list", null);
    }

    /**
     * A remote failure reports zero rows rather than throwing.
     */
    @Override
    public int getCount() {
        try {
            return remoteBubbles.getCount();

        }
        catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * Item and id are both just the position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = activity.getLayoutInflater();

        // A recycled row is discarded, because a new one is always inflated, so its queued load is
        // removed before it runs for a stale position.
        if (convertView != null) {
            //WARN: все пендинговые поиски отменяем здесь
            Runnable task = (Runnable) convertView.getTag(R.id.tag_loader);
            if (task != null) {
                loaderHandler.removeCallbacks(task);
            }
        }

        //WARN: здесь всегда создаем новую вьюху
        convertView = inflater.inflate(R.layout.bubble_list_item, parent, false);

        Bubble bubble;
        ViewGroup bubbleLoader = (ViewGroup) convertView.findViewById(android.R.id.content);
        try {
            //запускаем в лоадере поиск нужной вьюхи
            BubbleLoader task = new BubbleLoader(this, position, bubbleLoader);
            loaderHandler.post(task);
            //сохраняем ссылку на задачу
            convertView.setTag(R.id.tag_loader, task);
            //получаем объект для позиции
            bubble = remoteBubbles.getBubble(position);
        }
        catch (RemoteException e) {
            // A remote failure returns the row without its placeholder.
            return convertView;
        }

        //вставляем для отображения заглушку
        bubbleLoader.addView(bubble.createViewFor(activity, bubbleLoader, activity.bubble));
        return convertView;
    }

    /**
     * Passing null removes every queued runnable and message on both the main and loader handlers.
     */
    public void cancelPendingLoads() {
        mainHandler.removeCallbacksAndMessages(null);
        loaderHandler.removeCallbacksAndMessages(null);
    }
}
