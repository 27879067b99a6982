/*
 * Fetches the picture hint for a question id as a key-value pair and stores both key and value as
 * that question's extra hint, returning the pair.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.serverapi.PhotoHintPicRequest;
import mobi.zenraria.ru.serverapi.model.KeyValue;
import mobi.zenraria.ru.util.TraceLog;

public class LoadStatusTask extends BaseTask {

	@Override
	public Object execute() {
		return loadStatus();
	}

	public LoadStatusTask(int id) {
		super(true);
		this.id = id;
	}

	private int id;

	public KeyValue loadStatus() {
		TraceLog.trace(0x80);

		KeyValue info = new PhotoHintPicRequest(id).call();
		GameQuestionDao.updateExtraHint(id, info.getKey(), info.getValue());
		return info;
	}
}
