package mobi.zenraria.ru.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.TextView;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Scope;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleActionListener;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.core.response.ResponseTypes;
import mobi.zenraria.game.android.ru.R;

/**
 * An agent's response as the conversation shows it: the text to speak and the view out of the
 * response's payload (a text, an Utterance of a view and its speech, a Bubble, RemoteViews or a
 * RemoteListView). A tap on a list opens the list screen (BubbleListActivity for a bubble with a
 * list intent, RemoteListActivity for a RemoteListView).
 */
public class ResponseBubble implements View.OnClickListener {

    private final Response response;
    private final Object view;
    private final CharSequence text;
    private BubbleActionListener listener;

    private ResponseBubble(Response response, Object view, CharSequence text) {
        this.response = response;
        this.view = view;
        this.text = text;
    }

    /**
     * The Utterance is unwrapped first so that its value can itself be text. Its text wins over a
     * text value: Utterance("+3, дождь", "Завтра дождь") gives text "Завтра дождь" and no view.
     */
    public static ResponseBubble create(Context context, Response response) {
        Object payload = response.getPayload();
        CharSequence text = null;
        if (payload instanceof Utterance) {
            text = ((Utterance) payload).getText();
            payload = ((Utterance) payload).getValue();
        }
        if (payload instanceof CharSequence) {
            if (text == null) {
                text = (CharSequence) payload;
            }
            // A text payload leaves no view; createView then builds a text bubble from the text.
            payload = null;
        }
        if (payload instanceof Bubble) {
            ((Bubble) payload).setUri(response.getUri());
        }
        return new ResponseBubble(response, payload, text);
    }

    public void setUpdateListener(BubbleActionListener listener) {
        // The listener is kept for every payload, but only a Bubble receives it.
        this.listener = listener;
        if (view instanceof Bubble) {
            ((Bubble) view).setActionListener(listener);
        }
    }

    public Uri getUri() {
        return response.getUri();
    }

    public ComponentName getComponent() {
        return response.getComponent();
    }

    public Scope getResponseData() {
        return response.getDestination();
    }

    public CharSequence getText() {
        return text;
    }

    public int getContentType() {
        // Bit flags: text alone gives TEXT, both give TEXT | VIEW, neither gives 0. Empty text
        // counts as no text.
        return (text != null && text.length() > 0 ? ResponseTypes.TEXT : 0)
                | (view != null ? ResponseTypes.VIEW : 0);
    }

    /**
     * The view of the payload, or a text bubble of the text; null when there is neither.
     */
    public View createView(Context context, ViewGroup parent) {
        View result = null;
        if (view instanceof Bubble) {
            result = ((Bubble) view).createView(context, parent);
            // A list id other than -1 marks a bubble with a list, whose view opens the list screen
            // on tap.
            if (((Bubble) view).getListViewId() != -1) {
                // A list alone (its rows come in the list screen) shows as the text of its speech.
                if (result instanceof AdapterView) {
                    result = textView(context, parent);
                }
                result.setOnClickListener(this);
            }
        } else if (view instanceof RemoteViews) {
            // RemoteViews get no click listener, so a tap never reaches onClick.
            result = ((RemoteViews) view).apply(context, parent);
        } else if (view instanceof RemoteListView) {
            result = ((RemoteListView) view).getViews().apply(context, parent);
            result.setOnClickListener(this);
        } else if (text != null) {
            result = textView(context, parent);
        }
        return result;
    }

    private View textView(Context context, ViewGroup parent) {
        View result = LayoutInflater.from(context).inflate(R.layout.bubble_response_text, parent, false);
        ((TextView) result.findViewById(R.id.text)).setText(text);
        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only Bubble lists and RemoteListView views get this listener, so the else branch only
        // sees a RemoteListView.
        if (view instanceof Bubble) {
            intent = new Intent(v.getContext(), BubbleListActivity.class)
                    .putExtra("mobi.dorvaza.util.response.BubbleListActivity.intent.extra.BUBBLE", (Bubble) view);
        } else {
            intent = new Intent(v.getContext(), RemoteListActivity.class)
                    .putExtra("RemoteListActivity.intent.extra.LIST", (RemoteListView) view);
        }
        v.getContext().startActivity(intent);
    }
}
