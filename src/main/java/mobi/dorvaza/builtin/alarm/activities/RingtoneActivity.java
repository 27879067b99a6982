/*
 * Lists every ringtone, notification and alarm sound by title. On a tap, it broadcasts the chosen
 * sound's URI together with the extras this activity was started with, then closes.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.zenraria.game.android.ru.R;

public class RingtoneActivity extends ListActivity {

   private RingtoneManager ringtoneManager;
   private Bundle extras;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.ac_alarm_ringtone);

      ringtoneManager = new RingtoneManager(this);
      ringtoneManager.setType(RingtoneManager.TYPE_ALL);
      Cursor cursor = ringtoneManager.getCursor();

      String[] columns = new String[]{cursor.getColumnName(RingtoneManager.TITLE_COLUMN_INDEX)};
      int[] elements = new int[]{R.id.melody_label};

      SimpleCursorAdapter cadapter = new SimpleCursorAdapter(this, R.layout.popup_melody, cursor, columns, elements);
      setListAdapter(cadapter);
   }

   @Override
   public void onStart() {
      super.onStart();
      Intent intent = getIntent();
      // Kept so that the selection broadcast carries the caller's extras back. The launch intent
      // must carry extras for onListItemClick to work.
      extras = intent.getExtras();
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      Cursor cursor = (Cursor) l.getAdapter().getItem(position);
      // The URI column holds the base URI of the sound's collection and id is the row id, so
      // joining them gives the sound's own URI, for example base/42.
      String uri = cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + id;

      // The caller's extras are sent back with only the ringtone entry added or replaced.
      Intent intent = new Intent("mobi.dorvaza.builtin.alarm.ACTION_DATA_CHANGED");
      extras.putString(AlarmUtils.extraRingtone, uri);
      intent.replaceExtras(extras);
      sendBroadcast(intent);

      finish();
   }
}
