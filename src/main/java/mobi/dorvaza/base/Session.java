/*
 * Client-side handle to an IntentExecutor plus a URI that can move between processes: it parcels
 * as a strong binder followed by the URI. The send methods wrap a response or pending request in
 * an Intent with a fixed action and push it through execute, which turns remote failures into
 * unchecked exceptions. readSession and writeSession add a presence marker, -1 for null, before
 * the plain parcel form.
 */
package mobi.dorvaza.base;

import android.content.Intent;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.Random;

public final class Session implements Parcelable, IntentExecutor {

	public static final Parcelable.Creator<Session> CREATOR = new SessionCreator();

	private final IntentExecutor executor;
	private final Uri uri;
	
	private final Random random = new Random();

	public Session(IBinder binder, Uri uri) {
		this.executor = IntentExecutorStub.asInterface(binder);
		this.uri = uri;
	}

	public Session(Parcel in) {
		// The read order must match writeToParcel: binder first, then URI.
		this.executor = IntentExecutorStub.asInterface(in.readStrongBinder());
		this.uri = Uri.CREATOR.createFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeStrongBinder(this.asBinder());
		uri.writeToParcel(out, flags);
	}
	
	@Override
	public IBinder asBinder() {
		return executor.asBinder();
	}
	
	protected String newId() {
		// Gives eight hex digits of a random int, with negatives shown in two's complement: -1
		// gives ffffffff and 255 gives 000000ff.
		return String.format("%08x", random.nextInt());
	}

	public void sendResponse(Response response) {
		sendResponse(response.getUri(), response);
	}
	
	public void sendResponse(Uri uri, Response response) {
		Intent intent = new Intent("mobi.dorvaza.intent.action.PUT_RESPONSE");
		intent.setData(uri);
		intent.putExtra("mobi.dorvaza.intent.extra.RESPONSE", response);
		execute(intent);
	}
	
	public void sendRequest(PendingRequest request) {
		Intent intent = new Intent("mobi.dorvaza.intent.action.PROCESS_REQUEST");
		intent.putExtra("mobi.dorvaza.intent.extra.PENDING_REQUEST", request);
		execute(intent);
	}

	public void processRequest(PendingRequest request) {
		sendRequest(request);
	}

	public void send(PendingRequest request) {
		sendRequest(request);
	}

	public void sendResponse2(Response response) {
		sendResponse(response.getUri(), response);
	}
	
	@Override
	public void execute(Intent intent) {
		try {
			executor.execute(intent);
		} catch (DeadObjectException e) {
			throw new IllegalStateException(e);
		} catch (RemoteException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	protected static Session readSession(Parcel in) {
		final int exists = in.readInt();
		final Session session;
		if (exists != -1) {
			session = new Session(in);
		} else {
			session = null;
		}
		return session;
	}

	protected static void writeSession(Parcel out, Session session, int flags) {
		if (session == null) {
			out.writeInt(-1);
		} else {
			out.writeInt(1);
			session.writeToParcel(out, flags);
		}
	}
	
}
