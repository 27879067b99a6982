package mobi.zenraria.ru.ui;

import android.os.AsyncTask;

import mobi.zenraria.ru.animation.SelectionManager;

/**
 * Keeps the splash on screen for at least 500 ms while the selection loads, then routes the launch
 * intent.
 */
class SplashTask extends AsyncTask<Void, Void, Void> {
  final StartupActivity activity;

  SplashTask(final StartupActivity startupActivity) {
    activity = startupActivity;
  }

  /** {@inheritDoc} */
  @Override
  protected Void doInBackground(final Void... params) {
    return waitForSplash(params);
  }

  /** {@inheritDoc} */
  @Override
  protected void onPostExecute(final Void result) {
    openMainScreen(result);
  }

  /**
   * Loads the selection, then waits until at least 500 ms have passed since the activity start
   *
   * @param params not used
   * @return {@code null}
   */
  protected Void waitForSplash(final Void... params) {
    // Runs on the background thread, so the time spent loading counts toward the 500 ms minimum.
    SelectionManager.getInstance(true);

    long currentTime = System.currentTimeMillis() - activity.startTimeMillis;
    // Example: if 180 ms have passed since start, the task sleeps 320 ms; after 500 ms or more it
    // does not sleep.
    if (currentTime < 500) {
      try {
        Thread.sleep(500 - currentTime);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  protected void openMainScreen(final Void result) {
    // The activity may have been closed during the wait; routing then would start a screen nobody
    // asked for.
    if (!activity.isFinishing()) {
      activity.routeLaunchIntent();
    }
  }
}
