package mobi.zenraria.ru.ui;

import android.support.v4.app.Fragment;

import mobi.zenraria.ru.ui.shop.MoodDialogListener;

/**
 * Toggles the gifts screen from the mood dialog, then dismisses that dialog.
 */
class HomeFragmentListener implements MoodDialogListener {
  final HomeActivity activity;

  HomeFragmentListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onGiftClicked(final android.support.v4.app.f dialog) {
    activity.collapseMenu();
    Fragment fragment = activity.e().a("TAG_GIFTS_FRAGMENT");
    // A second tap while gifts are visible goes back to the extra buttons fragment.
    if (fragment != null && fragment.isVisible()) {
      if (activity.navigator != null) {
        activity.navigator.showFragment("TAG_EXTRA_BUTTONS_FRAGMENT");
      }
    } else {
      boolean showGi = activity.canShowGifts();
      // Gifts are shown only when canShowGifts allows it; otherwise only the dialog closes.
      if (activity.navigator != null && showGi) {
        activity.navigator.showFragment("TAG_GIFTS_FRAGMENT");
      }
    }
    dialog.a();
  }
}
