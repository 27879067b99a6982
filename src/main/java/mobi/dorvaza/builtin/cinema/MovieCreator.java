/*
 * Acts as the Parcelable creator for Movie: it rebuilds Movie objects from a Parcel through the
 * Movie(Parcel) constructor and allocates Movie arrays of a given size.
 */
package mobi.dorvaza.builtin.cinema;

import android.os.Parcel;
import android.os.Parcelable;

final class MovieCreator implements Parcelable.Creator<Movie>
{
   public Movie createFromParcel(Parcel source)
   {
      return createMovie(source);
   }

   public Movie createMovie(Parcel source)
   {
      return new Movie(source);
   }

   public Movie[] newMovieArray(int size)
   {
      return new Movie[size];
   }

   public Movie[] newArray(int size)
   {
      return newMovieArray(size);
   }
}
