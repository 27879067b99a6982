/*
 * Sends a query through InnerSubmitRequest and returns the Stats result, then disables the
 * PaymentTable entry for cacheKey. If the call throws, the entry stays enabled and the exception
 * reaches the caller.
 */
package mobi.zenraria.ru.fetch.tasks;

import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.task.BaseTask;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.serverapi.offerwall.InnerSubmitRequest;
import mobi.zenraria.ru.util.TraceLog;

public class FetchTask extends BaseTask{
	@Override
	public Object execute() {
		return fetch();
	}
	
	private String query;
	private int cacheKey;
	
	public FetchTask(String query, int cacheKey){
		super(true);
		this.query = query;
		this.cacheKey = cacheKey;
	}
	
	public Stats fetch(){		
		TraceLog.trace(128);
		Stats stats = (Stats) new InnerSubmitRequest(query).call();
		// This step is reached only after call() returns, so a failed submit leaves the entry
		// enabled.
		PaymentTable.setEnabled(cacheKey, false);
		return stats;
	}
}
