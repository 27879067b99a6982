package mobi.zenraria.ru.ui.views;

import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Once the steps are laid out, centres the next-cost label over the current tier's icon, unless
 * that tier is the last of tierCount (updateProgress drops the label there), and removes itself.
 */
class UnlockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final DanceMetroView view;
    final ImageView icon;
    final int tierCount;

    UnlockLayoutListener(DanceMetroView view, ImageView icon, int tierCount) {
        this.view = view;
        this.icon = icon;
        this.tierCount = tierCount;
    }

    @Override
    public void onGlobalLayout() {
        icon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (view.progress.getOrderIndex() < tierCount - 1) {
            StepLayoutListener.placeOver(view.nextCostView, icon);
        }
    }
}
