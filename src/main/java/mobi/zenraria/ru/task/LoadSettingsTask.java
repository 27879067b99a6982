/*
 * Fetches the profile from the server as a Promotion, inserts it into the profile table and
 * returns it; execute delegates to loadSettings.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.ProfileRequest;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.util.TraceLog;

public class LoadSettingsTask extends BaseTask {

	@Override
	public Object execute() {
		return loadSettings();
	}

	public LoadSettingsTask() {
		super(true);
	}

	public Promotion loadSettings() {
		TraceLog.trace(0x80);

		Promotion result = (Promotion) new ProfileRequest().call();
		ProfileTable.insertProfile(result);
		return result;
	}
}
