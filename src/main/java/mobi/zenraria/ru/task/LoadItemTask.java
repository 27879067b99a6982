/*
 * Fetches one level by its query string, stamps it with the caller's rank, stores the level and
 * replaces its stored questions, returning the level.
 */
package mobi.zenraria.ru.task;

import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.serverapi.PhotoUnlockRequest;
import mobi.zenraria.ru.util.TraceLog;

public class LoadItemTask extends BaseTask {

	public LoadItemTask(String query, int rank) {
		super(true);
		this.query = query;
		this.rank = rank;
	}

	private String query;
	private int rank;

	@Override
	public Object execute() {
		return loadItem();
	}

	public GameLevel loadItem() {
		TraceLog.trace(0x80);

		GameLevel category = (GameLevel) new PhotoUnlockRequest(query).call();
		category.setRank(rank);
		GameLevelTable.insert(category);
		// Old questions for this level are deleted before saving, so no questions from an earlier
		// load remain beside the fetched ones.
		GameQuestionDao.deleteLevel(query);
		GameQuestionDao.saveLevel(category);
		return category;
	}
}
