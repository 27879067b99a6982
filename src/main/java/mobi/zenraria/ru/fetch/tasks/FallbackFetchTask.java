/*
 * Submits an item through SocialSubmitRequest and returns the resulting Stats. After a successful
 * call it disables the PaymentTable entry for cacheKey. A NOT_AVAILABLE error returns null and
 * leaves the entry unchanged; any other AppException is rethrown.
 */
package mobi.zenraria.ru.fetch.tasks;

import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.task.BaseTask;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.serverapi.offerwall.SocialSubmitRequest;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class FallbackFetchTask extends BaseTask {
	@Override
	public Object execute() {
		return fetch();
	}

	private int itemId;
	private int cacheKey;

	public FallbackFetchTask(int itemId, int cacheKey) {
		super(true);
		this.itemId = itemId;
		this.cacheKey = cacheKey;
	}

	public Stats fetch() {
		TraceLog.trace(128);
		try {
			Stats stats = (Stats) new SocialSubmitRequest(itemId).call();
			// Runs only after call() succeeds, so a failed request leaves the entry enabled.
			PaymentTable.setEnabled(cacheKey, false);
			return stats;
		} catch (AppException e) {			
			// an unavailable item yields no result instead of an error
			if ("NOT_AVAILABLE".equals(e.getStatus())) {
				return null;
			} else {
				// Every other error propagates to the caller.
				throw e;
			}
		}
		
	}
}
