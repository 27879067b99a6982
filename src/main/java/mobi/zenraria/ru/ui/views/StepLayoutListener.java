package mobi.zenraria.ru.ui.views;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Once the steps are laid out, centres the previous-cost label over the last passed tier's icon
 * and removes itself.
 */
class StepLayoutListener
      implements ViewTreeObserver.OnGlobalLayoutListener
   {
      StepLayoutListener( DanceMetroView view, ImageView icon )
         {
            this.view = view;
            this.icon = icon;
         }
      final DanceMetroView view;
      final ImageView icon;
      @Override
      public void onGlobalLayout()
         {
            // Removed first so it runs once: setLayoutParams below causes another layout pass,
            // which would call it again.
            icon.getViewTreeObserver().removeOnGlobalLayoutListener( this );
            placeOver( view.previousCostView, icon );
         }
      /** Centres the label (a child of the metro view) over the icon (in the steps row). */
      static void placeOver( TextView label, ImageView icon )
         {
            View row = (View)icon.getParent();
            // A rebound metro view (a step unlocked) has dropped this icon from its row.
            if( row == null )
               return;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)label.getLayoutParams();
            // The icon's left is relative to its row, so the row's left is added. E.g. row 20,
            // icon 100 wide 48, label 60: 20 + 100 - 6 = 114.
            params.leftMargin = row.getLeft() + icon.getLeft() + ( icon.getWidth() - label.getWidth() ) / 2;
            label.setLayoutParams( params );
            // Shown only once it is placed.
            label.setVisibility( View.VISIBLE );
         }
   }
