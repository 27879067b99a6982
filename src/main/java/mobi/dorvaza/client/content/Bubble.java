package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingRequest;

/**
** A bubble holds a single view to inflate on phone side. Views of bubbles can be organized
** in trees by view id slots. Bubbles can hold requests and intents to launch when clicked.
**
*/

public final class Bubble implements Parcelable {

  Intent clickIntent;
  SparseArray<Intent> viewIntents;
  transient BubbleActionListener actionListener;

  PendingIntent pendingIntent;
  PendingRequest.Builder request;
  SparseArray<PendingRequest.Builder> viewRequests;

  Uri uri;
  private RemoteViews views;
  /**
   * Child bubbles keyed by the id of the ViewGroup slot they are inflated into.
   */
  private SparseArray<ArrayList<Bubble>> nestedBubbles;

  /**
   * -1 means no list view; kept in step with listIntent by setListIntent.
   */
  private int listViewId = -1;
  private Intent listIntent;

  /**
   ** Constructs a bubble, associated with a layout
   **
   ** @param layoutId The id of layout to associate
   */
  public Bubble(int layoutId) {
	this.views = new RemoteViews(null, layoutId);
  }

  /**
   ** Sets view text
   **
   ** @param viewId a view unique id
   */
  public Bubble setViewText(int viewId, CharSequence text) {
	views.setTextViewText(viewId, text);
	return this;
  }

  /**
   ** Sets bubble base uri
   ** @param uri a request uri
   */
  public void setUri(Uri uri) {
    // Only uris carrying a third segment are accepted as response uris.
    if (AssistUris.getResponseId(uri) == null) {
      throw new IllegalArgumentException("Uri " + uri + " does not denote response");
    }
    this.uri = uri;
  }

  /**
   ** Sets the object listening for the bubble events
   **
   */
  public void setActionListener(BubbleActionListener actionListener) {
    this.actionListener = actionListener;
  }

  /**
   ** Helper method. Creates a pending request and sets it to {@link #setRequest(PendingRequest.Builder)}
   */
  public PendingRequest.Builder buildClickRequest() {
    PendingRequest.Builder request = new PendingRequest.Builder();
    request.setAction("mobi.dorvaza.intent.action.BUBBLE_CLICK");

    setRequest(request);
    return request;
  }

  /**
   ** Sets a client request by default, when this bubble is clicked. {@link PendingRequest.Builder#build(android.net.Uri)} will be
   ** called with the bubble uri when the request is sent
   **
   ** @param request a request builder, to be sent if this bubble is clicked
   */
  public Bubble setRequest(PendingRequest.Builder request) {
    this.request = request;
    return this;
  }

  /**
   ** Sets pending intent to start, when this bubble is clicked
   **
   ** @param intent a pending intent, to start if this bubble is clicked
   */
  public Bubble setPendingIntent(PendingIntent intent) {
    pendingIntent = intent;
    return this;
  }

  /**
   ** Sets an intent to start by default, when this bubble is clicked. The {@link BubbleActionListener#startIntent(android.app.PendingIntent, Intent)}
   ** will be called, allowing implied intent fix
   **
   ** @param intent an intent, to be fired, if this bubble is clicked
   */
  public Bubble setClickIntent(Intent intent) {
    this.clickIntent = intent;
    return this;
  }

  /**
   ** Sets an intent to start, when a view item with the given id
   ** is clicked. The {@link BubbleActionListener#startIntent(android.app.PendingIntent, Intent) callback}
   ** will be called, allowing implied intent fix
   **
   ** @param id a view id, which click will call the provided intent
   ** @param intent an intent, to be fired via action listener when this id view is clicked
   */
  public Bubble setViewIntent(int id, Intent intent) {

    // Negative ids are rejected so they cannot clash with the -1 used for no view.
    if (id < 0) {
      throw new IllegalArgumentException("Negative viewId");
    }

    if (viewIntents == null) {
      viewIntents = new SparseArray<>();
    }

    viewIntents.put(id, intent);
    return this;
  }

  /**
   ** Create and associate intent for LIST action and return intent back
   **
   */
  public Intent createListIntent(int viewId) {
    Intent intent = new Intent("mobi.dorvaza.intent.action.LIST");
    setListIntent(viewId, intent);
    return intent;
  }

  /**
   ** Same as {@link #createListIntent(int)}: the returned intent is the one the bubble keeps.
   */
  public Intent getViewIntent(int viewId) {
    return createListIntent(viewId);
  }

  /**
   ** Sets intent for LIST action associated with a view in a bubble.
   **
   ** @param viewId the id of the view which the intent is to bind
   ** @param listIntent the intent for response with list items
   */
  public Bubble setListIntent(int viewId, Intent listIntent) {
    if (viewId < 0) {
      throw new IllegalArgumentException("Negative viewId");
    }

    // Clearing the intent with null also resets the view id to -1.
    this.listViewId = listIntent == null ? -1 : viewId;
    this.listIntent = listIntent;
    return this;
  }

  /**
   ** Get the associated list view id
   **
   ** @return The view id this request list results, -1 is returned if none
   */
  public int getListViewId() {
    return listViewId;
  }

  /**
   ** Get intent for a list view
   **
   ** @return The list intent, or null if none
   */
  public Intent resolveListIntent() {
    // Requires a uri set through setUri; a uri for which isValid is true is refused as a base uri.
    if (uri == null) {
      throw new IllegalStateException("Uri not set");
    }

    if (AssistUris.isValid(uri)) {
      throw new IllegalStateException("Cannot apply bubble to base uri");
    }

    Intent intent = null;

    if (listIntent != null) {

      intent = new Intent(listIntent);
      // Only LIST intents are given defaults, taking the component and data from the bubble uri
      // when missing; other intents are copied unchanged.
      if ("mobi.dorvaza.intent.action.LIST".equals(intent.getAction())) {

        if (intent.getComponent() == null) {
          intent.setComponent(AssistUris.getComponent(uri));
        }

        if (intent.getData() == null) {
          intent.setData(uri);
        }
      }
    }

    return intent;
  }

	/**
	*  {@inheritDoc}
	*/
	@Override public int describeContents() {
	  return 0;
	}

	/**
	*  {@inheritDoc}
	*/
	@Override public void writeToParcel(Parcel dest, int flags) {
	  // The order of writes here must match readFromParcel exactly: views, uri, pending intent,
	  // request, view requests, click intent, view intents, nested bubbles, then list view.
	  views.writeToParcel(dest, flags);

	  Uri.writeToParcel(dest, uri);
	  PendingIntent.writePendingIntentOrNullToParcel(pendingIntent, dest);

	  // Optional single values are written as a 0 or 1 flag followed by the value.
	  if (request == null) {
		dest.writeInt(0);
	  } else {
	    dest.writeInt(1);
		request.writeToParcel(dest, flags);
	  }

      // Maps are written as a count followed by id and value pairs; 0 means none.
      if (viewRequests == null) {
        dest.writeInt(0);
      } else {
        int size = viewRequests.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
          int viewId = viewRequests.keyAt(i);
          PendingRequest.Builder request = viewRequests.valueAt(i);

          dest.writeInt(viewId);
          request.writeToParcel(dest, flags);
        }
      }

      if (clickIntent == null) {
        dest.writeInt(0);
      } else {
        dest.writeInt(1);
        clickIntent.writeToParcel(dest, flags);
      }

      if (viewIntents == null) {
        dest.writeInt(0);
      } else {
        int size = viewIntents.size();
        dest.writeInt(size);
        for (int i = 0; i < size; ++i) {
          int viewId = viewIntents.keyAt(i);
          Intent intent = viewIntents.valueAt(i);

          dest.writeInt(viewId);
          intent.writeToParcel(dest, flags);
        }
      }

	  // Nested bubbles are written recursively as slot id, list size, then each bubble.
	  if (nestedBubbles == null) {
		dest.writeInt(0);
	  } else {
		int size = nestedBubbles.size();
		dest.writeInt(size);
		for (int s = 0; s < size; ++s) {
		  int viewId = nestedBubbles.keyAt(s);
		  ArrayList<Bubble> bubbles = nestedBubbles.valueAt(s);

		  int bsize = bubbles.size();

		  dest.writeInt(viewId);
		  dest.writeInt(bsize);

          for (int u = 0; u < bsize; ++u) {
			Bubble b = bubbles.get(u);
			b.writeToParcel(dest, flags);
          }
		}
	  }

      // -1 alone marks no list intent; the intent follows only for a non-negative id.
      if (listViewId < 0 || listIntent == null) {
        dest.writeInt(-1);
      } else {
        dest.writeInt(listViewId);
        listIntent.writeToParcel(dest, flags);
      }
	}

	/**
	 * Used only by BubbleCreator before readFromParcel fills the fields.
	 */
	Bubble() {

	}

	Bubble readFromParcel(Parcel in) {

	  this.views = RemoteViews.CREATOR.createFromParcel(in);

	  this.uri = Uri.CREATOR.createFromParcel(in);
	  pendingIntent = PendingIntent.readPendingIntentOrNullFromParcel(in);

	  if (in.readInt() == 1) {
		request = PendingRequest.Builder.CREATOR.createFromParcel(in);
	  }

      int viewRequestsSize = in.readInt();
      // A count of 0 leaves the map null, matching a null map before writing.
      if (viewRequestsSize > 0) {
        viewRequests = new SparseArray<>(viewRequestsSize);

        for (int i = 0; i < viewRequestsSize; ++i) {

          int viewId = in.readInt();
          PendingRequest.Builder request = PendingRequest.Builder.CREATOR.createFromParcel(in);
          viewRequests.append(viewId, request);
        }
      }

      if (in.readInt() == 1) {
        clickIntent = Intent.CREATOR.createFromParcel(in);
      }

      int viewIntentsSize = in.readInt();
      if (viewIntentsSize > 0) {
        viewIntents = new SparseArray<>(viewIntentsSize);

        for (int i = 0; i < viewIntentsSize; ++i) {
          int viewId = in.readInt();
          Intent intent = Intent.CREATOR.createFromParcel(in);

          viewIntents.append(viewId, intent);
        }
      }

	  int ncount = in.readInt();
	  if (ncount > 0) {
		nestedBubbles = new SparseArray<>();
		for (int n = 0; n < ncount; ++n) {		
		  int viewId = in.readInt();
		  int size = in.readInt();
		  ArrayList<Bubble> bubbles = new ArrayList<>(size);
		  // Recurses through CREATOR for each nested bubble.
		  for (int u = 0; u < size; u++) bubbles.add(CREATOR.createFromParcel(in));
		  nestedBubbles.append(viewId, bubbles);
		}
      }

      listViewId = in.readInt();
      if (listViewId >= 0) listIntent = Intent.CREATOR.createFromParcel(in);

	  return this;
	}

  public static final Parcelable.Creator<Bubble> CREATOR = new BubbleCreator();

  /**
   ** Creates view for the given context. This method automatically uses context.createPackageContext so that views can be
   ** inflated from other resources
   ** @param context a context to create the view
   ** @param parent a view parent
   ** @return a created view
   */
  public View createView(Context context, ViewGroup parent) {
    return createViewFor(context, parent, this);
  }

  /**
   ** Create a view for the specified child
   ** @param context a context, not nulls
   * @param parent a parent view group, not null
   * @param child a bubble for which the view is to be created
   * @return a created and inflated view, not null
   */
  public View createViewFor(Context context, ViewGroup parent, Bubble child) {

    if (child.uri == null) {
      throw new IllegalStateException("Uri not set");
    }

    // The child's package context is used so its layout resources resolve.
    context = child.resolveContext(context);
    View view = inflateView(context, parent, child);

    return view;
  }

	private View inflateView(Context context, ViewGroup parent, Bubble child) {

	  View view = views.apply(context, parent);
	  assert(view != null);

	  // Every nested slot id must name a ViewGroup in this layout, otherwise the cast or addView
	  // fails.
	  if (nestedBubbles != null && nestedBubbles.size() > 0) {
		for (int i = 0; i < nestedBubbles.size(); ++i) {

		  int viewId = nestedBubbles.keyAt(i);
		  ArrayList<Bubble> bubbles = nestedBubbles.valueAt(i);

		  ViewGroup slot = (ViewGroup)view.findViewById(viewId);
		  for (Bubble bubble : bubbles) {
			// Nested bubbles inflate with the same child, so click handlers carry the child's uri,
			// listener and pending intent.
			View child_view = bubble.inflateView(context, slot, child);
			slot.addView(child_view);
		  }
		}
	  }

      // A click intent set later replaces the request listener on the root view, so the intent
      // wins when both are set.
      if (request != null) {
        view.setOnClickListener(new BubbleRequestClick(this, child));
      }

      if (viewRequests != null && viewRequests.size() > 0) {
        View.OnClickListener listener = new BubbleViewRequestClick(this, child);
        int size = viewRequests.size();
        for (int i = 0; i < size; ++i) {
          int id = viewRequests.keyAt(i);
          View subview = view.findViewById(id);
          // Ids missing from the layout are skipped without error.
          if (subview != null) {
            subview.setOnClickListener(listener);
          }
        }
      }

      //register clicks
      if (clickIntent != null) {
        view.setOnClickListener(new BubbleIntentClick(this, child));
      }

      if (viewIntents != null && viewIntents.size() > 0) {
        View.OnClickListener listener = new BubbleViewIntentClick(this, child);
        int size = viewIntents.size();
        for (int i = 0; i < size; ++i) {
          int id = viewIntents.keyAt(i);
          View subview = view.findViewById(id);
          if (subview != null) {
            subview.setOnClickListener(listener);
          }
        }
      }

	  return view;
	}

	private Context resolveContext(Context context) {

	  // A package context is built only when the views name no package and the uri id segment
	  // differs from the caller's package; if that package is absent the caller's context stays.
	  if (views.getPackage() == null) {
		String idSegment = AssistUris.getIdSegment(uri);
		if (!idSegment.equals(context.getPackageName())) {

		  try {
			context = context.createPackageContext(idSegment, Context.CONTEXT_RESTRICTED);
		  } catch (PackageManager.NameNotFoundException e) {
			// Do nothing
		  }
		}
	  }

	  return context;
	}
}
