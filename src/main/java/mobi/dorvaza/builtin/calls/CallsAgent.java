/*
 * Handles spoken requests to place phone calls. It can dial a spoken number, find a contact by
 * name and call it, and resolve follow-up choices when a name matches several contacts or a
 * contact has several numbers. onCommand routes each request code to a handler. callContact parses
 * the contact token with the shared EntityListParser, and buildContactResult then either starts a
 * call, shows one contact's numbers or lists several contacts. Those replies store "id" or "ids"
 * in the response and set a modal status, and the follow-up handlers read the extras back to pick
 * by spoken index, name or phone type. Tapping a bubble fires a PendingRequest whose URI carries
 * "tel" or "id", which comes back through onCommand.
 */
package mobi.dorvaza.builtin.calls;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.RemoteViews;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.client.resolvers.EntityListParser;
import mobi.dorvaza.client.resolvers.IntegerParser;
import mobi.dorvaza.client.model.Contact;
import mobi.dorvaza.client.model.PhoneEntry;
import mobi.zenraria.game.android.ru.R;

public class CallsAgent extends ConfigAwareAgent{
    @Override
    public void onCreate() {
        super.onCreate();
        // The parser is created here and shared by callContact and callByContactName, so it must
        // exist before any command is handled.
        contacts = new EntityListParser(getContentResolver());
    }

    @Override
    protected void onCommand(Request request) {
        // A request code not listed below is ignored and gets no reply.
        switch (request.getCode()){
            case R.id.cmd_calls_number:{
                dialNumber(request);
                break;
            }
            case R.id.cmd_calls_call:{
                callContact(request);
                break;
            }
            case R.id.cmd_calls_select_contact_index:{
                callByContactIndex(request);
                break;
            }
            case R.id.cmd_calls_select_contact_name:{
                callByContactName(request);
                break;
            }
            case R.id.cmd_calls_select_phone_index:{
                callByPhoneIndex(request);
                break;
            }
            case R.id.cmd_calls_select_phone_type:{
                callByPhoneType(request);
                break;
            }
            // This code is set by buildPhoneView on the bubble of a contact with several numbers;
            // the tap only shows that contact's numbers, without speech.
            case R.id.calls_contact:{
                showContact(request, false);
                break;
            }
        }
    }

    @Override
    protected void onModalFail(Request request) {
        // For each known modal the failure reply sets the same modal id again as status seventeen,
        // as the prompt that opened it did, together with a "not understood" message for that kind
        // of choice.
        Response resp = request.createResponse();
        switch (request.getCode()){
            case R.xml.mod_builtin_calls_modal:{
                resp.setPayload(getString(R.string.bubble_calls_wrong));
                resp.setStatusSeventeen(R.xml.mod_builtin_calls_modal);
                break;
            }
            case R.xml.mod_builtin_calls_variants_contact:{
                resp.setPayload(getString(R.string.bubble_calls_select_contact_wrong));
                resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_contact);
                break;
            }
            case R.xml.mod_builtin_calls_variants_phone:{
                resp.setPayload(getString(R.string.bubble_calls_select_phone_wrong));
                resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
                break;
            }
        }
        request.reply(resp);
    }

    @Override
    protected void onModalCancel(Request request) {
        request.reply((Object) getString(R.string.bubble_calls_cancel));
    }

    /**
     * Picks one number of the contact whose id the earlier phone-list reply stored under "id",
     * using the spoken "Number" token as a 1-based position.
     */
    private void callByPhoneIndex(Request request){
        String id = request.getString("id");
        Token numToken = request.getToken().find("Number");
        Integer number = IntegerParser.getInstance().parse(numToken);
        Contact contact = Contact.loadById(id, getContentResolver());

        ArrayList<PhoneEntry> phones = contact.getPhones();
        PhoneEntry selected;

        // Index rule with 3 phones: 1 or 2 picks index 0 or 1, while 0 or a negative value picks
        // index 0. A missing number, 3 or 5 all pick the last entry (index 2), so saying the last
        // position still works.
        if ((number != null) && (number < phones.size())){
            if (number > 0){
                selected = phones.get(number - 1);
            }
            else {
                selected = phones.get(0);
            }
        }
        else selected = phones.get(phones.size() - 1);

        // The reply is sent before the call screen is started; ACTION_CALL places the call
        // directly rather than opening the dialer.
        request.reply((Object) getString(R.string.contacts_call_execution));
        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + selected.number)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private void callByPhoneType(Request request){
        Token phoneType = request.getToken().find("PhoneType");
        String id = request.getString("id");
        // The token's integer is compared against the ContactsContract phone TYPE constants by
        // PhoneEntry.filterByType.
        int type = phoneType.getIntValue();
        Contact contact = Contact.loadById(id, getContentResolver());
        ArrayList<PhoneEntry> phones = PhoneEntry.filterByType(contact.getPhones(), type);

        // No number of that type leaves the phone-choice modal active with an "empty" message, so
        // the user can name another type or index.
        if (phones.isEmpty()) {
            Response resp = request.createResponse();
            resp.setPayload(getString(R.string.bubble_calls_phones_empty));
            resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
            request.reply(resp);
        }
        else if (phones.size() > 1){
            // With several numbers of the requested type, showContact repeats the contact's full
            // number list with speech and keeps the phone-choice modal.
            showContact(request, true);
        }
        else {
            request.reply((Object) getString(R.string.contacts_call_execution));
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(0).number)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Follows the multi-contact list from buildContactResult: "ids" holds contact ids in the same
     * order as the shown bubbles, so a spoken "2" selects the second shown contact under the same
     * index rule as callByPhoneIndex.
     */
    private void callByContactIndex(Request request){
        ArrayList<String> ids = request.getStringList("ids");
        Token numToken = request.getToken().find("Number");
        Integer number = IntegerParser.getInstance().parse(numToken);
        String contactId;

        if ((number != null) && (number < ids.size())){
            if (number > 0){
                contactId = ids.get(number - 1);
            }
            else {
                contactId = ids.get(0);
            }
        }
        else contactId = ids.get(ids.size() - 1);
        
        Contact contact = Contact.loadById(contactId, getContentResolver());
        ArrayList<PhoneEntry> phones = contact.getPhones();

        // Several numbers produce the same phone-choice reply as buildContactResult and store "id"
        // for callByPhoneIndex or callByPhoneType; otherwise the first number is called.
        if (phones.size() > 1){
            Response resp = request.createResponse();
            RemoteViews contactsView = buildContactView(contact, resp.getUri());
            resp.setPayload(new Utterance(contactsView, describePhones(contact)));
            resp.putString(0, "id", contact.getId());
            resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
            request.reply(resp);
        }
        else {
            request.reply((Object) getString(R.string.contacts_call_execution));
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(0).number)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Handles a contact named while the multi-contact list is open, restricting name matches to
     * the contacts that list offered.
     */
    private void callByContactName(Request request){
        ArrayList<String> ids = request.getStringList("ids");
        Token nameToken = request.getToken().find("Contact");
        ArrayList<Contact> contactList = contacts.parseList(nameToken);
        Iterator<Contact> iterator = contactList.iterator();
        
        // Drops every parsed match whose id was not among the offered "ids", so a name shared with
        // an unlisted contact does not count.
        while (iterator.hasNext()){
            Contact contact = iterator.next();
            if (!ids.contains(contact.getId())){
                iterator.remove();
            }
        }

        // Zero or several remaining matches fall back to callContact, which runs the full search
        // on the same token without the "ids" restriction.
        if (contactList.isEmpty() || (contactList.size() > 1)){
            callContact(request);
        }
        else {
            Contact contact = contactList.get(0);
            ArrayList<PhoneEntry> phones = contact.getPhones();

            // Same branch as in callByContactIndex: several numbers reopen the phone choice with
            // "id" stored, and one number is called at once.
            if (phones.size() > 1){
                Response resp = request.createResponse();
                RemoteViews contactsView = buildContactView(contact, resp.getUri());
                resp.setPayload(new Utterance(contactsView, describePhones(contact)));
                resp.putString(0, "id", contact.getId());
                resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
                request.reply(resp);
            }
            else {
                request.reply((Object) getString(R.string.contacts_call_execution));
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phones.get(0).number)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }

    /**
     * forceSpeach is true when callByPhoneType still has several candidates, so the numbers are
     * read out and the phone-choice modal is set; it is false for a bubble tap, which only shows
     * the view.
     */
    private void showContact(Request request, boolean forceSpeach){
        // A tap on a contact bubble carries the id as a query parameter built by buildPhoneView;
        // otherwise the id comes from the extras the last response stored.
        String id = request.getUri().getQueryParameter("id");
        if (id == null){
            id = request.getString("id");
        }

        Contact contact = Contact.loadById(id, getContentResolver());
        
        // An id that loads no contact ends with the generic service error text instead of a view.
        if (contact == null){
            request.reply(getText(R.string.error_service));
        }
        else {
            Response resp = request.createResponse();
            RemoteViews contactView = buildContactView(contact, resp.getUri());
            if (forceSpeach) {
                String speble = describePhones(contact);
                resp.setPayload(new Utterance(contactView, speble));
                resp.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
            }
            else {
                resp.setPayload(contactView);
            }
            request.reply(resp);
        }
    }
    
    /**
     * Builds a number from the spoken tokens and opens the dialer with it; without a "PhoneNumber"
     * token it asks the user for a contact instead.
     */
    private void dialNumber(Request request){

        Response resp = request.createResponse();
        Token number = request.getToken();

        // The prompt sets the main calls modal, so the next answer is handled within that modal
        // and a failure there gets the matching bubble_calls_wrong reply.
        if (number.find("PhoneNumber") == null){
            resp.setStatusSeventeen(R.xml.mod_builtin_calls_modal);
            resp.setPayload(getString(R.string.bubble_calls_contact));
            request.reply(resp);
        }
        else {
            StringBuilder numBuff = new StringBuilder();
            if (number.find("Plus") != null){
                numBuff.append("+");
            }
            // Each "Number" token's source text is appended after a space; a "Plus" token followed
            // by "7" and "999" yields "+ 7 999".
            for (Token num: number.findAll("Number")){
                numBuff.append(" ").append(num.getSource());
            }
            
            String num = numBuff.toString();
            // ACTION_DIAL only fills in the dialer, unlike the ACTION_CALL intents elsewhere, so
            // the user still presses call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
            // The reply pairs the call phrase followed by the number with the bare call phrase.
            resp.setPayload(SpeechAnnotations.wrapSpeechWithValue(getString(R.string.contacts_call_execution) + " " + num, getString(R.string.contacts_call_execution)));

            request.reply(resp);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Entry point for calling a contact by name, and also the target of tapped phone bubbles.
     */
    private void callContact(Request request){
        Response response = request.createResponse();
        Token calls = request.getToken();

        // A request without a token is handled as a tap: the number is read from the "tel" query
        // parameter that buildCallRequest appends, and it is called at once.
        if (calls == null) {
            String num = request.getUri().getQueryParameter("tel");
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            response.setPayload(getString(R.string.contacts_call_execution) + " " + num);
            request.reply(response);
            startActivity(intent);
        }
        else {
            Token excHold = calls.find("MissedContact");
            // A non-empty "MissedContact" token ends the request with a "not found" reply and no
            // search.
            if (excHold != null && excHold.getSource().length() > 0){

                response.setPayload(getString(R.string.bubble_calls_contact_not_found));
                request.reply(response);
            }
            else {
                Token contactHold = calls.find("Contact");
                Token phoneTypeHold = calls.find("PhoneType");

                // Without a "Contact" token the user is asked for one through the main calls
                // modal.
                if (contactHold == null) {
                    response.setPayload(getString(R.string.bubble_calls_contact));
                    response.setStatusSeventeen(R.xml.mod_builtin_calls_modal);
                } else {
                    ArrayList<Contact> contacts = this.contacts.parseList(contactHold);
                    if (contacts.isEmpty()) {
                        response.setPayload(getString(R.string.bubble_calls_contact_not_found));
                    } else {
                        // 0 means "no type requested", which buildContactResult treats as a
                        // preference for the main number.
                        int type = 0;
                        if (phoneTypeHold != null) {
                            type = phoneTypeHold.getIntValue();
                        }
                        response.setPayload(buildContactResult(contacts, type, response));
                    }
                }

                request.reply(response);
            }
        }
    }

    /**
     * Decides the outcome of a name search. One contact with one usable number is called now, and
     * one contact with several numbers gets a phone-choice view. Several contacts get a list of
     * bubbles with their ids stored under "ids".
     */
    private Object buildContactResult(ArrayList<Contact> contacts, int phoneTypeFilter, Response response){
        Object payload;
        int count = contacts.size();
        if (count == 1){
            Contact contact = contacts.get(0);
            ArrayList<PhoneEntry> phones = contact.getPhones();
            ArrayList<PhoneEntry> resultPhones;
            // Example: a contact with one mobile and one home number and no type given has no
            // TYPE_MAIN entry, so both numbers stay and the phone choice is shown.
            if (phoneTypeFilter != 0) {
                resultPhones = PhoneEntry.filterByType(phones, phoneTypeFilter);
            }
            else {
                // No type requested: prefer the main number, fall back to all numbers
                resultPhones = PhoneEntry.filterByType(phones, ContactsContract.CommonDataKinds.Phone.TYPE_MAIN);
                if (resultPhones.isEmpty()){
                    resultPhones = phones;
                }
            }

            // Only possible when a type was requested and the contact has no number of it; no
            // modal is set, so the exchange ends here.
            if (resultPhones.isEmpty()){
                payload = getString(R.string.bubble_calls_phones_empty);
            }
            else if (resultPhones.size() == 1){
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + resultPhones.get(0).number));
                payload = SpeechAnnotations.wrapSpeechWithValue(getString(R.string.contacts_call_execution) + " " + resultPhones.get(0), getString(R.string.contacts_call_execution));
                startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            else {
                String speech = describePhones(contact);
                RemoteViews contactsView = buildContactView(contact, response.getUri());
                payload = new Utterance(contactsView, speech);

                // The stored "id" is what callByPhoneIndex and callByPhoneType read back for the
                // next answer.
                response.putString(0, "id", contact.getId());
                response.setStatusSeventeen(R.xml.mod_builtin_calls_variants_phone);
            }
        }
        else {

            // Each call to view.addView below adds a bubble to the vertical list; the same divider
            // RemoteViews is reused before entries.
            RemoteViews dividerView = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
            RemoteViews view = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);
            ArrayList<String> ids = new ArrayList<>(contacts.size());
            StringBuilder speech = new StringBuilder(getString(R.string.speech_calls_contacts)).append(" ");
            int entryCount = 0;

            for (int i = 0; i < count; i++) {
                Contact contact = contacts.get(i);
                // Contacts without numbers are neither shown nor added to "ids", so bubble
                // positions and id positions stay aligned.
                if (contact.getPhones().isEmpty()) {
                    continue;
                }

                if (i > 0) {
                    view.addView(android.R.id.list, dividerView);
                }

                view.addView(android.R.id.list, buildPhoneView(contact, i, response.getUri()));
                speech.append(contact.getDisplayName()).append(", ");
                // The id is added in display order, which lets callByContactIndex map a spoken
                // position to this entry.
                ids.add(contact.getId());
                entryCount++;
            }

            // If every matched contact lacked numbers, the reply is a plain "no contacts" message
            // and no modal is set.
            if (entryCount > 0) {
                payload = new Utterance(view, speech.toString());
                response.putStringArrayList(0, "ids", ids);
                response.setStatusSeventeen(R.xml.mod_builtin_calls_variants_contact);
            }
            else {
                payload = getString(R.string.bubble_contacts_empty);
            }
        }

        return payload;
    }

    /**
     * Builds the spoken list of a contact's numbers: a header with the display name and " - ",
     * then "label, number, " for each phone, leaving a trailing ", ".
     */
    private String describePhones(Contact contact){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Locale locale = getResources().getConfiguration().locale;
        ArrayList<PhoneEntry> phones = contact.getPhones();
        StringBuilder phonesSpeech = new StringBuilder(getString(R.string.speech_calls_phones, contact.getDisplayName())).append(" - ");
        for (PhoneEntry phone: phones){
            String type = null;
            // Types other than these six get no label, and only the number is spoken.
            switch (phone.type){
                case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:{
                    type = getString(R.string.speech_calls_phone_home);
                    break;
                }
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:{
                    type = getString(R.string.speech_calls_phone_work);
                    break;
                }
                case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:{
                    type = getString(R.string.speech_calls_phone_main_work);
                    break;
                }
                case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:{
                    type = getString(R.string.speech_calls_phone_mobile_work);
                    break;
                }
                case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:{
                    type = getString(R.string.speech_calls_phone_mobile);
                    break;
                }
                case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:{
                    type = getString(R.string.speech_calls_phone_main);
                    break;
                }
            }

            if (type != null){
                phonesSpeech.append(type).append(", ");
            }
            
            String number = phone.number;
            try {
                // The number is parsed with the current locale's upper-cased country as default
                // region, which applies to numbers without a leading +. It is then formatted in
                // INTERNATIONAL style with the country code; on a parse failure the stored text is
                // used unchanged.
                number = phoneUtil.format(phoneUtil.parse(phone.number, locale.getCountry().toUpperCase()), PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            }
            catch (NumberParseException ignored){
                
            }
            
            phonesSpeech.append(number).append(", ");
        }
        return phonesSpeech.toString();
    }

    /**
     * Builds the single-contact card: the name, one clickable row per number, and the contact
     * photo when one can be opened.
     */
    private RemoteViews buildContactView(Contact contact, Uri uri){
        RemoteViews mainView = new RemoteViews(getPackageName(), R.layout.ac_contacts_list);
        RemoteViews dividerView = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
        ArrayList<PhoneEntry> phones = contact.getPhones();

        mainView.setTextViewText(R.id.contact_name, contact.getDisplayName());
        RemoteViews view;
        for (PhoneEntry phone: phones){
            view = new RemoteViews(getPackageName(), R.layout.itm_contact_ac);
            view.setTextViewText(R.id.calls_phone, phone.number);
            // Tapping a row issues a cmd_calls_call request whose URI carries the number, which
            // callContact then calls without a token.
            view.setOnClickPendingIntent(R.id.calls_phone, buildCallRequest(uri, phone.number).toPendingIntent(this));
            // A divider goes before every row, including the first, so rows are separated from the
            // header as well as from each other.
            mainView.addView(android.R.id.list, dividerView);
            mainView.addView(android.R.id.list, view);
        }

        Uri photoUri = contact.getPhotoUri();
        if (photoUri != null){
            // openContactPhotoInputStream can return null when no photo data is available, so the
            // bitmap is set only for a stream.
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);
            if (is != null) {
                mainView.setBitmap(R.id.contact_photo, "setImageBitmap", BitmapFactory.decodeStream(is));
            }
        }

        return mainView;
    }

    /**
     * Builds one contact bubble for the multi-contact list; the contact must have at least one
     * phone, which buildContactResult ensures by skipping contacts without numbers.
     */
    private RemoteViews buildPhoneView(Contact contact, int index, Uri uri){
        ArrayList<PhoneEntry> phones = contact.getPhones();
        PendingRequest request;
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.itm_contact_bubble);

        view.setTextViewText(R.id.calls_contact, contact.getDisplayName());

        if (phones.size() > 1){
            // With several numbers the tap sends calls_contact with the contact id as a query
            // parameter, so showContact can open that contact's numbers.
            Uri requestUri = uri.buildUpon().appendQueryParameter("id", contact.getId()).build();
            request = new PendingRequest(requestUri, R.id.calls_contact, null);
            view.setTextViewText(R.id.calls_phone, getResources().getString(R.string.bubble_calls_phones));
            view.setOnClickPendingIntent(R.id.root, request.toPendingIntent(this));
        }
        else {
            // With one number the bubble shows it and a tap calls it directly through
            // buildCallRequest.
            String number = contact.getPhones().get(0).number;
            view.setTextViewText(R.id.calls_phone, number);
            view.setOnClickPendingIntent(R.id.root, buildCallRequest(uri, number).toPendingIntent(this));
        }

        Uri photoUri = contact.getPhotoUri();
        if (photoUri != null){
            InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), photoUri);
            if (is != null) {
                view.setBitmap(R.id.contact_photo, "setImageBitmap", BitmapFactory.decodeStream(is));
            }
        }
        view.setImageViewResource(android.R.id.icon, R.drawable.ic_contact_phone);

        return view;
    }

    /**
     * Extends the response URI with the number as "tel" and uses the cmd_calls_call code, so
     * onCommand routes the tap to callContact.
     */
    private PendingRequest buildCallRequest(Uri uri, String number){
        Uri requestUri = uri.buildUpon().appendQueryParameter("tel", number).build();
        return new PendingRequest(requestUri, R.id.cmd_calls_call, null);
    }

    /**
     * Parser that turns a "Contact" token into matching contacts; it needs the content resolver
     * and is set in onCreate.
     */
    private EntityListParser contacts;
}
