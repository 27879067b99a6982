/*
 * Outcomes of a web login: a token with its expiry and cookies, an error, or a refusal.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.util.AppException;

public interface AuthCallback {
	
	public void onTokenReceived(String accessToken, long expires, String userId, String cookie);
	
	public void onAuthError(AppException error);
	
	public void onAccessDenied();

}
