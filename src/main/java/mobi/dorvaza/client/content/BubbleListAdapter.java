package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
** Client class for remote list requests. BubbleListAdapter is a kind
** of callback object, which abstracts away locality or remoteness
** of actual data source object from the actual requester
**
*/
public class BubbleListAdapter extends BubbleListAdapterStub implements Parcelable {

	/**
	** Creates an adapter without a remote binder
     */
    public BubbleListAdapter() {
	  // Without a binder every call returns empty defaults, and writeToParcel sends this object as
	  // the binder.
	  this.binder = null;
    }

	public BubbleListAdapter(Parcel in) {
	  // The receiving side wraps the binder from the parcel, so calls go to the original instance.
	  this.binder = BubbleListAdapterStub.asInterface(in.readStrongBinder());
	}

	private final IBubbleList binder;

	/**
	* Gets an item count
	**
	** @return Amount of items in a list
     */
    @Override
    public int getCount() {
      // A RemoteException is swallowed and reported as an empty list.
      if (binder != null) {
		try {
          return binder.getCount();
		} catch (RemoteException e) {
		  // Do nothing
		}
      }

      return 0;
	}

    /**
	** Gets bubble to display at the given position
     */
    @Override
    public Bubble getBubble(int position) {
      if(binder != null) {
		try {
		  return binder.getBubble(position);
		} catch (RemoteException e) {
		  // Do nothing
		}
      }

	  return null;
	}

    /**
	** Gets bubble to display at the given position
     */
    @Override
    public Bubble getNextBubble(int position) {
      if(binder != null) {
		try {
		  return binder.getNextBubble(position);
		} catch (RemoteException e) {
		  // Do nothing
		}
      }

	  return null;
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
	  // A local adapter writes itself; an unparcelled one passes on its proxy so the binder is not
	  // wrapped twice.
	  dest.writeStrongInterface(binder != null ? binder : this);
    }

    public static Parcelable.Creator<BubbleListAdapter> CREATOR = new BubbleListAdapterCreator();

}
