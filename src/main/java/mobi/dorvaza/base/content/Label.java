/*
 * Parcelable holding a package name, an optional component, a resource id, text, priority and
 * flags. Instances come from its package, for example through LabelCreator. writeToParcel writes
 * the fields in the order LabelCreator.readLabel reads them. writeLabel writes a single null
 * string for a null label, which readLabel turns back into null.
 */
package mobi.dorvaza.base.content;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class Label implements Parcelable {
    public static final Creator<Label> CREATOR = new LabelCreator();

    private final String packageName;
    private final ComponentName component;
    private final int resId;
    private final CharSequence text;
    private final int priority;
    private final int flags;

    Label(String packageName, ComponentName component, int resId,
                 CharSequence text, int priority, int flags) {
        this.packageName = packageName;
        this.component = component;
        this.resId = resId;
        this.text = text;
        this.priority = priority;
        this.flags = flags;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        // Only the class name is written; readLabel rebuilds the ComponentName from it and
        // packageName.
        dest.writeString(component != null ? component.getClassName() : null);
        dest.writeInt(resId);
        TextUtils.writeToParcel(text, dest, flags);
        dest.writeInt(priority);
        // Uses this.flags, because the parameter named flags holds the Parcelable write flags.
        dest.writeInt(this.flags);
    }

    public static void writeLabel(Label label, Parcel parcel, int flags) {
        if (label == null) {
            // This null string sits where packageName would be, which is how readLabel recognises
            // a null label.
            parcel.writeString(null);
        } else {
            label.writeToParcel(parcel, flags);
        }
    }
}
