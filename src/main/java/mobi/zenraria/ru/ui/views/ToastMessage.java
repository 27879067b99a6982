package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast shown at the left edge, drawn through a rotated ToastView.
 */
public class ToastMessage
   {
      /** Initialize */
      private ToastMessage( Context context )
         {
            toast = new Toast( context );
            toast.setGravity( Gravity.LEFT, 0, 0 );
         }
      /** Initialize and attach a view */
      public ToastMessage( Context context, int textId, int duration )
         {
            // The private constructor sets the gravity before the custom view is attached.
            this( context );
            final ToastView toastView = new ToastView( context );
            toastView.setText( textId );
            toast.setView( toastView );
         }
      /** Show the message for the default duration */
      public void show()
         {
            toast.show();
         }
      /** Show a simple text-based toast, with default duration
         *
         */
      static public void showText( Context context, int textId )
         {
            // A duration of 0 is passed, and the constructor never reads the duration anyway.
            final ToastMessage toast = new ToastMessage( context, textId, 0 );
            toast.show();
         }
      private Toast toast;
   }
