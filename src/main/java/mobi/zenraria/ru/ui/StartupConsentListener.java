/*
 * Answers the startup download consent prompt. Confirming shows the startup fragment with the
 * chosen quality flag. Declining logs an analytics event and then either continues with the launch
 * intent or finishes the activity.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.ui.shop.DownloadConfirmCallback;

class StartupConsentListener implements DownloadConfirmCallback {
  final StartupActivity activity;

  StartupConsentListener(final StartupActivity startupActivity) {
    activity = startupActivity;
  }

  /** {@inheritDoc} */
  @Override
  public void onConfirmed(final boolean downgradeQuality) {
    // The first argument is always false, while downgradeQuality is passed through unchanged.
    activity.showStartupFragment(false, downgradeQuality);
  }

  /** {@inheritDoc} */
  @Override
  public void onDeclined(final boolean goNext) {
    AnalyticsTracker.getInstance().trackEvent(
        new AnalyticsEvent("download", "animations", "disagree"));
    // goNext decides whether startup continues without the download or the activity closes.
    if (goNext) {
      activity.routeLaunchIntent();
    } else {
      activity.finish();
    }
  }
}
