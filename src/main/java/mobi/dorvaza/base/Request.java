package mobi.dorvaza.base;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import mobi.dorvaza.base.content.LocalizedContext;

/**
 * One dispatched command as an agent receives it: the pending request that was matched or sent,
 * the request URI that responses are created under, the merged extras (cookies) and the session
 * that carries responses back. Several agents name the same member differently; the aliases all
 * stand here.
 */
public final class Request implements Parcelable {

	public static final Parcelable.Creator<Request> CREATOR = new RequestCreator();

	private final PendingRequest pending;
	private final Uri requestUri;
	private final Bundle extras;
	/**
	 * Set after construction or read from the parcel. getResponseUri and every reply need it, or
	 * they throw.
	 */
	private Session session;
	private Response response;

	public Request(PendingRequest pending, Uri requestUri, Bundle extras) {
		this.pending = pending;
		this.requestUri = requestUri;
		// Never null, so agents can read cookies without a check.
		this.extras = extras != null ? extras : new Bundle();
	}

	/**
	 * Reads fields in the order writeToParcel writes them. The current response is not parcelled.
	 */
	Request(Parcel in) {
		this.pending = PendingRequest.CREATOR.createFromParcel(in);
		this.requestUri = Uri.CREATOR.createFromParcel(in);
		this.extras = in.readBundle(Request.class.getClassLoader());
		this.session = Session.readSession(in);
	}

	// ---- the dispatcher's side

	public Uri getOriginUri() {
		return pending.getUri();
	}

	public Uri getRequestUri() {
		return requestUri;
	}

	public String getAction() {
		return pending.getAction();
	}

	public ComponentName getComponent() {
		return pending.getComponent();
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * A failure of the agent while handling this request; it is logged.
	 */
	public void setException(Exception e) {
		// Only logs; nothing goes back to the conversation.
		Log.e("Request", "Request " + requestUri + " failed", e);
	}

	// ---- what the agent reads

	/**
	 * The command id, or for MODAL_CANCEL/MODAL_FAIL the module id; 0 when the request has none.
	 */
	public int getCommandId() {
		final ResId resId = pending.getResId();
		// 0 also comes back for a ResId whose id is 0.
		return resId != null ? resId.getId() : 0;
	}

	public int getCommand() {
		return getCommandId();
	}

	public int getCode() {
		return getCommandId();
	}

	/**
	 * The root token of the match: the phrase, the pattern name and the matched tags as children.
	 */
	public Token getToken() {
		return pending.getToken();
	}

	public Token getTokens() {
		return getToken();
	}

	public Token getRootToken() {
		return getToken();
	}

	public Token getQuery() {
		return getToken();
	}

	public Token getMatch() {
		return getToken();
	}

	public Object getContent() {
		return pending.getContent();
	}

	/**
	 * The origin URI the request was sent from; agents read its query parameters.
	 */
	public Uri getUri() {
		return getOriginUri();
	}

	public Uri getDataUri() {
		return getOriginUri();
	}

	public Uri getData() {
		return getOriginUri();
	}

	public Uri getCommandUri() {
		return getOriginUri();
	}

	/**
	 * The request URI, under which response URIs are made.
	 */
	public Uri getBaseUri() {
		return requestUri;
	}

	/**
	 * A new response URI under the request URI each call.
	 */
	public Uri getResponseUri() {
		// Each call takes a fresh id from the session, so two calls give two URIs. A request URI
		// .../r with id 7 gives .../r/7.
		return requestUri.buildUpon().appendPath(session.newId()).build();
	}

	/**
	 * The requests an agent receives come from the dispatcher of the package that hosts the
	 * conversation, the authority of the origin URI.
	 */
	public ComponentName getCaller() {
		return new ComponentName(getOriginUri().getAuthority(), "mobi.dorvaza.core.DispatcherService");
	}

	public Bundle getExtras() {
		return extras;
	}

	public Bundle getCookies() {
		return extras;
	}

	public Bundle getArguments() {
		return extras;
	}

	@SuppressWarnings("unchecked")
	public <T> T getCookie(String key) {
		// The cast is not checked here. A wrong T throws ClassCastException where the caller uses
		// the value.
		return (T) extras.get(key);
	}

	public String getString(String key) {
		return extras.getString(key);
	}

	public ArrayList<String> getStringList(String key) {
		return extras.getStringArrayList(key);
	}

	/**
	 * The given context with the resources of the request's locale.
	 */
	public Context getContext(Context base) {
		// The locale comes from the request URI, not from the origin URI.
		return LocalizedContext.wrapWithLocale(base, AssistUris.getLocale(requestUri));
	}

	// ---- responses

	public Response createResponse() {
		return new Response(getResponseUri());
	}

	/**
	 * The request's own response, created on first use.
	 */
	public Response getResponse() {
		if(response == null) {
			// Created but not sent; it goes out only through setResponse or a reply.
			response = createResponse();
		}
		return response;
	}

	/**
	 * Makes the given response the request's own and sends it.
	 */
	public void setResponse(Response response) {
		this.response = response;
		// An earlier own response is replaced here but not withdrawn.
		reply(response);
	}

	public void reply(Response response) {
		session.sendResponse(response);
	}

	public void respond(Response response) {
		reply(response);
	}

	public void sendResponse(Response response) {
		reply(response);
	}

	public void addResponse(Response response) {
		reply(response);
	}

	public void updateResponse(Response response) {
		reply(response);
	}

	/**
	 * Sends a new response with the given payload (text, Utterance, Bubble, RemoteViews...), so
	 * each call makes a bubble of its own.
	 */
	public void reply(Object payload) {
		final Response response = createResponse();
		response.setPayload(payload);
		reply(response);
	}

	public void respond(Object payload) {
		reply(payload);
	}

	public void sendResponse(Object payload) {
		reply(payload);
	}

	public void addResponse(Object payload) {
		reply(payload);
	}

	public void setPayload(Object payload) {
		// Unlike getResponse, this sends a new response on every call.
		reply(payload);
	}

	public void setResult(String text) {
		// The cast picks the payload form of reply.
		reply((Object) text);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the parcel constructor reads them.
		pending.writeToParcel(dest, flags);
		requestUri.writeToParcel(dest, flags);
		dest.writeBundle(extras);
		Session.writeSession(dest, session, flags);
	}

}
