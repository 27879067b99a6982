/*
 * Wallet screen that lists enabled payment offers, starts purchases and reward actions on item
 * clicks, and shows the outcome. Clicks go through onClick to runPendingAction or to request
 * helpers, each of which stores the id returned by its command call; onRequestResult and
 * onRequestError match replies against those ids. Actions that need sign-in first launch an auth
 * or captcha activity for result, and onActivityResult maps the request code back to the action.
 * The active Facebook session is restored in onCreate, saved in onSaveInstanceState, and watched
 * only between onStart and onStop.
 */
package mobi.zenraria.ru.ui.shop;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;

import com.facebook.NonCachingTokenCachingStrategy;
import com.facebook.Session;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.analytics.RemoteAnalytics;
import mobi.zenraria.ru.controller.AccountCommands;
import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.controller.SettingsCommands;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Note;
import mobi.zenraria.ru.serverapi.model.PurchaseInfo;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.Section;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.serverapi.model.item.SurveyOffer;
import mobi.zenraria.ru.serverapi.vk.CaptchaActivity;
import mobi.zenraria.ru.task.VkPromoResult;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.ui.IntentFactory;

public class WalletFragment extends BillingFragment implements View.OnClickListener {

	/**
	 * While true, the status listener treats OPENED_TOKEN_UPDATED as a finished session change,
	 * clears this flag and dispatches the session.
	 */
	boolean reauthorizing;

	private DismissListener dialogCallback;

	/**
	 * Shown while a purchase or transaction request runs, and dismissed after every request result
	 * or error.
	 */
	ProgressDialog progressDialog;
	
	/**
	 * Id of the pending offers request. It is reused for the captcha-answer request, so that reply
	 * takes the same branch in onRequestResult.
	 */
	private String captchaRequestId;
	
	static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
	
	/**
	 * Static, so it outlives this instance while the external like page is open. Action 6 sets it,
	 * and onResume starts the like task whenever it is set.
	 */
	static boolean pendingPublish = false;
	
	/**
	 * Held weakly so the fragment does not keep the host alive. It is null unless the fragment
	 * came from newInstance, so every use checks it.
	 */
	private WeakReference<WalletHost> hostRef;
	
	/**
	 * Request ids whose results show the balance toast; AccountLoadTask writes accountTag.
	 */
	String loginTag;
	
	String accountTag;
	
	private String balanceRequestId;
	
	private String purchaseRequestId;
	
	private String offersRequestId;
	
	private String transactionsRequestId;
	
	/**
	 * Registered in onCreate, then unregistered and nulled in onDestroy so it is never
	 * unregistered twice.
	 */
	private BroadcastReceiver packageReceiver = new PackageReceiver(this);
	
	private Session.StatusCallback statusCallback = new SessionStatusListener(this);
	
	private ToggleListener errorDialogListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.progressLoading));
		IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package broadcasts carry a package: URI, so the filter needs this data scheme to match
		// them.
		packageFilter.addDataScheme("package");
		getActivity().registerReceiver(packageReceiver, packageFilter);
        Session session = Session.getActiveSession();
        // An existing active session is reused. Otherwise one is restored from the saved bundle,
        // or a new one is created, and set active so later getActiveSession calls find it.
        if(session == null) {
			if(savedInstanceState != null) {
				session = Session.restoreSession(getActivity(),
					new NonCachingTokenCachingStrategy(), statusCallback, savedInstanceState);
			}
			if(session == null) {
				session = new Session(getActivity());
			}
			Session.setActiveSession(session);
		}
	}
	
	@Override
	public void onDestroy() {
		if(packageReceiver != null) {
			getActivity().unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from the external like page lands here, so the like reward task starts once
		// the user is back.
		if(pendingPublish) {
			startLikeTask();
		}
		ContactCommands.requestEmptyRead(null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loading indicator goes on before the offer read starts, and the host is told content
		// is ready without waiting for that read.
		setLoadingVisible(true);
		loadFromNetwork();
		WalletHost host = null;
		if(hostRef != null) {
			host = hostRef.get();
		}
		if(host != null) {
			host.onContentReady();
		}
	}
	
	/**
	 * Action codes match item tag types 2 to 7 and the values passed to PostRewardTask. Codes that
	 * need sign-in start an auth activity instead and resume from onActivityResult.
	 */
	private void runPendingAction(int type) {
		// Cleared first so an earlier like flow does not restart on the next resume; only action 6
		// sets it again.
		pendingPublish = false;
		switch(type) {
			case 2:
				openFacebookSession();
				break;
			case 3:
				if(ensureAccessToken(1904)) {
					requestBalance();
				}
				break;
			case 4:
				if(ensureSessionToken(1908)) {
					startPublishTask();
				}
				break;
			case 5:
				if(ensureSessionToken(1909)) {
					startLoginTask();
				}
				break;
			case 6:
				pendingPublish = true;
				try {
					// If the Facebook app package is installed, the first like URL opens. If it is
					// missing, or nothing handles the URL, the second one opens.
					AssistantApplication.getAppContext().getPackageManager()
										 .getPackageInfo("com.facebook.katana", 0);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							getString(R.string.fb_like_url_1))));
				} catch (PackageManager.NameNotFoundException|ActivityNotFoundException ex) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
							getString(R.string.fb_like_url_2))));
				}
				break;
			case 7:
				if(ensureAccessToken(1905)) {
					requestOffers();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * When Prefs.getLastConfigUrl is empty, starts the VK auth activity with the given code and
	 * returns false. onActivityResult maps 1904 and 1905 back to actions 3 and 7, so the check
	 * runs again after a successful return.
	 */
	private boolean ensureAccessToken(int requestCode) {
		if(TextUtils.isEmpty(Prefs.getLastConfigUrl())) {
    		startActivityForResult(IntentFactory.createVkAuthIntent(), requestCode);
    		return false;
		}
		return true;
	}
	
	/**
	 * Same pattern keyed on Prefs.getLastConfigVersion with the Twitter auth intent. Codes 1908
	 * and 1909 come back in onActivityResult and start the publish and login tasks directly.
	 */
	private boolean ensureSessionToken(int requestCode) {
		if(TextUtils.isEmpty(Prefs.getLastConfigVersion())) {
    		startActivityForResult(IntentFactory.createTwitterAuthIntent(), requestCode);
    		return false;
		}
		return true;
	}
	
	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	boolean containsAll(Collection<String> subset, Collection<String> superset) {
		for(String permission : subset) {
	        if(!superset.contains(permission)) {
	            return false;
	        }
	    }
	    return true;
	}
	
	private void openFacebookSession() {
		Session session = Session.getActiveSession();
	    // A missing, already opened or closed session is replaced through openActiveSession with
	    // UI allowed. A created but unopened session is opened for read from this fragment, so its
	    // result arrives in onActivityResult.
	    if(session == null || session.isOpened() || session.isClosed()) {
	    	FragmentActivity activity = getActivity();
	    	if(activity != null) {
				Session.openActiveSession(activity, true, statusCallback);
			}
	    } else {
	    	Session.OpenRequest request = new Session.OpenRequest(this).setCallback(statusCallback);
	    	session.openForRead(request);
	    }
	}
	
	/**
	 * Called from the status listener, so the reward task is posted to the UI thread; nothing
	 * happens while detached.
	 */
	void dispatchSessionState(Session session) {
		Activity activity = getActivity();
		if(activity != null) {
			activity.runOnUiThread(new SessionOpenRunnable(this, session));
		}
	}

	/**
	 * Each request helper stores the id returned by its command call so onRequestResult can tell
	 * replies apart. A new call replaces the old id, so a late reply to the earlier request
	 * matches no branch.
	 */
	private void requestBalance() {
		 balanceRequestId = AccountCommands.requestNoArg(resultReceiver);
	}
	
	private void requestOffers() {
		captchaRequestId = AccountCommands.requestDefault(resultReceiver);
	}
	
	private void requestTapjoyOffers() {
		offersRequestId = AccountCommands.requestCheck(resultReceiver);
	}
	
	private void requestTransactions(String tag) {
		transactionsRequestId = CallCommands.requestTextBoolean(tag, false, resultReceiver);
	}
	
	/**
	 * Only link offers supply an id, their URL, and get an analytics report. Other offers send a
	 * null id along with their status.
	 */
	void handlePurchaseRequest(OfferBase offer) {
		String offerId = null;
		if(offer instanceof LinkOffer) {
			LinkOffer linkOffer = (LinkOffer)offer;
			offerId = linkOffer.getUrl();
			RemoteAnalytics.getInstance().reportEvent(linkOffer);
		}
		progressDialog.show();
		purchaseRequestId = SettingsCommands.requestIntegerText(offer.getStatus(), offerId, resultReceiver);
	}

	@Override
	public void onRequestResult(String requestId, Object data) {
		super.onRequestResult(requestId, data);
		// Replies are matched by id, and only the first matching branch runs.
		if(TextUtils.equals(requestId, purchaseRequestId)) {
			// process starting purchase task
			PurchaseInfo purchase = (PurchaseInfo)data;
			String sku = purchase.getProductId();
			if(sku != null) {
				// Without a billing connection or an activity the purchase quietly does nothing;
				// billing that gives no buy intent is told as a failed request.
				if(billingConnection != null) {
					PendingIntent intent = billingConnection.getBuyIntent(
											sku, purchase.getSignature());
			        try {
			        	Activity activity = getActivity();
			        	if(intent != null && activity != null) {
			        		// Code 1002 routes the billing result to onActivityResult, which reads
			        		// the purchase data and signature from it.
			        		activity.startIntentSenderForResult(intent.getIntentSender(),
			                	1002, new Intent(),
			                	0, 0, 0);
			        	} else if(intent == null) {
			        		showRequestError();
			        	}
			            
			        } catch (IntentSender.SendIntentException e) {
			            e.printStackTrace();
			        }
				}
			}
		} else if(TextUtils.equals(requestId, verifyRequestId) || 
				  TextUtils.equals(requestId, loginTag) ||
				  TextUtils.equals(requestId, accountTag)) {
			// Replies to the inherited verify request, the login request and the account request
			// all carry Stats, shown as a balance toast.
			showBalanceToast((Stats)data);
		} else if(TextUtils.equals(requestId, offersRequestId)) {
			Note note = (Note)data;
			com.tapjoy.e.a().a(note.getBody());
			com.tapjoy.e.a().b();
		} else if(TextUtils.equals(requestId, balanceRequestId)) {
			// A true balance reply starts reward task 3; false shows the generic request error.
			if((Boolean)data) {
				new PostRewardTask(this).execute(3);
			} else {
				showRequestError();
			}
		} else if(TextUtils.equals(requestId, captchaRequestId)) {
			boolean success = false;
			VkPromoResult result = (VkPromoResult)data;
			if(result.success) {
				new PostRewardTask(this).execute(7);
			} else {
				// On error code 14, errorMessage holds the SID at index 0 and the image at index 1
				// for CaptchaActivity. Its result under code 1910 sends the answer as a new
				// request. Any other failure shows the request error.
				if(result.errorCode == 14) {
					Intent captchaIntent = new Intent(getActivity(), CaptchaActivity.class);
					String[] codes = (String[])result.errorMessage;
					captchaIntent.putExtra("mobi.zenraria.ru.captcha.SID", codes[0]);
					captchaIntent.putExtra("mobi.zenraria.ru.captcha.IMG", codes[1]);
					startActivityForResult(captchaIntent, 1910);
					success = true;
				}
				if(!success) {
					showRequestError();
				}
			}
		} else if(TextUtils.equals(requestId, transactionsRequestId)) {
			if(hostRef != null) {
				Section section = (Section)data;
				WalletHost host = null;
				if(hostRef != null) {
					host = hostRef.get();
				}
				if(host != null) {
					host.onTransactionsLoaded();
				}
			}
		}
		// Runs after every reply whichever branch matched; any exception from dismiss is
		// swallowed.
		try {
			progressDialog.dismiss();
		} catch(Exception ex) {
			
		}
	}
	
	@Override
	public void onRequestError(String requestId, AppException error) {
		// Both low-funds errors show the same non-cancelable dialog, with the message chosen by
		// error name; every other error goes to the base handler.
		if("NOT_ENOUGH_MONEY".equals(error.getErrorName()) || "NOT_ENOUGH_SP".equals(error.getErrorName())) {
			boolean cash = "NOT_ENOUGH_MONEY".equals(error.getErrorName());
			dialogCallback = new EmptyBalanceCallback(this);
			ErrorDialog emptyBalanceDialog = ErrorDialog.newInstance(getString(R.string.dialog_warning_download_title),
					AssistantApplication.getAppContext().getString(cash ? 
							R.string.error_message_low_balance : R.string.error_message_low_sp), dialogCallback, true);
			emptyBalanceDialog.setCancelable(false);
			// The time-based tag gives each dialog its own fragment tag.
			emptyBalanceDialog.show(getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
		} else {
			super.onRequestError(requestId, error);
		}
		try {
			progressDialog.dismiss();
		} catch(Exception ex) {
			
		}
	}
	
	private void showRequestError() {
		showToast(AssistantApplication.getAppContext().getString(R.string.error_title_request_error));
	}
	
	/**
	 * Posts through runOnUi so callers on any thread can show a toast.
	 */
	void showToast(String message) {
		runOnUi(new ErrorToastRunnable(this, message));
	}
	
	private void showBalanceToast(Stats stats) {
		runOnUi(new BalanceToastRunnable(this, stats));
	}
	
	@Override
	public void onClick(View v) {
		// The view tag must be a WalletItemTag; its type picks the action, and unlisted types do
		// nothing.
		WalletItemTag tag = (WalletItemTag)v.getTag();
		SurveyOffer offer = null;
        switch(tag.type) {
        	case 0:
        		LinkOffer pack = (LinkOffer)tag.item;
        		RemoteAnalytics.getInstance().reportEvent(pack);
        		Promotion profile = ProfileTable.getProfile();
        		// While the stored profile is not enabled, the agreement dialog comes first, and
        		// PurchaseCallback continues the purchase only on acceptance.
        		if(!profile.isEnabled()) {
        			errorDialogListener = new PurchaseCallback(this, profile, pack);
        			FragmentManager manager = getActivity().getSupportFragmentManager();
                    if(manager != null) {
                    	AgreementDialog errorDialog = AgreementDialog.newInstance(errorDialogListener);
                    	errorDialog.show(manager, "mobi.zenraria.ru.ui.fragments.ERROR_DIALOG_TAG" +
                    							   System.currentTimeMillis());
                    }
        			break;
        		}
        		handlePurchaseRequest(pack);
        		break;   
        	case 1:
        		// Type 1 items carry a URL string that opens in any matching viewer.
        		Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse((String)tag.item));
                startActivity(intent);
        		break;
        	case 2:
        	case 3:
        	case 4:
        	case 5:
        	case 6:
        	case 7:
        		runPendingAction(tag.type);
        		break;
        	case 8:
        		requestTapjoyOffers();
        		break;
        	case 9:
        		// Survey items show the progress dialog and request transactions by offer name;
        		// the reply calls the host's onTransactionsLoaded.
        		offer = (SurveyOffer)tag.item;
        		if(offer != null) {
        			progressDialog.show();
        			requestTransactions(offer.getName());
        		}
        		break;
        }
	}

	public static WalletFragment newInstance(WalletHost host) {
		WalletFragment fragment = new WalletFragment();
		Bundle args = new Bundle();
	    fragment.setArguments(args);
	    // The host lives only in this field, not in the arguments, so a fragment rebuilt without
	    // newInstance has no host.
	    fragment.hostRef = new WeakReference<>(host);
		return fragment;
	}

	@Override
	protected void loadFromNetwork() {
		TraceLog.debug(32);
		// Only one read request is issued while requestAlias holds an id.
		if(requestAlias == null) {
			requestAlias = SettingsCommands.requestRead(resultReceiver);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the Facebook session first so its own login requests finish, before
		// this fragment's request codes are handled.
		Session session = Session.getActiveSession();
		if(session != null) {
			session.onActivityResult(getActivity(), requestCode, resultCode, data);
		}
		TraceLog.debug(262144, "onActivityResult", requestCode, resultCode);
		// Only successful results resume an action; a cancelled auth leaves the action undone.
		if(resultCode == Activity.RESULT_OK) {
		    String purchaseData = null;
		    String dataSignature = null;
		    switch(requestCode) {
		    	case 1002:
			    	if(data != null) {
			    		// The billing result must carry both the purchase data and its signature,
			    		// or nothing runs.
			    		if(data.hasExtra("INAPP_PURCHASE_DATA") &&
			    		    data.hasExtra("INAPP_DATA_SIGNATURE")) {
			    		    purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			    		    dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			    		    runTask(progressDialog, purchaseData, dataSignature);
			    		}
			    	}
			    	break;
		    	case 1904:
		    		// After auth returns, the action runs again; if the stored value is still
		    		// empty, the auth activity opens again.
		    		runPendingAction(3);
		    		break;
		    	case 1905:
		    		runPendingAction(7);
		    		break;
		    	case 1907:
		    		startLikeTask();
		    		break;
		    	case 1908:
		    		startPublishTask();
		    		break;
		    	case 1909:
		    		startLoginTask();
		    		break;
		    	case 1910:
		    		// The captcha key and SID go out as a new request whose id replaces
		    		// captchaRequestId, so its reply is handled like the first offers reply.
		    		String key = data.getStringExtra("mobi.zenraria.ru.captcha.KEY");
		    		String sid = data.getStringExtra("mobi.zenraria.ru.captcha.SID");
		    		captchaRequestId = AccountCommands.requestPairText(resultReceiver, sid, key);
		    		break;
		    }
		}
	}
	
	private void startLikeTask() {
		new PostRewardTask(this).execute(6);
	}
	
	private void startPublishTask() {
		new PostRewardTask(this).execute(4);
	}
	
	private void startLoginTask() {
		new PostRewardTask(this).execute(5);
	}

	@Override
	public void populate(Cursor data) {
		// A null cursor leaves the list unchanged.
		if(data == null) {
			return;
		}
		ArrayList<OfferBase> items = new ArrayList<>();
		ArrayList<String> blurs = new ArrayList<>();
		// Each row becomes an offer, and link offer URLs, the same value handlePurchaseRequest
		// sends as the offer id, are gathered for the price lookup. An empty cursor leaves the
		// adapter unchanged.
		if (data.moveToFirst()) {
			do {
				OfferBase offer = PaymentTable.fromCursor(data);
				items.add(offer);
				if(offer instanceof LinkOffer) {
					LinkOffer linkOffer = (LinkOffer)offer;
					blurs.add(linkOffer.getUrl());
				}
			} while (data.moveToNext());
			((WalletPagerAdapter)pagerAdapter).setItems(items);
		}
		if(blurs.size() > 0) {
			// The price lookup starts at most once per fragment, while purchaseTask is null, and
			// its prices come back through onItemsLoaded.
			if(purchaseTask == null) {
				purchaseTask = new AliasInfoTask(this, blurs);
				purchaseTask.execute();
			}
		}
	}

	@Override
	protected void onItemsLoaded(HashMap<String, String> prices) {
		// Looked-up prices are written back into the payment table.
		PaymentTable.updatePrices(prices);
	}

	@Override
	protected void loadItems() {
		return;
	}

	@Override
	protected String getQueryAlias() {
		return AssistantApplication.getAppContext().getString(R.string.wallet_label_title);
	}

	@Override
	protected QueryParams createQueryParams() {
		// Only enabled payment rows are queried.
		return PaymentTable.buildEnabledQuery();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Session session = Session.getActiveSession();
		if(session != null) {
			// Added here and removed in onStop, so session changes reach this fragment only while
			// it is started.
			session.addCallback(statusCallback);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Session session = Session.getActiveSession();
		if(session != null) {
			session.removeCallback(statusCallback);
		}
		// Each stop logs a wallet open event with the inherited tracking value.
		AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("feature", "open", "wallet", trackingValue));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreate can restore the session from this bundle when no session is active.
		Session.saveSession(Session.getActiveSession(), outState);
	}

	@Override
	protected PagerAdapter createAdapter() {
		return new WalletPagerAdapter(getChildFragmentManager(), this, visiblePages, pageWidthWithSides);
	}

}
