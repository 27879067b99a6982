/*
 * Posts the share picture to Facebook (code 1904) or Twitter (code 1906) on a worker thread while
 * the fragment's progress dialog shows. shareInBackground fills message and returns whether the
 * dialog can close now; onResult then closes it and shows the message. For a queued Facebook
 * upload, the dialog stays open until ShareResponseCallback handles the response. When publish
 * permissions are missing, they are requested, and SessionStatusCallback resumes once the token is
 * updated.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.Session;

import java.io.File;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.Prefs;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

class ShareTask extends AsyncTask<Integer, Void, Boolean> {
    private Session session;
    final GameFragment fragment;
    /** What the worker found to tell the user; shown back on the UI thread. */
    private String message;

    public ShareTask(GameFragment fragment, Session session) {
        this.fragment = fragment;
        this.session = session;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the worker starts.
        fragment.progressDialog.show();
    }

    protected void onResult(Boolean success) {
        // False leaves the dialog for the Facebook response callback to close.
        if (success) {
            try {
                // Any failure while dismissing is swallowed, so the message below is still shown.
                fragment.progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
        if (message != null) {
            fragment.showError(message);
        }
    }

    // Returns true when the progress dialog can be dismissed right away.
    protected Boolean shareInBackground(Integer... params) {
        boolean result = false;
        // Only the first parameter is read. Any code other than 1904 or 1906 returns false with no
        // message, leaving the progress dialog shown.
        switch (params[0]) {
            case 1904:
                StringBuilder sb = new StringBuilder(fragment.getString(R.string.game_post_social));
                sb.append(" ").append(fragment.getString(R.string.game_post_url)).append(".");
                List<String> permissions = session.getPermissions();
                // Permissions are checked before the bitmap, so missing permissions are requested
                // even when no picture exists.
                if (!fragment.containsAll(GameFragment.PUBLISH_PERMISSIONS, permissions)) {
                    fragment.inviteInProgress = true;
                    Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                            fragment, GameFragment.PUBLISH_PERMISSIONS);
                    // The answer arrives as a session state change; returning true lets the dialog
                    // close meanwhile.
                    session.requestNewPublishPermissions(newPermissionsRequest);
                    result = true;
                } else if (fragment.shareCache.bitmap == null) {
                    message = fragment.getString(R.string.game_friend_hint_error);
                    result = true;
                } else {
                    Request request = Request.newUploadPhotoRequest(session, fragment.shareCache.bitmap, new ShareResponseCallback(this));
                    request.getParameters().putString("message", sb.toString());
                    request.getParameters().putString("link", AssistantApplication.getInstance().getResources().getString(R.string.fb_like_url_2));
                    // result stays false, so the dialog waits for ShareResponseCallback.
                    request.executeAsync();
                }
                break;
            case 1906:
                ConfigurationBuilder cb = TwitterAuthFragment.configure();
                cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
                cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
                cb.setOAuthAccessToken(Prefs.getLastConfigVersion());
                cb.setOAuthAccessTokenSecret(Prefs.getLastConfigHash());
                Configuration configuration = cb.build();
                TwitterFactory factory = new TwitterFactory(configuration);
                Twitter twitter = factory.getInstance();
                try {
                    // A null filePath makes the File constructor throw NullPointerException, which
                    // the catch turns into the error message.
                    File imageForTwitter = new File(fragment.shareCache.filePath);
                    if (imageForTwitter != null) {
                        StringBuilder tweetText = new StringBuilder(fragment.getString(R.string.game_post_tw));
                        // Tweet text: game_post_tw, a space, game_post_url, a period and a space,
                        // then game_post_hashtag.
                        tweetText.append(" ").append(fragment.getString(R.string.game_post_url)).append(". ").append(fragment.getString(R.string.game_post_hashtag));
                        StatusUpdate update = new StatusUpdate(tweetText.toString());
                        update.setMedia(imageForTwitter);
                        twitter4j.Status status = twitter.updateStatus(update);
                        // Every completed attempt returns true, whether it succeeded or not; only
                        // the message differs.
                        result = true;
                        if (status != null) {
                            message = String.format(fragment.getString(R.string.game_friend_hint_sent), fragment.getString(R.string.game_label_tw));
                        } else {
                            message = fragment.getString(R.string.game_friend_hint_error);
                        }
                    } else {
                        message = fragment.getString(R.string.game_friend_hint_error);
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message = fragment.getString(R.string.game_friend_hint_error);
                    result = true;
                }
                break;
        }
        return result;
    }

    @Override
    protected Boolean doInBackground(Integer... params) {
        return shareInBackground(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onResult(aBoolean);
    }
}
