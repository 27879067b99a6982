/*
 * List activity backed by a remote adapter, described by a RemoteListView from the launching
 * intent. onCreate wraps that view in a RemoteListActivityConnection, connects it and listens for
 * item clicks, and onDestroy disconnects it. A click asks the connected service for that
 * position's PendingIntent, sends it and closes the activity. callSafely lets callers ask a remote
 * adapter whether it is empty without handling RemoteException.
 */
package mobi.zenraria.ru.util;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.AdapterView;

import mobi.dorvaza.client.content.IRemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.content.TypedServiceConnection;

public class RemoteListActivity
      extends ListActivity
      implements AdapterView.OnItemClickListener
   {
      @Override
      protected void onCreate( Bundle savedInstanceState )
         {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.ac_list );
            final RemoteListView listView = (RemoteListView)getIntent().getParcelableExtra( "RemoteListActivity.intent.extra.LIST" );
            adapterHolder = new RemoteListActivityConnection( this, listView );
            adapterHolder.onInterfaceConnected( this );
            getListView().setOnItemClickListener( this );
         }
      @Override
      protected void onDestroy()
         {
            adapterHolder.onInterfaceDisconnected( this );
            super.onDestroy();
         }
      public void onItemClick( final AdapterView<?> parent, final View view, final int position, final long id )
         {
            // A failed remote call or a cancelled intent is only printed; finish is skipped and
            // the list stays open.
            try
               {
                  final PendingIntent clickIntent = adapterHolder.getService().getClickIntent( position );
                  // A position with no click intent does nothing, and the list stays open.
                  if( null != clickIntent )
                     {
                        clickIntent.send();
                        // Reached only after a successful send, so the activity closes only once
                        // the intent has gone out.
                        finish();
                     }
               }
            catch( RemoteException e )
               {
                  e.printStackTrace();
               }
            catch( PendingIntent.CanceledException e )
               {
                  e.printStackTrace();
               }
         }
      /** Returns the adapter's isEmpty(), or false if the remote call fails */
      static boolean callSafely( IRemoteListAdapter adapter )
         {
            boolean res;
            try
               {
                  res = adapter.isEmpty();
               }
            catch( RemoteException e )
               {
                  res = false;
               }
            return res;
         }
      private TypedServiceConnection<IRemoteListAdapter> adapterHolder;
   }
