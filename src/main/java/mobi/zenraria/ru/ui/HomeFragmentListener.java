/*
 * Handles a gift click from the mood dialog by switching between the gifts fragment and the
 * extra-buttons fragment, then dismisses the dialog.
 */
package mobi.zenraria.ru.ui;

import android.support.v4.app.Fragment;

import mobi.zenraria.ru.ui.shop.MoodDialogListener;

class HomeFragmentListener implements MoodDialogListener {
  final HomeActivity activity;

  HomeFragmentListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onGiftClicked(final android.support.v4.app.DialogFragment dialog) {
    activity.hideExtraButtons();
    Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("TAG_GIFTS_FRAGMENT");
    // If gifts are already visible, the extra-buttons fragment is shown instead. Otherwise gifts
    // are shown only when canShowGifts allows it, and nothing new appears when it does not.
    if (fragment != null && fragment.isVisible()) {
      activity.showFragment("TAG_EXTRA_BUTTONS_FRAGMENT");
    } else {
      boolean showGi = activity.canShowGifts();
      if (showGi) {
        activity.showFragment("TAG_GIFTS_FRAGMENT");
      }
    }
    // The dialog is dismissed in every branch, including when nothing new was shown.
    dialog.dismiss();
  }
}
