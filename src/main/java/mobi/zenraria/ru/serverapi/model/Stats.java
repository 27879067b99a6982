package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

/**
 * Serializable counters for shown, clicked, dismissed and skipped events.
 */
public class Stats implements Serializable {

	private int shown;
	private int clicked;
	private int dismissed;
	private int skipped; 
	
	public int getShown() {
		return shown;
	}
	
	public void setShown(int mShown) {
		this.shown = mShown;
	}
	
	public int getClicked() {
		return clicked;
	}
	
	public void setClicked(int mClicked) {
		this.clicked = mClicked;
	}
	
	public int getDismissed() {
		return dismissed;
	}
	
	public void setDismissed(int mDimissed) {
		this.dismissed = mDimissed;
	}
	
	public void setSkipped(int mSkipped) {
		this.skipped = mSkipped;
	}
}
