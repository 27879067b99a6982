/*
 * Fetches one question by its id from the server, inserts it into the local question store and
 * returns it; execute delegates to loadEntity.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.serverapi.PhotoItemRequest;
import mobi.zenraria.ru.util.TraceLog;

public class LoadEntityTask extends BaseTask {

	@Override
	public Object execute() {
		return loadEntity();
	}

	public LoadEntityTask(int id) {
		super(true);
		this.id = id;
	}

	private int id;

	public GameQuestion loadEntity() {
		TraceLog.trace(0x80);

		GameQuestion question = new PhotoItemRequest(id).call();
		GameQuestionDao.insertQuestion(question);
		return question;
	}
}
