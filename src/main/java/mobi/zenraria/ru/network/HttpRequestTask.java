/*
 * Runs one HTTP exchange as a cancellable task and turns the reply into a T through the subclass's
 * parseResponse. call picks a shared client by clientType, builds the request for requestMethod
 * and applies this task's timeouts. It can log the request and response bodies, checks the status
 * against acceptedCodes and passes the body stream to the parser. Failures inside the exchange go
 * through handleError, which rethrows them as an AppException, and the finally block closes
 * streams and consumes the entity however the call ends.
 */
package mobi.zenraria.ru.network;

import com.android.internal.http.multipart.MultipartEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CancellableTask;
import mobi.zenraria.ru.util.StreamUtils;
import mobi.zenraria.ru.util.TraceLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public abstract class HttpRequestTask<T> extends CancellableTask<T> {
	/**
	 * Method codes read by call: 0 GET, 1 POST (multipart if an entity is set), 2 PUT, 3 DELETE, 4
	 * PROPFIND, 5 file POST.
	 */
	private int requestMethod = 0;
	protected int clientType = HttpClientFactory.CLIENT_DEFAULT;
	private ArrayList<Integer> acceptedCodes;
	protected transient HttpRequestBase request;
	private transient MultipartEntity multipartEntity;
	private String url;
	private HashMap<String, String> headers;
	private String username;
	private String password;
	private String body;
	/**
	 * Only has an effect together with logBody.
	 */
	protected boolean logToFile;
	protected boolean useHttps;
	protected int connectTimeout = HttpClientFactory.TIMEOUT_CONNECTION;
	protected int readTimeout = HttpClientFactory.TIMEOUT_SOCKET;
	protected boolean logBody;

	@Override
	public T call() {
		AbstractHttpClient client = null;
		client = HttpClientFactory.getClient(clientType);
		request = null;
		String url = getUrl();
		if (useHttps && url.startsWith("http://")) {
			url = "https://" + url.substring("http://".length());
		}
		String body = getBody();
		HashMap<String, String> headers = getHeaders();

		switch (getRequestMethod()) {
		case 0:
			request = ApiHttpClient.createGet(url, headers);
			break;
		case 1:
			if (getMultipartEntity() != null) {
				request = ApiHttpClient.createMultipartPost(url, getMultipartEntity(), headers);
			} else {
				request = ApiHttpClient.createPost(url, body, headers);
			}
			break;
		case 2:
			request = ApiHttpClient.createPut(url, body, headers);
			break;
		case 3:
			request = ApiHttpClient.createDelete(url, headers);
			break;
		case 4:
			request = ApiHttpClient.createPropfind(url, body, headers);
			break;
		case 5:
			request = ApiHttpClient.createFilePost(url, getUsername(),
					getPassword(), headers);
			break;
		default:
			TraceLog.warning(64, "unsupported method");
		}
		// These per-request params take precedence over the shared client's own timeouts, so each
		// task can set its own without rebuilding the client.
		HttpConnectionParams.setConnectionTimeout(request.getParams(),
				connectTimeout);
		HttpConnectionParams.setSoTimeout(request.getParams(), readTimeout);

		InputStream is = null;
		ArrayList<Integer> codes = getAcceptedCodes();
		T result = null;
		long start = System.currentTimeMillis();
		long last;
		File f = null;
		HttpEntity entity = null;
		InputStream rawStream = null;
		int statusCode;
		FileOutputStream fos = null;

		try {

			// A log file is opened only when both flags are set. If opening fails, the error is
			// logged and the request still goes ahead without a file.
			if (logToFile && logBody) {
				try {
					f = TraceLog.createLogFile();
					TraceLog.debug(64, "log file: ", f.getPath());
					fos = new FileOutputStream(f);
				} catch (Exception e) {
					TraceLog.logException(64, e);
				}
			}

			TraceLog.debug(64, "http request url=", request.getURI(), "method=",
					request.getMethod());

			if (logBody && (request instanceof HttpEntityEnclosingRequestBase)) {
				HttpEntityEnclosingRequestBase ereq = ((HttpEntityEnclosingRequestBase) request);
				HttpEntity body0 = ereq.getEntity();
				if (body0 != null) {
					// consuming request content entity
					String requestBody = EntityUtils.toString(body0);
					TraceLog.debug(64, requestBody);
					if (f != null) {
						fos.write("REQUEST:\n".getBytes());
						fos.write(requestBody.getBytes());
					}
				}
				if (headers != null) {
					TraceLog.debug(64, "http request headers=", headers);
				}
			} else {
				if (body != null) {
					TraceLog.debug(64, "http request body=", body);
				}
				if (headers != null) {
					TraceLog.debug(64, "http request headers=", headers);
				}
			}
			NetworkUtils.logAllNetworks();
			HttpResponse response = client.execute(request);
			if (response != null) {
				entity = response.getEntity();
			}
			onResponse(response);
			// A missing response or status line gives status -1, which fails unless -1 is in
			// acceptedCodes.
			if (response != null && response.getStatusLine() != null) {
				statusCode = response.getStatusLine().getStatusCode();
			} else {
				statusCode = -1;
			}
			boolean ok = false;
			// A non-empty acceptedCodes list replaces the default: [200, 201] accepts 201, while a
			// null or empty list accepts only 200.
			if ((codes != null) && (codes.size() != 0)) {
				for (int code : codes) {
					if (statusCode == code) {
						ok = true;
						break;
					}
				}
			} else {
				ok = (statusCode == HttpStatus.SC_OK);
			}
			TraceLog.debug(64, "http response code = ", statusCode, url);
			last = System.currentTimeMillis();
			TraceLog.debug(64, "[TIME] http 01(ms)= ", last - start, url);
			start = last;
			if (ok) {
				// headers can be null
				Header[] headers2 = response.getAllHeaders();
				if (headers2 != null) {
					TraceLog.debug(64, "http response headers = ", (Object[]) headers2);
				}
				Header encodingHeader = response.getFirstHeader("Content-encoding");
				TraceLog.debug(64, "HttpEntity.contentLength= ", entity.getContentLength());
				rawStream = entity.getContent();
				// The content length is narrowed to int. For gzip it is reset to -1, because the
				// header length counts compressed bytes, not what the parser will read.
				int contentLength = (int) entity.getContentLength();
				if (encodingHeader != null && "gzip".equalsIgnoreCase(encodingHeader.getValue())) {
					is = new GZIPInputStream(rawStream);
					contentLength = -1;
				} else {
					is = rawStream;
				}
				last = System.currentTimeMillis();
				TraceLog.debug(64, "[TIME] http 02(ms)= ", last - start, url);
				start = last;
				if (logBody) {
					// With body logging on, the whole response is read into a string, and the
					// parser gets a fresh stream over that string instead of the network stream.
					String s = StreamUtils.readString(is);
					if (s != null) {
						TraceLog.debug(64, s);
						if (f != null) {
							fos.write("\nRESPONSE:\n".getBytes());
							fos.write(s.getBytes());
						}
						is.close();
						is = StreamUtils.toStream(s);
					}
				}
				result = parseResponse(is, contentLength);
				last = System.currentTimeMillis();
				TraceLog.debug(64, "[TIME] http 03(ms)= ", last - start, url);
			} else {
				TraceLog.debug(64, "bad response code");
				AppException exception = new AppException();
				// A rejected status becomes an AppException of type 2 that carries the HTTP status
				// as its code, and handleError rethrows it unchanged.
				exception.setType(2);
				exception.setCode(statusCode);
				throw exception;
			}

		} catch (Throwable e) {
			handleError(e);
		} finally {
			StreamUtils.closeQuietly(fos);
			StreamUtils.closeQuietly(rawStream);
			StreamUtils.closeQuietly(is);
			// Consuming the entity lets the pooled connection be returned; an IOException here is
			// only logged.
			if (entity != null) {
				try {
					entity.consumeContent();
				} catch (IOException e) {
					TraceLog.logException(64, e);
				}
			}
		}
		return result;
	}

	/**
	 * No-op hook that sees the raw response before the status check.
	 */
	protected void onResponse(HttpResponse response) {

	}

	protected abstract T parseResponse(InputStream is, int contentLength);

	/**
	 * Always throws: an AppException is rethrown as is, an IOException becomes type 1, and
	 * anything else is wrapped with no type set here.
	 */
	protected void handleError(Throwable e) {
		TraceLog.logException(64, e, "uri=", request != null ? request.getURI() : null);
		if (e instanceof AppException) {
			throw (AppException) e;
		} else {
			NetworkUtils.logAllNetworks();
			if (e instanceof IOException) {
				throw new AppException(e).setType(1);
			} else {
				throw new AppException(e);
			}
		}
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(HashMap<String, String> headers) {
		this.headers = headers;
	}

	public int getRequestMethod() {
		return requestMethod;
	}

	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}

	public void setClientType(int clientType) {
		this.clientType = clientType;
	}

	public ArrayList<Integer> getAcceptedCodes() {
		return acceptedCodes;
	}

	public MultipartEntity getMultipartEntity() {
		return multipartEntity;
	}

	public String getUsername() {
		return username;
	}

	protected void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	protected void setPassword(String password) {
		this.password = password;
	}

	@Override
	public void cancel() {
		TraceLog.debug(64, "cancel server req: ", this);
		super.cancel();
	}
}
