package mobi.dorvaza.client.content;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.widget.RemoteViews;

@Deprecated
public class RemoteListAdapter extends RemoteListAdapterStub implements Parcelable {

  public RemoteListAdapter() {
	this.binder = null;
  }

  public RemoteListAdapter(Parcel in) {
    this.binder = RemoteListAdapterStub.asInterface(in.readStrongBinder());
  }

  /**
   * Null on the side that owns the data; set to a proxy when read from a parcel.
   */
  private final IRemoteListAdapter binder;

  /**
   * Gets an item count
   */
  @Override
  public int getItemCount() {
    // Remote failures fall back to defaults: count 0, not empty, and null views and intents.
    if (binder != null) {
      try {
        return binder.getItemCount();
      } catch (RemoteException e) {
        // Do nothing
      }
    }
    return 0;
  }

  /**
   * Checks if list is empty
   *
   * @return True if it was empty, false otherwise
   */
  @Override
  public boolean isEmpty() {
    if (binder != null) {
      try {
        return binder.isEmpty();
      } catch (RemoteException e) {
        // Do nothing
      }
    }
    // Returns false on failure even while getItemCount returns 0, so the two can disagree.
    return false;
  }

  /**
   * Get a view describing an item in the given position
   *
   * @param position The position, starting with 0
   * @return A remote view
   */
  @Override
  public RemoteViews getView(int position) {
    if (binder != null) {
      try {
        return binder.getView(position);
      } catch (RemoteException e) {
        // Do nothing
      }
    }
    return null;
  }

  /**
   * Get a loading view at the given position
   *
   * @param position The position, starting with 0
   * @return A remote view
   */
  @Override
  public RemoteViews getLoadingView(int position) {
    if (binder != null) {
      try {
        return binder.getLoadingView(position);
      } catch (RemoteException e) {
        // Do nothing
      }
    }
    return null;
  }

  /**
   * Get a item click intent
   *
   * @return The pending intent to launch app on item click, or null if intent could not be resolved
   */
  @Override
  public PendingIntent getClickIntent(int position) {
    if (binder != null) {
      try {
        return binder.getClickIntent(position);
      } catch (RemoteException e) {
        // Do nothing
      }
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writes the proxy when there is one, otherwise this stub, so the receiver always reaches the
    // data owner.
    dest.writeStrongInterface(binder != null ? binder : this);
  }

  public static Parcelable.Creator<RemoteListAdapter> CREATOR = new RemoteListAdapterCreator();
}
