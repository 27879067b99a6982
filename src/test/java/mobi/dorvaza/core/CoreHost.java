package mobi.dorvaza.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;

/**
 * Binds DispatcherService as HomeActivity does and stands in for the system's side of binding:
 * Robolectric connects a bindService only to a binder made beforehand, so each agent is created
 * and bound here with the intent the dispatcher's AgentConnection will bind it with.
 */
public final class CoreHost implements ResultListener {
    public final Application app = RuntimeEnvironment.getApplication();
    public final DispatcherService service;
    public final CoreService core;
    /**
     * The ids come from the listener callbacks below, in the order they arrive.
     */
    final List<String> inputIds = new ArrayList<>();
    final List<String> requestIds = new ArrayList<>();
    /**
     * Each response is kept with its request's URI, in arrival order; indexes taken before a
     * phrase mark where its answers start.
     */
    public final List<Pair<Uri, Response>> responses = new ArrayList<>();
    /** The hosted agents, one instance a service as on a device. */
    public final Map<Class<?>, Service> agents = new HashMap<>();

    public CoreHost(Class<?>... agents) {
        // The dispatcher is bound with the URI made from the package and the locale, as its data.
        Uri uri = AssistUris.buildUri(app.getPackageName(), app.getResources().getConfiguration().locale);
        Intent intent = new Intent(null, uri).setClass(app, DispatcherService.class);
        service = Robolectric.buildService(DispatcherService.class, intent).create().get();
        // onBind is called directly, since no system side is there to bind it.
        core = (CoreService) service.onBind(intent);
        // The listener is set before any agent is hosted, so no response is missed.
        core.setListener(this);
        for (Class<?> agent : agents) {
            host(agent, null);
        }
        settle();
    }

    /** Hosts the agent class, or the given binder under its name when binder is not null. */
    @SuppressWarnings("unchecked")
    public void host(Class<?> agent, IBinder binder) {
        ComponentName component = new ComponentName(app, agent);
        // This must be the intent AgentConnection binds with, or the binder is not handed over.
        Intent bind = new Intent("mobi.dorvaza.intent.action.COMMAND").setComponent(component)
                .putExtra("mobi.dorvaza.intent.extra.SESSION", core.getSession());
        if (binder == null) {
            // Hosting the same class again creates and stores a new instance in place of the old
            // one.
            Service instance = Robolectric.buildService((Class<Service>) agent, bind).create().get();
            agents.put(agent, instance);
            binder = instance.onBind(bind);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }

    /** Runs the dispatcher thread and the main looper until both are done. */
    public void settle() {
        // Work posted on one looper can post to the other, so both are idled in turn. Eight rounds
        // bound the back and forth.
        for (int i = 0; i < 8; i++) {
            shadowOf(service.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until count responses came, for agents that answer from their own background thread. */
    public Response awaitResponses(int count) throws InterruptedException {
        // Counts from the first response ever kept and returns the count-th one. If fewer came
        // before the deadline, get throws.
        return await(0, count).get(count - 1);
    }

    public Response say(String text) {
        int count = responses.size();
        core.sendInput(new PendingInput(core.getOrigin(), text));
        settle();
        // The result is null when the phrase got no response.
        return responses.size() > count ? responses.get(responses.size() - 1).second : null;
    }

    /** Says the text and waits (agents answer on their own threads) until count more responses came. */
    public List<Response> say(String text, int count) {
        int start = responses.size();
        core.sendInput(new PendingInput(core.getOrigin(), text));
        return await(start, count);
    }

    /** Answers the response (its question's scope applies) and waits until count more responses came. */
    public List<Response> answer(Response to, String text, int count) {
        int start = responses.size();
        // The response's URI as origin puts the text in that question's scope.
        core.sendInput(new PendingInput(to.getUri(), text));
        return await(start, count);
    }

    /** Waits up to 20 s, settling, until the responses since start are count or more; returns them. */
    public List<Response> await(int start, int count) {
        // After 20 s, await returns whatever came, which may be fewer than count.
        long end = System.currentTimeMillis() + 20000;
        do {
            settle();
            try {
                // The pause lets agents' own threads post their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (responses.size() - start < count && System.currentTimeMillis() < end);
        // A final settle runs work posted after the last response.
        settle();
        List<Response> result = new ArrayList<>();
        // The answers are copied, so responses that come later do not show up in the returned
        // list.
        for (Pair<Uri, Response> pair : responses.subList(start, responses.size())) {
            result.add(pair.second);
        }
        return result;
    }

    /** Answers a response: the UI sends a follow-up with the response's URI as its origin. */
    public Response answer(Response to, String text) {
        core.sendInput(new PendingInput(to.getUri(), text));
        settle();
        return last();
    }

    public Response last() {
        // Throws when no response has come yet.
        return responses.get(responses.size() - 1).second;
    }

    /** The text that the RemoteViews show in the TextView viewId. */
    public String text(RemoteViews views, int viewId) {
        // Each call inflates a new view tree from the RemoteViews.
        return ((TextView) views.apply(app, null).findViewById(viewId)).getText().toString();
    }

    /** Shows the RemoteViews as the UI does, taps the view and lets the dispatcher handle it. */
    public void click(RemoteViews views, int viewId) {
        // The views are applied into a parent, as the UI shows them, before the tap.
        views.apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
        settle();
    }

    @Override
    public void onInputProcessing(PendingInput pendingInput, String result) {
        inputIds.add(result);
    }

    @Override
    public void onRequestProcessing(PendingRequest pendingRequest, String result) {
        requestIds.add(result);
    }

    @Override
    public void onResponsePrepared(Uri request, Response response) {
        responses.add(Pair.create(request, response));
    }
}
