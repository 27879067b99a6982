/*
 * Builds pooled HTTP clients and the request objects they send. createClient sets up a thread-safe
 * connection manager with timeouts, a user agent and the http and https schemes. The static create
 * methods build GET, POST, PUT, DELETE, PROPFIND and multipart or file POST requests. Each passes
 * its header map through addHeaders and attaches a byte body only when one is given.
 */
package mobi.zenraria.ru.network;

import android.text.TextUtils;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Set;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.AbstractHttpMessage;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class ApiHttpClient extends DefaultHttpClient {

	public static ApiHttpClient createClient(int socketTimeout, int connectionTimeout,
			int totalConnections, int connectionsPerRoute) {
		HttpParams params = new BasicHttpParams();
		// Stale checking is turned off, so a pooled connection is not probed before reuse; the two
		// timeouts set here are defaults that a request's own params can override.
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, AssistantApplication.getAppInfo());

		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry
				.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// If the SSL scheme cannot be registered, the error is only logged and the client is still
		// returned with just the http scheme on port 80.
		try {
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		} catch (Exception e) {
			TraceLog.logException(64, e);
		}

		ConnManagerParams.setMaxTotalConnections(params, totalConnections);
		// totalConnections caps all open connections and connectionsPerRoute caps those to one
		// host; with 20 and 3, one host never gets more than 3 while up to 20 are open across all
		// hosts.
		ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(connectionsPerRoute));
		ThreadSafeClientConnManager tsccm = new ThreadSafeClientConnManager(params, schemeRegistry);

		return new ApiHttpClient(tsccm, params);
	}

	/**
	 * Private, so clients come only from createClient, which supplies the configured pool.
	 */
	private ApiHttpClient(ClientConnectionManager cm, HttpParams params) {
		super(cm, params);
	}

	public static HttpGet createGet(String url, HashMap<String, String> headers) {
		TraceLog.trace(64);
		HttpGet get = new HttpGet(url);
		addHeaders(get, headers);
		return get;
	}

	public static HttpPost createFilePost(String url, String username, String password,
			HashMap<String, String> headers) {
		TraceLog.trace(64);
		// The username argument is used as the local file path and the password argument as the
		// part name, which defaults to "file" when null.
		File targetFile = new File(username); // filePath is here
		Part[] parts;
		try {
			if (password == null) {
				password = "file";
			}
			parts = new Part[] { new FilePart(password, targetFile) };
			return createMultipartPost(url, new MultipartEntity(parts), headers);
		} catch (FileNotFoundException e) {
			// A missing file surfaces as an AppException of type 3 instead of a checked exception.
			throw new AppException(e).setType(3);
		}

	}

	public static HttpPost createMultipartPost(String url, MultipartEntity entity,
			HashMap<String, String> headers) {
		TraceLog.trace(64);
		HttpPost post = new HttpPost(url);
		addHeaders(post, headers);
		if (entity != null) {
			post.setEntity(entity);
		}
		return post;
	}

	public static HttpPost createPost(String url, String body, HashMap<String, String> headers) {
		TraceLog.trace(64);
		HttpPost post = new HttpPost(url);
		addHeaders(post, headers);
		if (body != null) {
			// getBytes uses the platform default charset, and no content type is set on the entity
			// here.
			HttpEntity entity = new ByteArrayEntity(body.getBytes());
			post.setEntity(entity);
		}
		return post;
	}

	public static HttpPut createPut(String url, String body, HashMap<String, String> headers) {
		TraceLog.trace(64);
		HttpPut put = new HttpPut(url);
		addHeaders(put, headers);
		if (body != null) {
			HttpEntity entity = new ByteArrayEntity(body.getBytes());
			put.setEntity(entity);
		}
		return put;
	}

	public static HttpDelete createDelete(String url, HashMap<String, String> headers) {
		TraceLog.trace(64);
		HttpDelete delete = new HttpDelete(url);
		addHeaders(delete, headers);
		return delete;
	}

	public static PropfindRequest createPropfind(String url, String body,
			HashMap<String, String> headers) {
		TraceLog.trace(64);
		PropfindRequest propfind = new PropfindRequest(url);
		addHeaders(propfind, headers);
		if (body != null) {
			HttpEntity entity = new ByteArrayEntity(body.getBytes());
			propfind.setEntity(entity);
		}
		return propfind;
	}

	private static void addHeaders(AbstractHttpMessage httpObj,
			HashMap<String, String> headers) {
		// Headers are appended with addHeader, so they add to any existing ones rather than
		// replacing them. Null or empty keys and values are skipped, and a null map or message
		// leaves the request untouched.
		if (headers == null || httpObj == null) {
			return;
		}
		Set<String> keys = headers.keySet();
		if (keys != null) {
			for (String key : keys) {
				if (TextUtils.isEmpty(key)) {
					continue;
				}
				String value = headers.get(key);
				if (!TextUtils.isEmpty(value)) {
					httpObj.addHeader(key, value);
				}
			}
		}
	}

}
