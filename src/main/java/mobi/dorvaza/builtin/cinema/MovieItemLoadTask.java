/*
 * Loads showtimes for a URI on a background thread. Back on the UI thread, it hides the activity's
 * progress view, shows its text1 view and sets a new MovieItemAdapter as its list adapter.
 */
package mobi.dorvaza.builtin.cinema;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;

class MovieItemLoadTask extends AsyncTask<Uri, Void, ArrayList<MovieItem>> {
   final MovieItemListActivity activity;

   MovieItemLoadTask(MovieItemListActivity activity) {
      this.activity = activity;
   }

   @Override
   protected ArrayList<MovieItem> doInBackground(Uri... params) {
      return loadItems(params);
   }

   @Override
   protected void onPostExecute(ArrayList<MovieItem> movieItems) {
      showItems(movieItems);
   }

   /**
    * Only the first URI passed to execute is used. A failure arrives as an empty list, so the
    * activity shows an empty list instead of an error.
    */
   protected ArrayList<MovieItem> loadItems(Uri... params) {
      return CinemaUtils.loadMovieItems(params[0]);
   }

   protected void showItems(ArrayList<MovieItem> movieItems) {
      activity.findViewById(android.R.id.progress).setVisibility(View.GONE);
      activity.findViewById(android.R.id.text1).setVisibility(View.VISIBLE);
      new MovieItemAdapter(activity, movieItems);
      activity.adapter = new MovieItemAdapter(activity, movieItems);
      activity.setListAdapter(activity.adapter);
   }
}
