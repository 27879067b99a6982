/*
 * Fetches the letter hint for a question id and writes its value onto the stored question with
 * that id, returning the hint object; execute delegates to loadInfo.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.serverapi.PhotoHintCharsRequest;
import mobi.zenraria.ru.serverapi.model.LetterHint;
import mobi.zenraria.ru.util.TraceLog;

public class LoadInfoTask extends BaseTask {

	@Override
	public Object execute() {
		return loadInfo();
	}

	public LoadInfoTask(int id) {
		super(true);
		this.id = id;
	}

	private int id;

	public LetterHint loadInfo() {
		TraceLog.trace(0x80);

		LetterHint info = new PhotoHintCharsRequest(id).call();
		GameQuestionDao.updateLetterHint(id, info.getValue());
		return info;
	}

}
