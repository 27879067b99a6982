/*
 * Fills a Contact step by step with chainable setters. build returns the same instance each time,
 * so later add calls still change a contact already handed out.
 */
package mobi.dorvaza.client.model;

import android.net.Uri;

public class ContactBuilder {
    private Contact contact;

    public ContactBuilder(String id, String displayName){
        contact = new Contact(id,displayName);
    }

    public ContactBuilder setPhotoUri(Uri photoUri) {
        contact.photoUri = photoUri;
        return this;
    }

    public ContactBuilder addPhone(String number, int type){
        contact.phones.add(new PhoneEntry(number, type));
        return this;
    }

    public ContactBuilder addEmail(String email){
        contact.emails.add(email);
        return this;
    }

    public Contact build(){
        return contact;
    }
}
