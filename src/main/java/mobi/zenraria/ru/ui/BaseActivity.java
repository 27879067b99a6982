/*
 * Base activity that reports analytics and shows dialogs that end the app. onStart begins an
 * analytics session, and onResume records a view named after the concrete subclass. Both dialog
 * helpers show an ErrorDialog bound to a listener field, and those listeners close the application
 * after dismissal.
 */
package mobi.zenraria.ru.ui;

import android.os.Bundle;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.ui.shop.DismissListener;
import mobi.zenraria.ru.ui.shop.ErrorDialog;

/** Common actions for all activities */
public abstract class BaseActivity extends android.support.v4.app.FragmentActivity {
  private DismissListener bannedListener = new BannedDialogListener(this);
  /**
   * This field is protected, so subclasses can attach the same close-on-dismiss listener to their
   * own dialogs.
   */
  protected DismissListener errorListener = new ErrorDialogListener(this);

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    super.onStart();
    AnalyticsTracker.getInstance().startSession();
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsTracker.getInstance().trackView(getClass().getSimpleName());
  }

  /**
   * Shows the banned dialog, the application is closed when it is dismissed
   */
  protected void showBannedDialog() {
    ErrorDialog mErrorDialog = ErrorDialog.newInstance(null,
        getString(R.string.baned_dialog_text),
        bannedListener, getString(R.string.button_send));
    // The tag is the current time in milliseconds, so calls made in different milliseconds add
    // separate dialogs rather than sharing one tag.
    mErrorDialog.show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
  }
  /**
   * Shows an error dialog, the application is closed when it is dismissed
   */
  protected void showErrorDialog() {
    ErrorDialog mErrorDialog = ErrorDialog.newInstance(null, getString(R.string.error_title_auth_error), errorListener, false);
    mErrorDialog.show(getSupportFragmentManager(), String.valueOf(System.currentTimeMillis()));
  }
}
