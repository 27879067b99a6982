package mobi.zenraria.ru.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.AppUtils2;

/**
 * Linear layout whose content is drawn rotated 90 degrees counter-clockwise, so its text reads
 * vertically along the left edge.
 */
public class ToastView
      extends LinearLayout
   {
      /** Inflates the toast layout and reads the width limit */
      public ToastView( Context context )
         {
            super( context );
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            final View frame = inflater.inflate( R.layout.toast_layout, this, true );
            messageView = (TextView)frame.findViewById( R.id.message );
            final int[] screenSize = AppUtils2.getScreenSize();
            // The width cap is taken from element 1 of the screen size array; after rotation,
            // width runs along the screen's other axis.
            maxWidth = screenSize[1];
         }
      public void setText( int id )
         {
            messageView.setText( id );
         }
      public void setText( CharSequence text )
         {
            messageView.setText( text );
         }
      /** Called by android to paint the contents of the view. */
      @Override
      protected void dispatchDraw( Canvas canvas )
         {
            // here we rotate and translate the canvas so the text will be placed properly
            canvas.save();
            // rotate the canvas, since this is a 'left' toast we go counter-clockwise
            canvas.rotate( -90, 0, getHeight() );
            // translate the rotated coordinates to make sure text will drawn in correct coordinates
            canvas.translate( 0, getHeight() );
            super.dispatchDraw( canvas );
            // Restore pairs with save(), so the rotation does not leak into later drawing on this
            // canvas.
            canvas.restore();
         }
      @Override
      protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
         {
            super.onMeasure( widthMeasureSpec, heightMeasureSpec );
            // need to set them swapped since were rotating in dispatchDraw()
            measuredHeight = getMeasuredHeight();
            int width = getMeasuredWidth();
            if( width > maxWidth )
               {
                  width = maxWidth;
               }
            // Width becomes the unrotated height, and height is the capped unrotated width. For
            // example, a 300x40 measurement gives 40x300, or 40x200 when maxWidth is 200.
            setMeasuredDimension( measuredHeight, width );
         }
      private TextView messageView;
      /** Measured height before swapping, which becomes the width */
      private int measuredHeight;
      /** Width limit taken from the screen size */
      private int maxWidth;
   }
