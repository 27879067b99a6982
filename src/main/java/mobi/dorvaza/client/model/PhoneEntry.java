/*
 * Stores a phone number with its type and filters lists of entries by type.
 */
package mobi.dorvaza.client.model;

import android.net.Uri;

import java.util.ArrayList;

public class PhoneEntry {
    public final String number;
    public final int type;

    public PhoneEntry(String number, int type) {
        // Only a trailing # is percent-encoded, for example "*100#" becomes "*100%23"; a #
        // elsewhere stays as is. A null number throws here.
        if (number.endsWith("#")) {
            number = number.substring(0, number.length() - 1) + Uri.encode("#");
        }
        this.number = number;
        this.type = type;
    }

    @Override
    public String toString() {
        return number;
    }

    /**
     * Returns a new list that keeps input order; the input list is not changed.
     */
    public static ArrayList<PhoneEntry> filterByType(ArrayList<PhoneEntry> phones, int phoneType) {
        ArrayList<PhoneEntry> filtered = new ArrayList<>();
        for (PhoneEntry phoneEntry : phones) {
            if (phoneEntry.type == phoneType) {
                filtered.add(phoneEntry);
            }
        }
        return filtered;
    }
}
