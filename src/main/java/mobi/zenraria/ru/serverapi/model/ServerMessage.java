/*
 * Message sent by the server, with a title, a body, a validity date range and an app version
 * range. It also carries a show limit, a notification type, a device constraint and an auth flag.
 * It is built through its constructor and setters, and toString gives a log line listing only the
 * fields that differ from their unset markers.
 */
package mobi.zenraria.ru.serverapi.model;

import java.io.Serializable;

public class ServerMessage implements Serializable {

	public final static int ACTIVITY_NOTIFICATION = 1;

	public final static int DEVICE_TYPE_CONSTRAINT_NONE = -1;

	private String messageId = null;

	private boolean authNeeded;

	// message title
	private String titleText;

	// message text
	private String bodyText;

	// start date for the message validity period
	private long dateFrom = -1L;

	// end date for the message validity period
	private long dateTo = -1L;

	// min. target app version
	private int versionCodeFrom = -1;

	// max. target app version
	private int versionCodeTo = -1;

	// max. number of times message should be shown
	private int notificationCount = 1;

	/**
	 * Defaults to ACTIVITY_NOTIFICATION, so toString lists the type even when it was never set.
	 */
	private int notificationType = ACTIVITY_NOTIFICATION;

	private int deviceType = DEVICE_TYPE_CONSTRAINT_NONE;

	/**
	 * The id is the only constructor argument; every other field keeps its default until a setter
	 * runs.
	 */
	public ServerMessage(String messageId) {
		this.messageId = messageId;
	}

	public void setTitleText(String mTitleText) {
		this.titleText = mTitleText;
	}

	public void setBodyText(String mBodyText) {
		this.bodyText = mBodyText;
	}

	public void setDateFrom(long mDateFrom) {
		this.dateFrom = mDateFrom;
	}

	public void setDateTo(long mDateTo) {
		this.dateTo = mDateTo;
	}

	public void setVersionCodeFrom(int mVersionCodeFrom) {
		this.versionCodeFrom = mVersionCodeFrom;
	}

	public void setVersionCodeTo(int mVersionCodeTo) {
		this.versionCodeTo = mVersionCodeTo;
	}

	public void setNotificationCount(int mNotificationCount) {
		this.notificationCount = mNotificationCount;
	}

	public void setNotificationType(int mNotificationType) {
		this.notificationType = mNotificationType;
	}

	public void setAuthNeeded(boolean mAuthNeeded) {
		this.authNeeded = mAuthNeeded;
	}

	/**
	 * Each field is added only when it is not null or -1; for example, id "m1" with title "Hi"
	 * gives "ServerMessage: mId=m1, mTitleText=Hi, mNotificationCount=1, mNotificationType=1)".
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("ServerMessage: ");

		// Later fields begin with ", ", so a null id gives text such as "ServerMessage: ,
		// mTitleText=...".
		if (messageId != null) {
			result.append("mId=");
			result.append(messageId);
		}

		if (titleText != null) {
			result.append(", mTitleText=");
			result.append(titleText);
		}

		if (bodyText != null) {
			result.append(", mBodyText=");
			result.append(bodyText);
		}

		if (dateFrom != -1) {
			result.append(", mDateFrom=");
			result.append(dateFrom);
		}

		if (dateTo != -1) {
			result.append(", mDateTo=");
			result.append(dateTo);
		}

		if (versionCodeFrom != -1) {
			result.append(", mVersionCodeFrom=");
			result.append(versionCodeFrom);
		}

		if (versionCodeTo != -1) {
			result.append(", mVersionCodeTo=");
			result.append(versionCodeTo);
		}

		if (notificationCount != -1) {
			result.append(", mNotificationCount=");
			result.append(notificationCount);
		}

		if (notificationType != -1) {
			result.append(", mNotificationType=");
			result.append(notificationType);
		}

		if (deviceType  != -1) {
			result.append(", mDeviceTypeConstraint=");
			result.append(deviceType);
		}
		if (authNeeded) {
			result.append(", mAuthNeeded=").append(true);
		}

		result.append(")");
		return result.toString();
	}
}
