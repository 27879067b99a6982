/*
 * WebView client for the login page hosted by VkAuthFragment. It reports page loading to the
 * fragment and turns load and SSL failures into errors. It also watches redirects for the blank
 * page that carries the login outcome in its URL, then parses it and reports a token with cookies,
 * a refusal or an error.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.vk.VkAuth;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.TraceLog;

class AuthWebViewClient extends WebViewClient {
	private final VkAuthFragment host;

	AuthWebViewClient(VkAuthFragment host) {
		this.host = host;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		TraceLog.error(32, errorCode, description, failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
		host.hideLoading();
		AppException error = new AppException();
		// WebView error codes map to error types: 2 for request and protocol faults, 1 for
		// connection faults, and 13 for any other code.
		switch(errorCode) {
			case WebViewClient.ERROR_AUTHENTICATION:
			case WebViewClient.ERROR_BAD_URL:
			case WebViewClient.ERROR_PROXY_AUTHENTICATION:
			case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
			case WebViewClient.ERROR_FILE:
			case WebViewClient.ERROR_FILE_NOT_FOUND:
			case WebViewClient.ERROR_REDIRECT_LOOP:
			case WebViewClient.ERROR_TOO_MANY_REQUESTS:
			case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
			case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				error.setType(2);
				break;
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_IO:
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_TIMEOUT:
				error.setType(1);
				break;
			default:
				error.setType(13);
				break;
		}
		error.setDescription(description);
		error.setCode(errorCode);
		error.setMessage(failingUrl);
		if(error == null) {
			return;
		}
		host.onAuthError(error);
	}

	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
		TraceLog.debug(32, host, realm);
		super.onReceivedHttpAuthRequest(view, handler, host, realm);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		TraceLog.error(32, handler, error);
		TraceLog.debug(32, view.getCertificate());
		// Every SSL error cancels the load, and its details are only logged.
		handler.cancel();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		TraceLog.debug(32, url);
		// detect access tokens
		if (url.contains("/blank.html")) {
			boolean handled = true;
			Bundle params = AppUtils.parseUrlParameters(url);
			String error = params.getString("error");
			if (error == null) {
				error = params.getString("error_type");
			}
			if (error == null) {
				// There was no error. Proceed.
				String accessToken = params.getString("access_token");
				// A missing or unparsable expires_in gives -1.
				long expiresIn = AppUtils.parseLongOrDefault(params.getString("expires_in"), -1L);
				String userId = params.getString("user_id");
				TraceLog.debug(32, "accessExpiresIn: ", expiresIn);
				TraceLog.debug(32, "userId: ", userId);
				CookieSyncManager.createInstance(AssistantApplication.getAppContext());
				String text = VkAuth.getCookies(CookieManager.getInstance());
				CookieSyncManager.getInstance().sync();
				// Expiry in milliseconds from the fragment's start time: expires_in 86400 with
				// startTime T gives T + 86,400,000, and the default -1 gives T - 1000.
				long accessExpires = host.startTime + 1000L*expiresIn;
				host.onTokenReceived(accessToken, accessExpires, userId, text);
			} else if (error.equals("access_denied") || error.equals("OAuthAccessDeniedException")) {
				host.onAccessDenied();
			} else {
				AppException exception = new AppException();
				exception.setType(16);
				host.onAuthError(exception);
			}
		    return handled;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		TraceLog.debug(32, url);
		host.showLoading();
		// Loading state turns on at every page start and off at every finish, so each redirect
		// toggles it.
		host.setLoadingVisible(true);
		super.onPageStarted(view, url, favicon);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		TraceLog.debug(32, url);
		host.hideLoading();
		super.onPageFinished(view, url);
		host.setLoadingVisible(false);
	}

}
