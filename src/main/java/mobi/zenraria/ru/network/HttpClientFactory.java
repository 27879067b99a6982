/*
 * Hands out three lazily created, shared ApiHttpClient instances selected by an int type: default
 * (15 s socket timeout, 3 connections), long-timeout (30 s) and bulk (30 s, 20 total, 3 per host).
 * Each is built once under a lock on ApiHttpClient.class and reused afterwards.
 */
package mobi.zenraria.ru.network;

public class HttpClientFactory {

	public static final int CLIENT_DEFAULT = 0;
	public static final int CLIENT_LONG_TIMEOUT = 1;
	public static final int CLIENT_BULK = 2;

	// Timeouts
	public static final int TIMEOUT_SOCKET = 15000;
	public static final int TIMEOUT_CONNECTION = 10000;

	// Connection pool params
	public static final int HOST_CONNECTIONS = 3;
	public static final int TOTAL_CONNECTIONS = 3;
	public static final int HOST_CONNECTIONS_BULK = 3;
	public static final int TOTAL_CONNECTIONS_BULK = 20;

	private static ApiHttpClient defaultClient;
	private static ApiHttpClient longTimeoutClient;
	private static ApiHttpClient bulkClient;

	/**
	 * Any type other than 0, 1 or 2 returns null.
	 */
	public static ApiHttpClient getClient(int type) {
		switch (type) {
		case CLIENT_DEFAULT:
			return getDefaultClient();
		case CLIENT_LONG_TIMEOUT:
			return getLongTimeoutClient();
		case CLIENT_BULK:
			return getBulkClient();
		}
		return null;
	}

	private static ApiHttpClient getDefaultClient() {
		if (defaultClient == null) {
			// The first null test skips the lock once the client is built. The second stops two
			// threads that both saw null from each creating a client.
			synchronized (ApiHttpClient.class) {
				if (defaultClient == null) {
					defaultClient = ApiHttpClient.createClient(TIMEOUT_SOCKET,
							TIMEOUT_CONNECTION, TOTAL_CONNECTIONS,
							HOST_CONNECTIONS);
				}
			}
		}
		return defaultClient;
	}

	private static ApiHttpClient getLongTimeoutClient() {
		if (longTimeoutClient == null) {
			synchronized (ApiHttpClient.class) {
				if (longTimeoutClient == null) {
					// Differs from the default client only by its 30000 ms socket timeout.
					longTimeoutClient = ApiHttpClient.createClient(
							30000,
							TIMEOUT_CONNECTION, TOTAL_CONNECTIONS,
							HOST_CONNECTIONS);
				}
			}
		}
		return longTimeoutClient;
	}

	private static ApiHttpClient getBulkClient() {
		if (bulkClient == null) {
			synchronized (ApiHttpClient.class) {
				if (bulkClient == null) {
					bulkClient = ApiHttpClient.createClient(
							30000,
							TIMEOUT_CONNECTION,
							TOTAL_CONNECTIONS_BULK,
							HOST_CONNECTIONS_BULK);
				}
			}
		}
		return bulkClient;
	}

}
