/*
 * Two runs share one fragment: without a verifier the task fetches the request token, which the
 * fragment stores, and with a verifier it trades that stored token for the access token.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;

/**
 * Fetches a Twitter token off the UI thread: the request token, or, given the verifier, the
 * access token.
 */
class TwitterTokenTask extends AsyncTask<Void, Void, Object> {

    final TwitterAuthFragment fragment;
    final String verifier;
    /**
     * Set on the background thread and read in onPostExecute; it stays null on success.
     */
    Exception error;

    TwitterTokenTask(TwitterAuthFragment fragment, String verifier) {
        this.fragment = fragment;
        this.verifier = verifier;
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            if (verifier == null) {
                return fragment.twitter.getOAuthRequestToken(TwitterAuthFragment.CALLBACK_URL);
            }
            return fragment.twitter.getOAuthAccessToken(fragment.requestToken, verifier);
        } catch (Exception e) {
            error = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object token) {
        // Both are handed over, and the fragment checks the error first.
        fragment.onTokenTaskDone(token, error);
    }
}
