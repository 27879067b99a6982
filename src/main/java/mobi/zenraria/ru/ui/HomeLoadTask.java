package mobi.zenraria.ru.ui;

import android.os.AsyncTask;

/**
 * Starts the home loader in the background after a fixed delay.
 */
class HomeLoadTask extends AsyncTask<Void, Void, Void> {
  final HomeActivity activity;

  HomeLoadTask(final HomeActivity homeActivity) {
    activity = homeActivity;
  }

  /** {@inheritDoc} */
  @Override
  protected Void doInBackground(final Void... args) {
    return preloadHome(args);
  }

  /**
   * Waits 500 ms, then starts the loader
   *
   * @param params not used
   * @return {@code null}
   */
  protected Void preloadHome(final Void... params) {
    try {
      // An interrupted sleep is ignored, and the loader starts anyway.
      Thread.sleep(500);
    } catch (InterruptedException e) {
      // do nothing
    }
    // The loader may still be null here; then nothing is started.
    if (activity.loader != null) {
      activity.loader.start();
    }
    return null;
  }
}
