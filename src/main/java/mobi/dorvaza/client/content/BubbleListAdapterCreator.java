/*
 * Parcel creator for BubbleListAdapter. createFromParcel and newArray delegate to public helpers.
 */
package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;

class BubbleListAdapterCreator implements Parcelable.Creator<BubbleListAdapter> {

  /**
   * {@inheritDoc}
   *
   * @param in
   */
  @Override
  public BubbleListAdapter createFromParcel(Parcel in) {
    return createAdapter(in);
  }

  /**
   * {@inheritDoc}
   *
   * @param size
   */
  @Override
  public BubbleListAdapter[] newArray(int size) {
    return newAdapterArray(size);
  }

  public BubbleListAdapter createAdapter(Parcel in) {
    // The adapter constructor reads one strong binder from the parcel and wraps it, so the parcel
    // must hold what writeToParcel wrote.
    return new BubbleListAdapter(in);
  }

  public BubbleListAdapter[] newAdapterArray(int size) {
    return new BubbleListAdapter[size];
  }
}
