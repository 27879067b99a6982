/*
 * Serializable description of a promotion. It holds display texts, image and link URLs and an
 * enabled flag. It also holds scheduling numbers such as priority, retry count, timeout and sort
 * order, plus a start day and an end day. Each field has a plain getter and setter with no checks,
 * so values come back exactly as they were set.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class Promotion implements Serializable {

	private String imageUrl;
	/**
	 * Defaults to false, so a promotion stays disabled until setEnabled(true) is called.
	 */
	private boolean enabled;
	private int version;
	private int priority;
	private int retryCount;
	private int timeout;
	private int sortOrder;

	private String title;
	private String subtitle;
	private String linkUrl;
	private String buttonText;
	/**
	 * No check here ensures that startDay is at most endDay.
	 */
	private int startDay;
	private int endDay;

	private String footerText;
	/**
	 * Static, so a single formatter is shared by all instances and left out of Java serialization;
	 * its pattern gives a four-digit year, then a month and a day, each zero-padded to two digits
	 * and joined by hyphens.
	 */
	private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getButtonText() {
		return buttonText;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	public int getEndDay() {
		return endDay;
	}

	public void setEndDay(int endDay) {
		this.endDay = endDay;
	}

	public int getStartDay() {
		return startDay;
	}

	public void setStartDay(int startDay) {
		this.startDay = startDay;
	}

}
