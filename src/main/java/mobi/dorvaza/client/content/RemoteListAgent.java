/*
 * Deprecated agent service that serves list adapters over binding. onBind routes intents with the
 * LIST action to createAdapter, passing the intent's data uri and its ARGS bundle, and hands every
 * other intent to AgentService. The static listView helpers build exactly such an intent, aimed at
 * the agent component, and wrap it in a RemoteListView. BaseRemoteListAdapter gives subclasses one
 * layout per row in the agent's package, with hooks to fill item and loading views.
 */
package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.RemoteViews;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Response;

@Deprecated
abstract public class RemoteListAgent extends AgentService {

  /**
   * Creates adapter for the given request uri
   *
   * @param uri  Request uri
   * @param args Request arguments, or null if no arguments
   * @return An adapter, associated with specified request
   */
  protected RemoteListAdapter createAdapter(Uri uri, Bundle args) {
    // Subclasses must override this for LIST binds to succeed; the default throws.
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc}
   *
   * @param intent
   */
  @Override
  public IBinder onBind(Intent intent) {

    IBinder res;
    if ("mobi.dorvaza.intent.action.LIST".equals(intent.getAction())) {
      // May be null when the intent carries no ARGS extra, so createAdapter must accept that.
      Bundle args = intent.getParcelableExtra("mobi.dorvaza.intent.extra.ARGS");

      res = createAdapter(intent.getData(), args);
    } else {
      res = super.onBind(intent);
    }

    return res;
  }

  /**
   * Creates a list view for the given response
   *
   * @param response  A base response object
   * @param args Request arguments
   */
  protected static RemoteListView listViewFor(Response response, Bundle args) {
    // Reuses the response's agent component and uri as the intent's target and data.
    return listView(response.getComponent(), response.getUri(), args);
  }

  protected static RemoteListView listView(ComponentName agent, Uri base, Bundle args) {
    Intent intent = new Intent();
    intent.setAction("mobi.dorvaza.intent.action.LIST");
    intent.setData(base);
    intent.setComponent(agent);
    intent.putExtra("mobi.dorvaza.intent.extra.ARGS", args);

    return new RemoteListView(intent);
  }

  public static abstract class BaseRemoteListAdapter extends RemoteListAdapter {

    private final String packageName;
    private final int layoutId;

    public BaseRemoteListAdapter(Context context, int layoutId) {
      // The package is captured once so every RemoteViews built here resolves layoutId in the
      // agent's own package.
      this.packageName = context.getPackageName();
      this.layoutId = layoutId;
    }

    @Override
    public int getItemCount() {
      return 0;
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public PendingIntent getClickIntent(int position) {
      return null;
    }

    @Override
    public final RemoteViews getView(int position) {
      // A new RemoteViews per call, so fills for one position never leak into another.
      RemoteViews res = new RemoteViews(packageName, layoutId);
      fillItemView(res, position);

      return res;
    }

    protected void fillItemView(RemoteViews res, int position) {}

    @Override
    public final RemoteViews getLoadingView(int position) {
      RemoteViews res = new RemoteViews(packageName, layoutId);
      fillHeaderView(res, position);

      return res;
    }

    protected void fillHeaderView(RemoteViews res, int position) {}
  }
}
