/*
 * Shows a scrolling column of chat bubbles: user input bubbles, progress placeholders keyed by
 * request id, and response views that replace the progress view inside the matching request
 * container. Every child of the bubble container is looked up and grouped through its request-id
 * tag and, where set, its push tag. Touches on the overlay pass through ConversationTouchListener
 * and GestureHandler, which share currentTouch, swiping, scroller and headPosition with this
 * class. Events go to a weakly held ConversationListener and are skipped once it is null or
 * collected. The views exist only after onCreateView and onActivityCreated have run.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.core.util.Flags;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.builtin.catchall.CatchAllAgent;
import mobi.zenraria.ru.ui.EditTextActivity;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.ResponseBubble;
import mobi.zenraria.ru.util.TouchEvent;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.view.BubbleView;
import mobi.zenraria.ru.view.HonestScrollView;
import mobi.zenraria.ru.view.ScrollPositionListener;
import mobi.zenraria.ru.view.SpaciousLinearLayout;

public class ConversationFragment extends BaseFragment
        implements View.OnClickListener, ScrollPositionListener {

    WeakReference<ConversationListener> listenerRef;
    HonestScrollView scroller;
    private View rootView;
    private SpaciousLinearLayout bubblesContainer;

    android.support.v4.view.GestureDetectorCompat gestureDetector;
    TouchEvent currentTouch;
    /**
     * Scroll offset in pixels, read from a dimension resource and truncated to int, that separates
     * scrolled up from scrolled down and limits tap handling in GestureHandler.
     */
    int headPosition;

    /**
     * Set by GestureHandler when a gesture is taken as a swipe or a handled tap; while it is true,
     * ConversationTouchListener stops forwarding events to the scroller.
     */
    boolean swiping;

    @Override
    public void onScrollPosition(int position) {
        ConversationListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }

        if (listener != null) {
            // Only positions strictly above headPosition count as scrolled up: with headPosition
            // 200, a position of 250 gives onScrolledUp and a position of 200 gives
            // onScrolledDown.
            if (position > headPosition) {
                listener.onScrolledUp();
            }
            else {
                listener.onScrolledDown();
            }
        }
    }

    public static ConversationFragment newInstance(ConversationListener listener) {
        ConversationFragment f = new ConversationFragment();
        f.setListener(listener);

        return f;
    }

    private void setListener(ConversationListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_conversation, container, false);
        final View touchZone = rootView.findViewById(R.id.touch_layout);
        // The touchListener field is built at construction, so it already exists when this method
        // runs.
        touchZone.setOnTouchListener(touchListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This needs rootView from onCreateView, and scroller and bubblesContainer stay null until
        // this method runs, so the add and remove methods depend on it.
        scroller = (HonestScrollView) rootView.findViewById(R.id.bubbles_scroller);
        bubblesContainer = (SpaciousLinearLayout) rootView.findViewById(R.id.bubbles);
        headPosition = (int) getResources().getDimension(R.dimen.conversation_head_position);

        scroller.setOnEndScrollListener(this);

        gestureDetector = new android.support.v4.view.GestureDetectorCompat(getActivity(),
                new GestureHandler(this));
        // The scroller gets its own listener as well, so releases delivered straight to it also
        // report the scroll position.
        scroller.setOnTouchListener(new ScrollTouchListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();

        ConversationListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }
        if (listener != null) {
            listener.onConversationResumed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bubble_user:
                // addUserBubble attached this pending input to the clicked view.
                PendingInput input = (PendingInput)v.getTag(R.id.tag_pending_input);
                openEditor(input);
            break;
        }
    }

    private View.OnTouchListener touchListener = new ConversationTouchListener(this);

    public void clearOldBubbles() {
        int firstToRemove = 0;
        int lastToRemove = -1;
        int headReqId = Integer.MAX_VALUE;
        int N = bubblesContainer.getChildCount();

        // Finds the last child tagged push TRUE; trimming starts just after it, so that child and
        // everything before it stay, and with no such child trimming starts at 0.
        for (int i = 0; i < N; i++) {
            Object tail = bubblesContainer.getChildAt(i).getTag(R.id.tag_push);
            if (tail != null && tail == Boolean.TRUE) {
                firstToRemove = i+1;
            }
        }

        int cnt = 0;
        // Walks back from the newest child and counts changes of request id, so each request group
        // counts once. The walk stops above firstToRemove, and every child it reads must carry an
        // Integer request-id tag. Example: 30 children from 30 requests with no push; the count
        // reaches 10 at index 20, lastToRemove becomes 21, indices 0 to 20 are removed and 9
        // children remain.
        for (int i = N-1; i > firstToRemove; i--) {
            View v = bubblesContainer.getChildAt(i);
            int reqId = (Integer)v.getTag(R.id.tag_request_id);
            if (reqId != headReqId) {
                cnt++;
            }

            headReqId = reqId;
            if (cnt >= 10) {
                lastToRemove = i+1;
                break;
            }
        }

        // Fewer than 10 groups were found, so the range is empty and nothing is removed.
        if (lastToRemove == -1) {
            lastToRemove = firstToRemove;
        }

        // Index firstToRemove is removed on each pass because the later children shift down after
        // every removal.
        for (int i = firstToRemove; i < lastToRemove; i++) {
            bubblesContainer.removeViewAt(firstToRemove);
        }
    }

    public void removeBubblesAfter(int requestId) {
        int N = bubblesContainer.getChildCount();
        // Walking backwards lets removeViewAt(i) run without shifting the children still to be
        // visited; the walk ends at the first non-push child whose request id is at or below
        // requestId.
        for (int i = N-1; i >= 0; i--) {
            View v = bubblesContainer.getChildAt(i);

            // Skip pushed bubbles
            Object tag = v.getTag(R.id.tag_push);
            // Any push tag, TRUE or FALSE, makes the walk skip the child.
            if (tag != null) {
                continue;
            }

            int reqId = (Integer)v.getTag(R.id.tag_request_id);

            if (reqId > requestId) {
                bubblesContainer.removeViewAt(i);
            }
            else {
                break;
            }
        }
    }

    public void addUserBubble(PendingInput input, int requestId) {
        // Computed before the new view is added, so it describes the previous last child.
        boolean replacing = canAppendBubble();

        View bubbleLayout = getActivity().getLayoutInflater()
                .inflate(R.layout.bubble_user, bubblesContainer, false);

        // The request id goes on the outer layout, where the trim, remove and lookup methods read
        // it; the pending input and the type go on the inner bubble that handles clicks.
        bubbleLayout.setTag(R.id.tag_request_id, requestId);

        View bubble = bubbleLayout.findViewById(R.id.bubble_user);
        bubble.setTag(R.id.tag_pending_input, input);
        bubble.setTag(R.id.tag_type, 0);
        bubble.setOnClickListener(this);

        View icon = bubbleLayout.findViewById(R.id.bubble_user_macro);
        icon.setVisibility(View.GONE);

        TextView body = (TextView) bubbleLayout.findViewById(R.id.bubble_user_text);
        // The text is shown in double quotes, so hello is displayed as "hello".
        body.setText(String.format("\"%s\"", input.getText()));

        bubblesContainer.addView(bubbleLayout);
        notifyBubbleAdded(replacing);
    }

    public void addProgressBubble(int requestId, boolean isFlowInput) {
        boolean replacing = canAppendBubble();

        // This container holds a progress view until addResponse finds it by request id and swaps
        // in the response.
        ViewGroup bubbleLayout =
                (ViewGroup) getActivity().getLayoutInflater()
                        .inflate(R.layout.bubble_container, bubblesContainer, false);
        bubbleLayout.setTag(R.id.tag_request_id, requestId);

        View progress = getActivity().getLayoutInflater()
                .inflate(R.layout.bubble_progress, bubbleLayout, false);

        bubbleLayout.addView(progress);

        bubblesContainer.addView(bubbleLayout);

        // Only flow input notifies the listener; otherwise the progress bubble is added silently.
        if (isFlowInput) {
            notifyBubbleAdded(replacing);
        }
    }

    private void notifyBubbleAdded(boolean replacing) {
        // Both callers append before notifying, so this is the index of the bubble just added.
        int index = bubblesContainer.getChildCount()-1;

        ConversationListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }

        if (listener != null) {
            listener.onBubbleInserted(index, replacing);
        }
    }

    public void scrollToBubble(int index) {
        // getTop is measured within the bubble container, and an index past the end gives a null
        // child and a NullPointerException.
        int scrollNewY = bubblesContainer.getChildAt(index).getTop();
        scroller.smoothScrollTo(0, scrollNewY);
    }

    public void setContentTop(int y) {
        bubblesContainer.setTopSpacing(y);
    }

    /**
     * Keeps room above the bubbles, so the bubble at index can be scrolled up to the head
     * position (PIN_BUBBLE, followed by a scroll to it) however few bubbles come before it.
     */
    public void pinBubble(int index) {
        // The index is only checked for existence; the spacing set is headPosition whichever
        // bubble is named.
        if (bubblesContainer.getChildAt(index) != null) {
            setContentTop(headPosition);
        }
    }

    /**
     * Returns false for an empty container and true when the last child has no push tag or a push
     * tag of FALSE; callers pass the result on as replacing.
     */
    private boolean canAppendBubble() {
        if (bubblesContainer.getChildCount() == 0) {
            return false;
        }

        Object tag = bubblesContainer.getChildAt(
                bubblesContainer.getChildCount()-1).getTag(R.id.tag_push);

        return tag == null || tag == Boolean.FALSE;
    }

    public void addResponsePair(Pair<Uri, ResponseBubble> pair) {
        // Removing first means a response that arrives again for the same uri replaces the old
        // view, and a null second only removes it.
        removeResponse(pair.first);

        ResponseBubble bubble = pair.second;
        if (bubble != null) {
            addResponse(bubble);
        }
    }

    public void removeResponse(Uri uri) {
        TraceLog.debug(8,
                "Removing response %s", TraceLog.uriToString(uri));
        // The request id in the uri must be numeric, or parseInt throws NumberFormatException.
        int requestId = Integer.parseInt(AssistUris.getRequestId(uri));
        String responseId = AssistUris.getResponseId(uri);

        // The search runs from the end, so the most recently added child with this request id is
        // the one taken.
        BubbleView requestBubble = (BubbleView)findBubbleByTag(bubblesContainer,
                R.id.tag_request_id, requestId);

        if (requestBubble != null) {
            View responseBubble = findBubbleByTag(requestBubble, R.id.tag_response_id, responseId);
            if (responseBubble != null) {
                requestBubble.removeView(responseBubble);
            }

            // Once the last response is removed, a progress view is put back so the request shows
            // as pending again.
            if (requestBubble.getChildCount() == 0) {
                requestBubble.addView(getActivity().getLayoutInflater()
                        .inflate(R.layout.bubble_progress, requestBubble, false));
            }
        }
    }

    private void addResponse(ResponseBubble bubble) {
        TraceLog.debug(8,
                "Adding response %s", TraceLog.uriToString(bubble.getUri()));
        Uri uri = bubble.getUri();
        // A response without a uri cannot be matched to a request, so it is dropped.
        if (uri == null) {
            return;
        }

        int requestId = Integer.parseInt(AssistUris.getRequestId(uri));
        String responseId = AssistUris.getResponseId(uri);

        BubbleView requestBubble = (BubbleView)findBubbleByTag(bubblesContainer,
                R.id.tag_request_id, requestId);

        if (requestBubble == null) {
            CoreLog.traceFormat("There is no request for response %s. Ignoring",
                    TraceLog.uriToString(uri));
            return;
        }

        // The progress placeholder added by addProgressBubble or removeResponse is removed before
        // the response view is created.
        View progressBlock = requestBubble.findViewById(R.id.bubble_progress);
        if (progressBlock != null) {
            requestBubble.removeView(progressBlock);
        }

        View bubbleView = bubble.createView(getActivity(), requestBubble);
        // If no view is produced, the container is left without its progress view and the listener
        // is not told.
        if (bubbleView == null) {
            return;
        }

        // Tagging the view with the response id lets removeResponse find it later.
        bubbleView.setTag(R.id.tag_response_id, responseId);

        // Type 2 marks a response from CatchAllAgent and 1 any other response, while user bubbles
        // carry 0.
        requestBubble.setTag(R.id.tag_type, updateBubbleType(bubble));

        // bubble items should have the same left margin.
        LinearLayout.LayoutParams lparams = (LinearLayout.LayoutParams)requestBubble.getLayoutParams();
        lparams.leftMargin = (int) AssistantApplication.getAppContext().getResources().getDimension(R.dimen.bubble_chat_margin_left);
        requestBubble.setLayoutParams(lparams);
        // Measured after the progress view is gone, so it is true only for the first response in
        // this container.
        boolean wasEmpty = requestBubble.getChildCount() == 0;
        requestBubble.addView(bubbleView);

        // These flags only produce trace output here.
        if (Flags.hasFlagOne(bubble.getResponseData())) {
            CoreLog.traceFormat("Response %s is modal", TraceLog.uriToString(uri));
        }
        if (Flags.hasFlagSixteen(bubble.getResponseData())) {
            CoreLog.traceFormat("Response %s is question", TraceLog.uriToString(uri));
        }

        ConversationListener listener = null;
        if (listenerRef != null) {
            listener = listenerRef.get();
        }

        // Only the first response of a request reaches onResponseUri and the text callbacks. The
        // uri is passed when flag sixteen is set and null otherwise, and command text goes to
        // onTextMessage instead of onTextResponse.
        if (wasEmpty) {
            Uri questionUri = Flags.hasFlagSixteen(bubble.getResponseData()) ? uri : null;
            CharSequence text = bubble.getText();
            String response = uri.toString();

            if (listener != null) {
                listener.onResponseUri(questionUri);
                if (ChatbotClient.isCommand(text)) {
                    listener.onTextMessage(text.toString());
                }
                else {
                    listener.onTextResponse(text, response);
                }
            }
        }

        // Every added response is reported here, whether first or later.
        if (listener != null) {
            listener.onResponseAdded(uri);
        }
    }

    private View findBubbleByTag(ViewGroup containerView, int tagKey, Object value) {
        for (int i = containerView.getChildCount()-1; i >= 0; i--) {
            View v = containerView.getChildAt(i);
            Object tag = v.getTag(tagKey);
            // equals lets a boxed Integer tag match an int request id, which autoboxes to Integer
            // when passed in.
            if (tag != null && tag.equals(value)) {
                return v;
            }
        }
        return null;
    }

    private int updateBubbleType(ResponseBubble bubble) {
        int bubbleType = 1;
        ComponentName component = bubble.getComponent();
        if (component != null) {
            String fullName = component.getShortClassName();
            // lastIndexOf returns -1 when the name has no dot, so the whole name is kept; both
            // a.b.CatchAllAgent and .CatchAllAgent give CatchAllAgent.
            String shortName = fullName.substring(fullName.lastIndexOf(".") + 1);
            if (CatchAllAgent.class.getSimpleName().equals(shortName)) {
                bubbleType = 2;
            }
        }

        return bubbleType;
    }

    private void openEditor(PendingInput input) {
        Intent intent = new Intent(AssistantApplication.getAppContext(), EditTextActivity.class)
                .putExtra("mobi.dorvaza.intent.extra.PENDING_INPUT", input);
        // Starts EditTextActivity with request code 1, passing the pending input as an extra.
        startActivityForResult(intent, 1);
    }
}
