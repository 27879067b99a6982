package mobi.dorvaza.builtin.calls;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class CallsAgentTest {

    /** The device's contacts: Иван with one mobile number, Анна with a mobile and a work one. */
    public static class Contacts extends ContentProvider {
        private static final Object[][] CONTACTS = {{"1", "Иван Петров", "1"}, {"2", "Анна Смирнова", "1"}};
        private static final Object[][] PHONES = {{"1", "+79161234567", Phone.TYPE_MOBILE},
                {"2", "+79160000001", Phone.TYPE_MOBILE}, {"2", "+74950000002", Phone.TYPE_WORK}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor;
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[] {"_id", "display_name", "has_phone_number"});
                for (Object[] row : CONTACTS) {
                    if (args == null || args[0].equals(row[0])) {
                        cursor.addRow(row);
                    }
                }
            } else if (uri.equals(Phone.CONTENT_URI)) {
                cursor = new MatrixCursor(new String[] {Phone.CONTACT_ID, Phone.NUMBER, Phone.TYPE});
                for (Object[] row : PHONES) {
                    if (args[0].equals(row[0])) {
                        cursor.addRow(row);
                    }
                }
            } else {
                return null;
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static Intent started(CoreHost host) {
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void numberIsDialledAndContactsAreCalledOrAskedForTheirPhone() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        CoreHost host = new CoreHost(CallsAgent.class);

        host.say("позвони 8 916 123");
        Intent dial = started(host);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("8916123", dial.getData().getSchemeSpecificPart().replace(" ", ""));

        host.say("позвони Иван Петров");
        Intent call = started(host);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79161234567", call.getDataString());

        Response choice = host.say("позвони Анна Смирнова");
        assertEquals(R.xml.mod_builtin_calls_variants_phone, choice.getDestination().getResId().getId());
        host.core.sendInput(new PendingInput(choice.getUri(), "рабочий"));
        host.settle();
        assertEquals("tel:+74950000002", started(host).getDataString());
    }

    @Test
    public void askedPhoneTypeIsCalledAndAMissingOneIsTold() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(Contacts.class).create(info);
        CoreHost host = new CoreHost(CallsAgent.class);

        host.say("позвони Анна Смирнова на рабочий");
        assertEquals("tel:+74950000002", started(host).getDataString());
        assertEquals(host.app.getString(R.string.bubble_calls_phones_empty),
                host.say("позвони Иван Петров на домашний").getPayload().toString());
    }
}
