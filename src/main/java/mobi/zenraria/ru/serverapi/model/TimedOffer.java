/*
 * Quota offer extended with an active flag and a start hour and an end hour; nothing here checks
 * the range or order of the hours.
 */
package mobi.zenraria.ru.serverapi.model;

public class TimedOffer extends OfferBase {

	private boolean active;
	private int startHour;
	private int endHour;
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean mActive) {
		this.active = mActive;
	}
	
	public int getStartHour() {
		return startHour;
	}
	
	public void setStartHour(int mStartHour) {
		this.startHour = mStartHour;
	}
	
	public int getEndHour() {
		return endHour;
	}
	
	public void setEndHour(int mEndHour) {
		this.endHour = mEndHour;
	}
}
