package mobi.zenraria.ru.ui.views;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.util.Log;

import mobi.zenraria.game.android.ru.R;

/**
 * Error listener that moves the view to the error state and either defers to a client handler or
 * shows a blocking dialog.
 */
class DanceVideoErrorListener
      implements MediaPlayer.OnErrorListener
   {
      DanceVideoErrorListener( DanceVideoView videoView )
         {
            this.videoView = videoView;
         }
      final DanceVideoView videoView;
      @Override
      public boolean onError( MediaPlayer mp, int framework_err, int impl_err )
         {
            Log.d( videoView.tag, "Error: " + framework_err + "," + impl_err );
            // -1: error state
            videoView.currentState = -1;
            // Clearing the target state too stops surfaceChanged from calling start() after the
            // failure.
            videoView.targetState = -1;
            if( null != videoView.mediaController )
               {
                  videoView.mediaController.hide();
               }
            /* If an error handler has been supplied, use it and finish. */
            if( null != videoView.errorListener )
               {
                  // A false return from the client handler falls through to the dialog below, so
                  // the handler can decline the error.
                  if( videoView.errorListener.onError( videoView.mediaPlayer, framework_err, impl_err ) )
                     {
                        return true;
                     }
               }
            /* Otherwise, pop up an error dialog so the user knows that
             * something bad has happened. Only try and pop up the dialog
             * if we're attached to a window. When we're going away and no
             * longer have a window, don't bother showing the user an error. */
            if( null != videoView.getWindowToken() )
               {
                  // Only this one framework code gets its own message; every other code, impl_err
                  // included, shows the generic text.
                  final int messageId;
                  final Resources r = videoView.context.getResources();
                  if( framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK )
                     {
                        messageId = R.string.VideoView_error_text_invalid_progressive_playback;
                     }
                  else
                     {
                        messageId = R.string.VideoView_error_text_unknown;
                     }
                  // The dialog cannot be cancelled, so the button is the only way out and always
                  // runs the completion path.
                  new AlertDialog.Builder( videoView.context )
                        .setTitle( R.string.VideoView_error_title )
                        .setMessage( messageId )
                        .setPositiveButton( R.string.VideoView_error_button,
                                            new ErrorDialogClickListener( this ) )
                        .setCancelable( false )
                        .show();
               }
            // Always returns true, so the player never calls its own completion listener after an
            // error.
            return true;
         }
   }
