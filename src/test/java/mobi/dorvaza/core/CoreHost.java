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
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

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
    final List<String> inputIds = new ArrayList<>();
    final List<String> requestIds = new ArrayList<>();
    public final List<Pair<Uri, Response>> responses = new ArrayList<>();

    public CoreHost(Class<?>... agents) {
        Uri uri = AssistUris.buildUri(app.getPackageName(), app.getResources().getConfiguration().locale);
        Intent intent = new Intent(null, uri).setClass(app, DispatcherService.class);
        service = Robolectric.buildService(DispatcherService.class, intent).create().get();
        core = (CoreService) service.onBind(intent);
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
        Intent bind = new Intent("mobi.dorvaza.intent.action.COMMAND").setComponent(component)
                .putExtra("mobi.dorvaza.intent.extra.SESSION", core.getSession());
        if (binder == null) {
            Service instance = Robolectric.buildService((Class<Service>) agent, bind).create().get();
            binder = instance.onBind(bind);
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, binder);
    }

    /** Runs the dispatcher thread and the main looper until both are done. */
    public void settle() {
        for (int i = 0; i < 8; i++) {
            shadowOf(service.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until count responses came, for agents that answer from their own background thread. */
    public Response awaitResponses(int count) throws InterruptedException {
        for (int i = 0; i < 250 && responses.size() < count; i++) {
            Thread.sleep(20);
            settle();
        }
        return responses.get(count - 1).second;
    }

    public Response say(String text) {
        int count = responses.size();
        core.sendInput(new PendingInput(core.getOrigin(), text));
        settle();
        return responses.size() > count ? responses.get(responses.size() - 1).second : null;
    }

    /** Shows the RemoteViews as the UI does, taps the view and lets the dispatcher handle it. */
    public View click(RemoteViews views, int viewId) {
        View view = views.apply(app, new FrameLayout(app)).findViewById(viewId);
        view.performClick();
        settle();
        return view;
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
