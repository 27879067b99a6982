/*
 * Shows showtimes in a list, with a date header row before the first showtime of each calendar
 * day. The constructor flattens the input into one mixed list of java.util.Date headers and
 * MovieItem rows. View type, item id, enabled state and binding all branch on which kind sits at a
 * position. Only showtime rows are enabled, and each shows its time plus a buy-ticket button when
 * it has a session id.
 */
package mobi.dorvaza.builtin.cinema;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import mobi.zenraria.game.android.ru.R;

class MovieItemAdapter extends BaseAdapter {
   /**
    * Holds the Date headers and MovieItem entries in display order, and a list position indexes
    * straight into it.
    */
   final ArrayList<Object> items = new ArrayList<Object>();

   private final LayoutInflater inflater;

   public MovieItemAdapter(Context ctx, ArrayList<MovieItem> in) {
      inflater = LayoutInflater.from(ctx);

      Calendar calendar = Calendar.getInstance();
      // Starting at the epoch means the first item gets a header unless it falls on that same
      // local day. Each pass reads the previous item's day before moving the calendar, so the
      // input must be sorted by time to get one header per day. For example, showtimes on days A,
      // A, B give header, item, item, header, item.
      calendar.setTimeInMillis(0);

      // a date header is inserted before the first item of each day
      for (MovieItem i : in) {
         int day = calendar.get(Calendar.DATE);
         int month = calendar.get(Calendar.MONTH);
         int year = calendar.get(Calendar.YEAR);
         calendar.setTimeInMillis(i.dateTime);
         if (calendar.get(Calendar.DATE) != day
            ||calendar.get(Calendar.MONTH) != month
            ||calendar.get(Calendar.YEAR) != year) items.add(calendar.getTime());

         items.add(i);
      }
   }

   public int getCount() {
      return items.size();
   }

   public Object getItem(int position) {
      return items.get(position);
   }

   @Override
   public int getItemViewType(int position) {
      // Type 0 is a showtime row and type 1 is a date header; getViewTypeCount returns 2 to match.
      return items.get(position) instanceof MovieItem ? 0 : 1;
   }

   public int getViewTypeCount() {
      return 2;
   }

   /**
    * An id is the epoch milliseconds of the header date or of the showtime.
    */
   public long getItemId(int position) {
      switch (getItemViewType(position)) {
         case 1:
            return ((java.util.Date) getItem(position)).getTime();
         default:
            return ((MovieItem) getItem(position)).dateTime;
      }
   }

   public View getView(int position, View v, ViewGroup parent) {
      int type = getItemViewType(position);
      // A recycled view is bound without re-inflating. This relies on the list recycling views by
      // type, so a header view is never handed back for a showtime row.
      if (v == null) {
         switch (type) {
            case 1:
               v = inflater.inflate(R.layout.itm_movie_item_date, parent, false);
               break;
            default:
               v = inflater.inflate(R.layout.itm_movie_item, parent, false);
               break;
         }
      }

      switch (type) {
         case 1:
            bindDateHeader(position, v);
            break;
         default:
            bindMovieItem(position, v);
            break;
      }

      return v;
   }

   private void bindDateHeader(int position, View v) {
      ((TextView) v.findViewById(android.R.id.text1)).setText(android.text.format.DateFormat.format("dd.MM.yyyy", (java.util.Date) getItem(position)));
   }

   /**
    * The time is formatted through formatTimes, so it carries a trailing space. The buy-ticket
    * button shows only when sessionId is neither empty nor the text "null".
    */
   private void bindMovieItem(int position, View v) {
      ((TextView) v.findViewById(android.R.id.text1)).setText(CinemaUtils.formatTimes(Collections.singletonList((MovieItem) getItem(position))));
      if (getItemViewType(position) == 0)
      if (!CinemaUtils.isEmptyValue(((MovieItem) getItem(position)).sessionId))
              v.findViewById(R.id.btn_buy_ticket).setVisibility(View.VISIBLE);
      else
              v.findViewById(R.id.btn_buy_ticket).setVisibility(View.GONE);
   }

   /**
    * Returning false makes the list consult isEnabled per position, which disables the date
    * headers.
    */
   @Override
   public boolean areAllItemsEnabled() {
      return false;
   }

   @Override
   public boolean isEnabled(int position) {
      return getItemViewType(position) == 0 ? true : false;
   }
}
