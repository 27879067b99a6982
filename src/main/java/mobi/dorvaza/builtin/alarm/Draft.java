/*
 * Parcelable record of an alarm draft: time hash, date, time, data string, days with a separate
 * count, and a URI. The Parcel constructor must read fields in exactly the order writeToParcel
 * writes them.
 */
package mobi.dorvaza.builtin.alarm;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Time;

public class Draft implements Parcelable {

  public long timeHash;
  public Date date;
  public Time time;
  public String data;
  public int[] days;
  public int dayCount;
  public Uri uri;


  public static final Parcelable.Creator<Draft> CREATOR = new DraftCreator();

  public Draft() {
  }

  public Draft(Parcel in) {
    timeHash = in.readLong();
    date = in.readParcelable(Date.class.getClassLoader());
    time = in.readParcelable(Time.class.getClassLoader());
    data = in.readString();
    dayCount = in.readInt();
    // dayCount decides whether the array is kept; at 0 or below the written array is still
    // consumed so the URI read after it lines up, and days stays null.
    if (dayCount > 0) {
      days = new int[dayCount];
      in.readIntArray(days);
    } else {
      in.createIntArray();
    }
    uri = in.readParcelable(Uri.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(timeHash);
    dest.writeParcelable(date, flags);
    dest.writeParcelable(time, flags);
    dest.writeString(data);
    dest.writeInt(dayCount);
    dest.writeIntArray(days);
    dest.writeParcelable(uri, flags);
  }
}
