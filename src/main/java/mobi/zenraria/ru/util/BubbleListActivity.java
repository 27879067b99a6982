/*
 * List activity that shows a Bubble taken from the launching intent and acts as that bubble's
 * action listener. onCreate registers itself with the bubble and connects a
 * BubbleServiceConnection; onDestroy disconnects it, so the two calls stay paired. startIntent
 * sends a PendingIntent with optional fill-in data. sendRequest broadcasts a PendingRequest and
 * then closes the activity.
 */
package mobi.zenraria.ru.util;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleActionListener;
import mobi.dorvaza.client.content.IBubbleList;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.content.TypedServiceConnection;

public class BubbleListActivity
      extends ListActivity
      implements BubbleActionListener
   {
      @Override
      protected void onCreate( Bundle savedInstanceState )
         {
            super.onCreate( savedInstanceState );
            setContentView( R.layout.ac_list );
            // The extra is required: without it the bubble is null and the next line throws.
            bubble = (Bubble)getIntent().getParcelableExtra( "mobi.dorvaza.util.response.BubbleListActivity.intent.extra.BUBBLE" );
            bubble.setActionListener( this );
            listenerHolder = new BubbleServiceConnection( this );
            listenerHolder.onInterfaceConnected( this );
         }
      @Override
      protected void onDestroy()
         {
            listenerHolder.onInterfaceDisconnected( this );
            super.onDestroy();
         }
      @Override
      public void startIntent( PendingIntent intent, Intent fillIn )
         {
            try
               {
                  // Request code 0 is used; a cancelled intent is ignored and the activity stays
                  // open.
                  intent.send( this, 0, fillIn );
               }
            catch( PendingIntent.CanceledException ignored )
               {}
         }
      @Override
      public void sendRequest( PendingRequest request )
         {
            final Intent intent = new Intent();
            intent.setAction( "mobi.dorvaza.intent.action.PROCESS_REQUEST" );
            // Taking the package from the request URI's authority limits the broadcast to that
            // package. FLAG_RECEIVER_REGISTERED_ONLY further limits it to receivers registered at
            // run time.
            intent.setPackage( request.getUri().getAuthority() );
            intent.setData( request.getUri() );
            intent.putExtra( "mobi.dorvaza.intent.extra.PENDING_REQUEST", request );
            intent.addFlags( Intent.FLAG_RECEIVER_REGISTERED_ONLY );
            sendBroadcast( intent );
            finish();
         }
      /** Current bubble passed to us by intent */
      Bubble bubble;
      /** Our local service connection */
      private TypedServiceConnection<IBubbleList> listenerHolder;
   }
