package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Base parcelable model with id and name; subclasses add fields after these in both the parcel and
 * the JSON.
 */
public class RemoteModel implements Parcelable {
    public static final Parcelable.Creator<RemoteModel> CREATOR = new RemoteModelCreator();
    public final String id;
    public final String name;

    public RemoteModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    protected RemoteModel(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    /**
     * Wraps the entry as [{"entryData": "..."}], where entryData holds the entry JSON as a string,
     * not as a nested object.
     */
    public String toJson() {
        JSONStringer writer = new JSONStringer();
        try {
            writer.array();
            writer.object();
            writer.key("entryData").value(toEntryJson());
            writer.endObject();
            writer.endArray();
        } catch (JSONException e) {
            // On a JSON error the writer's text is returned as it stands.
            e.printStackTrace();
        }
        return writer.toString();
    }

    public String toEntryJson() {
        JSONStringer writer = new JSONStringer();
        try {
            writer.object();
            writer.key("id").value(this.id);
            writer.key("name").value(this.name);
            // Subclass fields come after id and name inside the same object.
            writeJsonFields(writer);
            writer.endObject();
        } catch (JSONException e) {
            // As in toJson, the writer's text is returned as it stands.
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Write fields for RemoteModel's entryData json
     * <p/>
     * Subclasses should override this method to provide additional fields.
     */
    protected void writeJsonFields(JSONStringer writer) throws JSONException {}

    /**
     * Keeps list order; a null list gives null rather than an empty list.
     */
    public static ArrayList<String> extractIds(ArrayList<? extends RemoteModel> items) {
        if (items == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>(items.size());
        for (RemoteModel item : items) {
            ids.add(item.id);
        }
        return ids;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RemoteModel that = (RemoteModel) o;

        // Two models are equal when their ids match, including both ids being null; name is
        // ignored.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
