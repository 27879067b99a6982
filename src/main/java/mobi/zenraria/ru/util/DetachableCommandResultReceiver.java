/*
 * Receives command results on the given handler's thread and forwards them to a LogSink held only
 * through a weak reference. onReceiveResult reads the request id and, when a sink is attached and
 * still reachable, calls the sink method chosen by the result code; otherwise it drops the result
 * with a debug line. detach clears the sink and asks CommandService to cancel commands owned by
 * this receiver, so it must follow attachCallback.
 */
package mobi.zenraria.ru.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

import mobi.zenraria.ru.controller.CommandService;

public class DetachableCommandResultReceiver
      extends ResultReceiver
   {
      public DetachableCommandResultReceiver( Handler handler )
         {
            super( handler );
         }
      /** Attaches a sink which will receive results for the commands initiated. */
      public void attachCallback( LogSink sink )
         {
            // The weak reference does not keep the sink alive; once it is garbage collected, later
            // results are dropped as if none were attached.
            this.callback = new WeakReference<LogSink>( sink );
         }
      @Override
      protected void onReceiveResult( int resultCode, Bundle result )
         {
            long start = System.currentTimeMillis();
            String commandRequestId = result.getString( "extra.COMMAND_REQUEST_ID" );
            TraceLog.debug( 128, "onReceiveResult code=", resultCode, " req=", commandRequestId );
            LogSink callback;
            if( null != this.callback )
               {
                  callback = this.callback.get();
               }
            else
               {
                  callback = null;
               }
            if( null != callback )
               {
                  // result codes: 0 success, 3 error
                  switch( resultCode )
                     {
                        case 0:
                           callback.logValue( commandRequestId, result.get( "extra.COMMAND_RESULT_SUCCESS" ) );
                           break;
                        case 3:
                           final AppException error = (AppException)result.getSerializable( "extra.COMMAND_RESULT_ERROR" );
                           // A missing error, passed on as null, or one without text goes to
                           // logError; only an error with text uses logErrorText.
                           if( null == error || !error.hasErrorText() )
                              {
                                 callback.logError( commandRequestId, error );
                              }
                           else
                              {
                                 callback.logErrorText( commandRequestId, error );
                              }
                           break;
                        case 1:
                           callback.logText( commandRequestId );
                           break;
                        default:
                           break;
                     }
               }
            else
               {
                  TraceLog.debug( 128, "dropped ", commandRequestId, " code ", resultCode );
               }
            TraceLog.debug( 128, "delivered ", commandRequestId, " code ", resultCode, " (", System.currentTimeMillis() - start, "ms)" );
         }
      /** Detach the callback to avoid leaking it */
      public void detach()
         {
            callback.clear();
            callback = null;
            // The flag starts true and nothing in this class changes it, so detach always cancels.
            if( detachOnDestroy )
               {
                  CommandService.cancelAllForOwner( this );
               }
         }
      /** Callback for results */
      private WeakReference<LogSink> callback;
      /** Whether detaching also cancels the commands owned by this receiver */
      private boolean detachOnDestroy = true;
   }
