/*
 * Deprecated parcelable that carries a LIST intent together with an optional primary and secondary
 * RemoteViews; the intent is fixed at construction while both views may be set later.
 */
package mobi.dorvaza.client.content;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

@Deprecated
public class RemoteListView implements Parcelable {

  private final Intent intent;
  private RemoteViews views;
  private RemoteViews secondaryViews;

  public RemoteListView(Intent intent) {
    this.intent = intent;
  }

  public RemoteListView(Parcel in) {
    // Fields are read in the same order writeToParcel writes them: intent, views, secondary views.
    // Changing either side alone corrupts the read.
    this.intent = in.readParcelable(Intent.class.getClassLoader());
    this.views = in.readParcelable(RemoteViews.class.getClassLoader());
    this.secondaryViews = in.readParcelable(RemoteViews.class.getClassLoader());
  }

  /**
   * {@inheritDoc}
   *
   * @param parcel
   * @param flags
   */
  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeParcelable(intent, flags);
    // writeParcelable also records null, so unset views come back as null.
    parcel.writeParcelable(views, flags);
    parcel.writeParcelable(secondaryViews, flags);
  }

  public Intent getIntent() {
    return intent;
  }

  public RemoteViews getViews() {
    return views;
  }

  public RemoteViews getSecondaryViews() {
    return secondaryViews;
  }

  public void setViews(RemoteViews views) {
    this.views = views;
  }

  public void setSecondaryViews(RemoteViews views) {
    this.secondaryViews = views;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<RemoteListView> CREATOR = new RemoteListViewCreator();
}
