package mobi.zenraria.ru.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Result receiver that passes results to a callback or logs and drops them.
 */
public class DetachableResultReceiver
      extends ResultReceiver
   {
      protected DetachableResultReceiver()
         {
            // No handler: results are delivered on the sending thread.
            super( (Handler)null );
         }
      /** Attaches the callback that results are passed to; null detaches it. */
      public void attachCallback( ResultCallback callback )
         {
            this.callback = callback;
         }
      @Override
      protected void onReceiveResult( final int resultCode, final Bundle data )
         {
            if( null != callback )
               {
                  // Data is passed through unchanged and may be null.
                  callback.onResult( resultCode, data );
               }
            else
               {
                  TraceLog.debug( 128, "Dropping result on floor for code ", resultCode, ": ", data );
               }
         }
      private ResultCallback callback;
   }
