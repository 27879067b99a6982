package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;

import com.facebook.Request;
import com.facebook.Session;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.SettingsCommands;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.serverapi.model.item.QuizOffer;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Claims the reward of a social offer of the wallet once its action is done. The type is the
 * offer's (SocialType): 2 Facebook post, 3 VK post, 4 tweet, 5 Twitter sign-in, 6 Facebook like,
 * 7 VK group. The post of types 2 and 4 (the offer's message) is made here; the others were done
 * before; null means the Facebook post waits for its publish permission. The reward's reply
 * (Stats) comes back under the fragment's loginTag.
 */
class PostRewardTask extends AsyncTask<Integer, Void, Boolean> {
	final WalletFragment fragment;
	final Session session;
	private QuizOffer offer;

	PostRewardTask(WalletFragment fragment) {
		this(fragment, null);
	}

	PostRewardTask(WalletFragment fragment, Session session) {
		this.fragment = fragment;
		this.session = session;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// Only the first parameter is read, so the task is started as execute(type).
		int type = params[0];
		// An offer type with no stored offer ends as a failure and shows the error toast.
		offer = PaymentTable.findByType(type);
		if(offer == null) {
			return false;
		}
		try {
			if(type == 2) {
				// Missing publish rights are asked for first; the post runs again when the token
				// update arrives (SessionStatusListener), and this run ends quietly.
				if(!fragment.containsAll(WalletFragment.PUBLISH_PERMISSIONS, session.getPermissions())) {
					// Set before the request, so it is already true when the session reports back.
					fragment.reauthorizing = true;
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(fragment, WalletFragment.PUBLISH_PERMISSIONS));
					// null, not false, so onPostExecute shows no error and claims no reward.
					return null;
				}
				// A Facebook error means nothing was posted.
				return Request.newStatusUpdateRequest(session, offer.getMessage(), null).executeAndWait().getError() == null;
			} else if(type == 4) {
				ConfigurationBuilder cb = TwitterAuthFragment.configure();
				cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY");
				cb.setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET");
				cb.setOAuthAccessToken(Prefs.getLastConfigVersion());
				cb.setOAuthAccessTokenSecret(Prefs.getLastConfigHash());
				Twitter twitter = new TwitterFactory(cb.build()).getInstance();
				twitter.updateStatus(offer.getMessage());
			}
		} catch(Exception e) {
			// Any exception, from Facebook, Twitter or the session, leads to the error toast and
			// no reward.
			TraceLog.logException(32, e);
			return false;
		}
		// Types 3, 5, 6 and 7 post nothing here and count as done.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		if(done == null) {
			return;
		}
		if(done) {
			// The offer's server id is kept in its count, its row id in its status.
			fragment.loginTag = SettingsCommands.requestIntPair(offer.getCount(), offer.getStatus(), fragment.resultReceiver);
		} else {
			fragment.showToast(fragment.getString(R.string.error_title_request_error));
		}
	}
}
