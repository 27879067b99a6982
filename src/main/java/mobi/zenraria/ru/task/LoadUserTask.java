/*
 * Sends the login and password to the server for user stats, syncs nuance items when the stats
 * report dismissed entries, and clears the cached data under cacheKey.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.DataStorageTable;
import mobi.zenraria.ru.serverapi.InformGoogleRequest;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class LoadUserTask extends BaseTask {

	@Override
	public Object execute() {
		return loadUser();
	}

	public LoadUserTask(String reg, String email, String parent) {
		super(true);
		this.cacheKey = reg;
		this.login = email;
		this.password = parent;
	}

	private String cacheKey;
	private String login;
	private String password;

	public Stats loadUser() {
		TraceLog.trace(0x80);

		Stats userInfo = null;
		try {
			userInfo = (Stats) new InformGoogleRequest(login, password).call();
		} catch (AppException e) {
			// errors of type 1 are passed on, any other leaves the result empty
			if (e.getType() == 1) {
				throw e;
			}
		}

		// A null result skips the nuance sync, yet the cache entry below is still deleted and null
		// is returned.
		if ((userInfo != null) && (userInfo.getDismissed() > 0)) {
			new SyncNuanceTask(false).syncNuance();
		}

		DataStorageTable.deleteByKey(cacheKey);
		return userInfo;
	}
}
