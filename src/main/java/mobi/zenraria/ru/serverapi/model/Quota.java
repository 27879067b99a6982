/*
 * Serializable record of used, limit, remaining and period counts. Remaining is stored on its own
 * and not computed as limit minus used, so callers must keep the three consistent.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class Quota implements Serializable {

	private int used;
	private int limit;
	private int remaining;
	private int period;

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getRemaining() {
		return remaining;
	}
	
	public void setRemaining(int remaining) {
		this.remaining = remaining;
	}
	
	public int getPeriod() {
		return period;
	}
	
	public void setPeriod(int period) {
		this.period = period;
	}
}
