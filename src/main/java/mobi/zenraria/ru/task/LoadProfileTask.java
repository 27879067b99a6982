/*
 * Sends a profile save request carrying the constructor's userName as its GCM token and returns
 * the server's Notice; as a CallableTask it runs through call.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.serverapi.ProfileSaveRequest;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.util.TraceLog;

public class LoadProfileTask extends CallableTask {

	@Override
	public Object call() {
		return loadProfile();
	}

	private String userName;

	public LoadProfileTask(String userName) {
		this.userName = userName;
	}

	public Notice loadProfile() {
		TraceLog.trace(0x80);

		ProfileSaveRequest profileRequest = new ProfileSaveRequest();

		profileRequest.setGcmToken(userName);

		return profileRequest.call();
	}
}
