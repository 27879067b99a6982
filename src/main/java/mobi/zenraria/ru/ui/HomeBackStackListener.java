/*
 * Runs whenever the home back stack changes. It looks up the fragment for the top entry, using the
 * entry's name as a fragment tag, and if that fragment is a BaseListFragment it tells it to track
 * its screen.
 */
package mobi.zenraria.ru.ui;

import android.support.v4.app.Fragment;

import mobi.zenraria.ru.ui.shop.BaseListFragment;

class HomeBackStackListener implements android.support.v4.app.FragmentManager.OnBackStackChangedListener {
  final HomeActivity activity;

  HomeBackStackListener(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onBackStackChanged() {
    // reports the fragment on top of the back stack
    android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
    if (manager.getBackStackEntryCount() > 0) {
      // This depends on each back-stack entry being named after its fragment's tag. An unmatched
      // name returns null, and nothing is tracked.
      Fragment fragment = manager.findFragmentByTag(manager.getBackStackEntryAt(manager.getBackStackEntryCount() - 1).getName());
      if (fragment != null && fragment instanceof BaseListFragment) {
        ((BaseListFragment) fragment).trackScreen();
      }
    }
  }
}
