/*
 * Parcel creator for Bubble. Both interface methods delegate to public helpers that read one
 * bubble or allocate an array of nulls.
 */
package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;

class BubbleCreator implements Parcelable.Creator<Bubble> {

  /**
   * {@inheritDoc}
   *
   * @param in
   */
  @Override
  public Bubble createFromParcel(Parcel in) {
    return readBubble(in);
  }

  /**
   * {@inheritDoc}
   *
   * @param size
   */
  @Override
  public Bubble[] newArray(int size) {
    return newBubbleArray(size);
  }

  public Bubble readBubble(Parcel in) {
    // readFromParcel fills this new instance and returns it.
    return new Bubble().readFromParcel(in);
  }

  public Bubble[] newBubbleArray(int size) {
    return new Bubble[size];
  }
}
