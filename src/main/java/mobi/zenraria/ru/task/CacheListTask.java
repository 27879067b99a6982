/*
 * Fetches the full level list from the server and rebuilds the local level and question stores
 * from it, returning the fetched list; execute delegates to loadAndStoreList.
 */
package mobi.zenraria.ru.task;

import java.util.ArrayList;

import mobi.zenraria.ru.database.GameLevelTable;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.serverapi.PhotoCategoriesRequest;
import mobi.zenraria.ru.util.TraceLog;

public class CacheListTask extends BaseTask {

	@Override
	public Object execute() {
		return loadAndStoreList();
	}

	public CacheListTask() {
		super(true);
	}

	public ArrayList<GameLevel> loadAndStoreList() {
		TraceLog.trace(0x80);

		ArrayList<GameLevel> levels = new PhotoCategoriesRequest().call();

		GameLevelTable.replaceAll(levels);
		// All stored questions are deleted before saving, so a level whose question list is null
		// keeps no stored questions after this runs.
		GameQuestionDao.deleteAllQuestions();

		for (GameLevel level : levels) {
			if (level.getQuestions() != null) {
				GameQuestionDao.saveLevel(level);
			}
		}

		return levels;

	}
}
