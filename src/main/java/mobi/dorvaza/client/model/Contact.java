/*
 * Holds one address-book entry: id, display name, photo Uri, emails and phone entries. loadById
 * queries the contacts provider through a ContentResolver: first the contact row, then its phones
 * if it has any, then its emails. It feeds every value into a ContactBuilder, which writes the
 * package-private fields below.
 */
package mobi.dorvaza.client.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class Contact {
    private String id;
    private String displayName;
    /**
     * Package-private so ContactBuilder can fill these fields directly while callers only use the
     * getters.
     */
    Uri photoUri;
    ArrayList<String> emails = new ArrayList<>();
    ArrayList<PhoneEntry> phones = new ArrayList<>();

    Contact(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId(){
        return id;
    }

    public String getDisplayName(){
        return displayName;
    }

    /**
     * Returns a copy, so changes to the returned list never reach this contact.
     */
    public ArrayList<String> getEmails(){
        return new ArrayList<>(emails);
    }

    public ArrayList<PhoneEntry> getPhones(){
        return new ArrayList<>(phones);
    }

    public Uri getPhotoUri(){
        return photoUri;
    }

    public static Contact loadById(String id, ContentResolver resolver) {
        Cursor contactsCursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null, "_id=?", new String[]{id}, null);

        // Returns null when the query yields no cursor or no row with this _id.
        if (contactsCursor == null || contactsCursor.getCount() == 0) {
            return null;
        }

        // Moves from before-first onto the single matching row.
        contactsCursor.moveToNext();

        String displayName = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

        // new Long(id) throws NumberFormatException if id is not numeric. For id "42" this yields
        // the contact URI ending in /42, which is stored as the photo Uri.
        Uri contactUri = android.content.ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, new Long(id));

        ContactBuilder builder = new ContactBuilder(id, displayName);

        // HAS_PHONE_NUMBER is read as a string and parsed; the phone query runs only when it is
        // above zero.
        if (Integer.parseInt(contactsCursor.getString(
                contactsCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
            Cursor phonesCursor = resolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
            while (phonesCursor.moveToNext()) {
                String number = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                int type = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                builder.addPhone(number, type);
            }
            phonesCursor.close();
        }

        if (contactUri != null) {
            builder.setPhotoUri(contactUri);
        }

        // Emails are queried for every contact, and a null cursor just leaves the email list
        // empty.
        Cursor emailCursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

        if (emailCursor != null) {
            while (emailCursor.moveToNext()) {
                String email = emailCursor.getString(emailCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                builder.addEmail(email);
            }
            emailCursor.close();
        }

        contactsCursor.close();

        return builder.build();
    }
}
