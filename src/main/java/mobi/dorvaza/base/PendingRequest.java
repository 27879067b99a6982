package mobi.dorvaza.base;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to be dispatched later: the origin URI it is sent from, the action, the target agent
 * component, the command id, the matched token, a priority and an optional content object.
 */
public final class PendingRequest implements Parcelable {

	public static final Parcelable.Creator<PendingRequest> CREATOR = new PendingRequestCreator();

	private final Uri uri;
	private final String action;
	private final ComponentName component;
	private final ResId resId;
	private final Token token;
	private final int priority;
	private final Object content;

	public PendingRequest(Uri origin, ComponentName component, ResId command, Token token) {
		// Action COMMAND, priority 0 and no content; the Builder starts from the same action.
		this(origin, "mobi.dorvaza.intent.action.COMMAND", component, command, token, 0, null);
	}

	/**
	 * The agent and the command id belong to the package that hosts the conversation, the
	 * authority of the origin URI.
	 */
	public PendingRequest(Uri origin, Class<?> agentClass, int commandId, Token token) {
		// The origin must have an authority: it names both the agent's package and the command's
		// package.
		this(origin, new ComponentName(origin.getAuthority(), agentClass.getName()),
				new ResId(origin.getAuthority(), commandId), token);
	}

	/**
	 * The target is the agent that owns the origin response URI.
	 */
	public PendingRequest(Uri origin, int commandId, Token token) {
		this(origin, AssistUris.getComponent(origin), commandId, token);
	}

	/**
	 * The command id is taken in the component's package, not in the origin's authority.
	 */
	private PendingRequest(Uri origin, ComponentName component, int commandId, Token token) {
		this(origin, component, new ResId(component.getPackageName(), commandId), token);
	}

	private PendingRequest(Uri origin, String action, ComponentName component, ResId resId,
			Token token, int priority, Object content) {
		this.uri = origin;
		this.action = action;
		this.component = component;
		this.resId = resId;
		this.token = token;
		this.priority = priority;
		this.content = content;
	}

	/**
	 * Reads fields in the order writeToParcel writes them.
	 */
	PendingRequest(Parcel in) {
		this.uri = Uri.CREATOR.createFromParcel(in);
		this.action = in.readString();
		// ComponentName.readFromParcel gives back null for a null that writeToParcel wrote, so a
		// null component survives the round trip.
		this.component = ComponentName.readFromParcel(in);
		this.resId = in.readParcelable(ResId.class.getClassLoader());
		this.token = in.readParcelable(Token.class.getClassLoader());
		this.priority = in.readInt();
		// The content must be a type Parcel.writeValue accepts, such as a String, Bundle,
		// Parcelable or Serializable, or writeToParcel throws.
		this.content = in.readValue(PendingRequest.class.getClassLoader());
	}

	public Uri getUri() {
		return uri;
	}

	public String getAction() {
		return action;
	}

	public ComponentName getComponent() {
		return component;
	}

	public ResId getResId() {
		return resId;
	}

	public Token getToken() {
		return token;
	}

	public Object getContent() {
		return content;
	}

	public PendingIntent toPendingIntent(Context context) {
		return toPendingIntent(context, 0);
	}

	/**
	 * A broadcast the dispatcher of the host package receives: action PROCESS_REQUEST, data the
	 * origin URI, this request as the extra PENDING_REQUEST.
	 */
	public PendingIntent toPendingIntent(Context context, int requestCode) {
		// Only receivers of the host package registered at run time get it; a receiver declared in
		// a manifest does not.
		final Intent intent = new Intent("mobi.dorvaza.intent.action.PROCESS_REQUEST")
			.setPackage(uri.getAuthority())
			.setData(uri)
			.putExtra("mobi.dorvaza.intent.extra.PENDING_REQUEST", this)
			.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		// Extras don't count when PendingIntents are matched. Two requests from the same origin
		// URI with the same request code share one, and FLAG_UPDATE_CURRENT leaves the later
		// request in both.
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public PendingIntent getPendingIntent(Context context) {
		return toPendingIntent(context);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Keep this order in step with the parcel constructor. The origin URI must not be null.
		uri.writeToParcel(dest, flags);
		dest.writeString(action);
		ComponentName.writeToParcel(component, dest);
		dest.writeParcelable(resId, flags);
		dest.writeParcelable(token, flags);
		dest.writeInt(priority);
		dest.writeValue(content);
	}

	/**
	 * Collects the parts of a request whose origin URI is only known later, at build(uri).
	 */
	public static final class Builder implements Parcelable {

		public static final Parcelable.Creator<Builder> CREATOR = new PendingRequestBuilderCreator();

		private String action = "mobi.dorvaza.intent.action.COMMAND";
		private int priority;
		private ComponentName component;
		private ResId resId;
		private Token token;
		private Object content;
		/**
		 * 0 stands for unset, so command id 0 can't be chosen through setCommandId.
		 */
		private int commandId;
		private String target;

		public Builder() {
		}

		public Builder setAction(String action) {
			this.action = action;
			return this;
		}

		public Builder setPriority(int priority) {
			this.priority = priority;
			return this;
		}

		public Builder setComponent(ComponentName component) {
			this.component = component;
			return this;
		}

		public Builder setResId(ResId resId) {
			this.resId = resId;
			return this;
		}

		public Builder setToken(Token token) {
			this.token = token;
			return this;
		}

		public Builder setContent(Object content) {
			this.content = content;
			return this;
		}

		/**
		 * A command id of the package that hosts the conversation; used when no ResId is set.
		 */
		public Builder setCommandId(int commandId) {
			this.commandId = commandId;
			return this;
		}

		/**
		 * An agent class of the package that hosts the conversation; used when no component is set.
		 */
		public Builder setTarget(Class<?> target) {
			// Only the name is kept, so the builder can be parcelled.
			this.target = target.getName();
			return this;
		}

		/**
		 * Without a component or target, the request goes to the agent that owns the origin URI.
		 */
		public PendingRequest build(Uri origin) {
			final String host = origin.getAuthority();
			// Precedence: the set component, then the target class in the origin's package, then
			// the agent that owns the origin URI.
			final ComponentName destination = component != null ? component
					: target != null ? new ComponentName(host, target)
					: AssistUris.getComponent(origin);
			// With neither a ResId nor a command id the request has no ResId, and
			// Request.getCommandId reports 0.
			final ResId command = resId != null ? resId
					: commandId != 0 ? new ResId(host, commandId)
					: null;
			return new PendingRequest(origin, action, destination, command, token, priority, content);
		}

		/**
		 * Fills this builder in the order writeToParcel writes it, and returns it.
		 */
		public Builder readFromParcel(Parcel in) {
			action = in.readString();
			priority = in.readInt();
			component = ComponentName.readFromParcel(in);
			resId = in.readParcelable(ResId.class.getClassLoader());
			token = in.readParcelable(Token.class.getClassLoader());
			content = in.readValue(Builder.class.getClassLoader());
			commandId = in.readInt();
			target = in.readString();
			return this;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Priority comes second here, unlike in PendingRequest. readFromParcel must follow
			// this order, not that one.
			dest.writeString(action);
			dest.writeInt(priority);
			ComponentName.writeToParcel(component, dest);
			dest.writeParcelable(resId, flags);
			dest.writeParcelable(token, flags);
			dest.writeValue(content);
			dest.writeInt(commandId);
			dest.writeString(target);
		}

	}

}
