/*
 * Reloads settings and reads the stored profile on a background thread, then shows the account
 * result dialog on the UI thread. doInBackground delegates to checkAccount, and its returned state
 * reaches applyResult through onPostExecute. The code taken from the first parameter is kept in a
 * field between the two steps.
 */
package mobi.zenraria.ru.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.task.LoadSettingsTask;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;

class AccountCheckTask extends AsyncTask<String, Void, Integer> {
  /**
   * checkAccount writes activity.email on the background thread, before onPostExecute runs.
   */
  final AccountActivity activity;
  private String code;

  AccountCheckTask(final AccountActivity accountActivity) {
    activity = accountActivity;
  }

  /** {@inheritDoc} */
  @Override
  protected Integer doInBackground(final String... params) {
    return checkAccount(params);
  }

  /** {@inheritDoc} */
  @Override
  protected void onPostExecute(final Integer result) {
    applyResult(result);
  }

  /** Reloads settings, stores the e-mail in the activity and returns the account state. */
  protected Integer checkAccount(final String... params) {
    // params must hold at least one element. A null first element is allowed and is treated as
    // empty later.
    code = params[0];
    int oldState = Prefs.getAccountState();
    LoadSettingsTask loadSettingsTask = new LoadSettingsTask();
    try {
      // A failed reload is ignored, so the profile read below may hold data from before the
      // reload.
      loadSettingsTask.loadSettings();
    } catch (AppException e) {
      // do nothing
    }
    Promotion profile = ProfileTable.getProfile();
    activity.email = profile.getButtonText();
    String accountState = profile.getFooterText();
    // The result is 0 when both texts are empty or when the footer text equals the email. For
    // example, footer "a" with email "a" gives 0, while footer "" with email "a" keeps the saved
    // state.
    if (TextUtils.isEmpty(activity.email) && TextUtils.isEmpty(accountState)
        || !TextUtils.isEmpty(accountState) && accountState.equals(activity.email)) {
      oldState = 0;
    }
    return oldState;
  }

  /** Shows the result dialog for the resulting state. */
  protected void applyResult(final Integer accountState) {
    // Any non-empty code replaces the checked state with 1. A null or empty code passes the state
    // through unchanged.
    int state = TextUtils.isEmpty(code) ? accountState : 1;
    activity.showResultDialog(state, code);
  }
}
