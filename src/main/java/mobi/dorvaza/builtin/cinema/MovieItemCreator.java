/*
 * Acts as the Parcelable creator for MovieItem: it rebuilds MovieItem objects from a Parcel
 * through the MovieItem(Parcel) constructor and allocates MovieItem arrays of a requested size.
 */
package mobi.dorvaza.builtin.cinema;

import android.os.Parcel;
import android.os.Parcelable;

class MovieItemCreator implements Parcelable.Creator<MovieItem>
{
   public MovieItem createFromParcel(Parcel source)
   {
      return createMovieItem(source);
   }

   public MovieItem createMovieItem(Parcel source)
   {
      return new MovieItem(source);
   }

   public MovieItem[] newMovieItemArray(int size)
   {
      return new MovieItem[size];
   }

   public MovieItem[] newArray(int size)
   {
      return newMovieItemArray(size);
   }
}
