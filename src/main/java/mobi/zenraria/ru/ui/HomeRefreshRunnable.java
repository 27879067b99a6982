/*
 * Applies the activity's current darkTheme flag to the buttons and settings fragments, skipping
 * either one that is not yet attached.
 */
package mobi.zenraria.ru.ui;

class HomeRefreshRunnable implements Runnable {

    final HomeActivity home;

    HomeRefreshRunnable(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    public void run() {
        if (home.buttonsFragment != null) {
            home.buttonsFragment.setDarkTheme(home.darkTheme);
        }
        if (home.settingsFragment != null) {
            home.settingsFragment.setDarkTheme(home.darkTheme);
        }
    }

}
