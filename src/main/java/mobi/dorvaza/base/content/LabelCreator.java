/*
 * Creator that reads Labels in the field order Label.writeToParcel uses and allocates Label
 * arrays.
 */
package mobi.dorvaza.base.content;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

class LabelCreator implements Parcelable.Creator<Label>
{
    @Override
    public Label createFromParcel(Parcel parcel) {
        return readLabel(parcel);
    }

    @Override
    public Label [] newArray(int size) {
        return newLabelArray(size);
    }

    public Label readLabel(Parcel parcel) {
        Label label = null;
        String packageName = parcel.readString();
        // A null package name is the marker writeLabel emits for a null label, so only that one
        // string is consumed and null is returned.
        if (packageName != null) {
            String className = parcel.readString();
            // A null class name yields a null component.
            ComponentName component = (className != null) ? new ComponentName(packageName, className) : null;
            int resId = parcel.readInt();
            // Reads the text written by TextUtils.writeToParcel in Label.
            CharSequence text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
            int priority = parcel.readInt();
            int flags = parcel.readInt();
            label = new Label(packageName, component, resId, text, priority, flags);
        }
        return label;
    }

    public Label [] newLabelArray(int size) {
        return new Label[size];
    }
}
