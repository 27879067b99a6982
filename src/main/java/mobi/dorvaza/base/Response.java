/*
 * Carries an agent's reply for one assist URI: a payload object, an optional destination Scope, up
 * to three bundles chosen by mask, and a label. The component is derived from the URI at
 * construction. The request builders reuse that URI with a new query for follow-up
 * PendingRequests. writeToParcel and the Parcel constructor handle the fields in the same order,
 * which must stay in step.
 */
package mobi.dorvaza.base;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

import mobi.dorvaza.base.content.Label;
import mobi.dorvaza.base.content.Utterance;

public final class Response implements Parcelable {
	
	private final Uri uri;
	private final ComponentName component;
	
	private Object payload;
	private Scope destination;
	private Bundle primaryBundle;
	private Bundle secondaryBundle;
	private Bundle tertiaryBundle;
	private Label label;

	public Response(Uri uri) {
		this.uri = uri;
		this.component = AssistUris.getComponent(this.uri);
	}

	public ComponentName getComponent() {
		return component;
	}

	public Uri getUri() {
		return uri;
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getPayload() {
		return (T) payload;
	}
	
	public void setPayload(Object payload) {
		this.payload = payload;
	}
	
	/**
	 * Replaces any earlier payload rather than adding to a list, and returns this for chaining.
	 */
	public Response add(Object payload) {
		setPayload(payload);
		return this;
	}

	public Response add(CharSequence speech, Object view) {
		// Wraps the view and speech in one Utterance, view first.
		return add(new Utterance(view, speech));
	}

	public void setPayloads(Object... payload) {
		// The whole array becomes one payload, so getPayload must be read as Object[].
		setPayload((Object) payload);
	}
	
    public Response putLong(int mask, String key, long value) {
        getOrCreateBundle(mask).putLong(key, value);
        return this;
    }
    
    public Response putParcelable2(int mask, String key, Parcelable value) {
        getOrCreateBundle(mask).putParcelable(key, value);
        return this;
    }
    
    public Response putParcelable(int mask, String key, Parcelable value) {
        return putParcelable2(mask, key, value);
    }
    
    public Response putString(int mask, String key, String value) {
        getOrCreateBundle(mask).putString(key, value);
        return this;
    }
    
    public Response putStringArrayList(int mask, String key, ArrayList<String> value) {
        getOrCreateBundle(mask).putStringArrayList(key, value);
        return this;
    }
    
    public Response putNull(int mask, String key) {
        // Stores a null string, so the key exists in the bundle with a null value.
        getOrCreateBundle(mask).putString(key, null);
        return this;
    }
    
    public Response putNulls(int mask, String... keys) {
    	Bundle bundle = getOrCreateBundle(mask);
		for(String key : keys) {
			bundle.putString(key, null);
		}
        return this;
	}
    
	// Only masks 0, 3 and 7 have a bundle; the bundle is created on first use.
	public Bundle getOrCreateBundle(int mask) {
		Bundle result;
		switch(mask) {
			case 0:
				result = primaryBundle != null ? 
					primaryBundle : (primaryBundle = new Bundle());
				break;
			case 3:
				result = secondaryBundle != null ?
					secondaryBundle : (secondaryBundle = new Bundle());
				break;
			case 7:
				result = tertiaryBundle != null ?
					tertiaryBundle : (tertiaryBundle = new Bundle());
				break;
			default:
				throw new IllegalArgumentException();
		}
		return result;
	}
	
	/**
	 * Unlike getOrCreateBundle, this returns null for a mask with no bundle yet, but it still
	 * throws for masks other than 0, 3 and 7.
	 */
	public Bundle getBundle(int mask) {
		Bundle result;
		switch(mask) {
			case 0:
				result = primaryBundle;
				break;
			case 3:
				result = secondaryBundle;
				break;
			case 7:
				result = tertiaryBundle;
				break;
			default:
				throw new IllegalArgumentException();
		}
		return result;
	}
	
	@Deprecated
	public PendingRequest createCommand(int priority, int status) {
		return createRequest("mobi.dorvaza.intent.action.COMMAND", priority, status);
	}
	
	@Deprecated
	public PendingRequest createCommand(int priority, String id) {
		return buildRequest("mobi.dorvaza.intent.action.COMMAND", priority, id);
	}

    public PendingRequest createRequest(String action, int priority, int status) {
        // The status becomes the query text, so status 5 gives the query "5".
        return buildRequest(action, priority, Integer.toString(status));
    }

	/**
	 * Every caller passes a command id as the priority (createCommand(R.id.cmd_approve, 0)), so it
	 * becomes the request's command, for the agent that owns this response.
	 */
	public PendingRequest buildRequest(String action, int priority, String id) {
		return new PendingRequest.Builder()
			.setAction(action)
			.setCommandId(priority)
			.build(uri.buildUpon()
					.query(id)
					.build());
	}

	public void setDestination(Scope destination) {
		this.destination = destination;
	}
	
	private void setLocalizedDestination(int id, int status, Locale locale) {
		// setStatusSixteen(id) builds Scope(component, ResId(the component's package, id), 16,
		// null).
		String packageName = component.getPackageName();
		ResId resId = new ResId(packageName, id);
		Scope scope = new Scope(component, resId, status, locale);
		setDestination(scope);
	}
	
	public void setStatusSixteen(int id) {
		setLocalizedDestination(id, 16, null);
	}
	
	public void setStatusSeventeen(int id) {
		setLocalizedDestination(id, 17, null);
	}

	public Scope getDestination() {
		return destination;
	}
	
	public static final Parcelable.Creator<Response> CREATOR = new ResponseCreator();
	
	public Response(Parcel in) {
		this.uri = Uri.CREATOR.createFromParcel(in);
		this.component = AssistUris.getComponent(this.uri);
		// Uses this class's loader so payload types from this package can be rebuilt.
		this.payload = in.readValue(Response.class.getClassLoader());
		this.destination = Scope.readFromParcel(in);
		this.primaryBundle = in.readBundle(Response.class.getClassLoader());
		this.secondaryBundle = in.readBundle(Response.class.getClassLoader());
		this.tertiaryBundle = in.readBundle(Response.class.getClassLoader());
		this.label = Label.CREATOR.createFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
		dest.writeValue(payload);
		Scope.writeScope(destination, dest, flags);
		dest.writeBundle(primaryBundle);
		dest.writeBundle(secondaryBundle);
		dest.writeBundle(tertiaryBundle);
		Label.writeLabel(label, dest, flags);
	}
	
}
