/*
 * Builds parser inputs by hand as Token trees, each with text, a name, an optional value and child
 * tokens, and checks the model each resolver makes of them: Date, Time, Integer, City and
 * Location, and Contact. The Contacts provider nested here is registered under the contacts
 * authority so that EntityListParser reads from it. The Location for a Here token comes from the
 * device location placed in the request's cookies.
 */
package mobi.dorvaza.client.resolvers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.City;
import mobi.dorvaza.client.model.Contact;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Location;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.Time;

/**
 * Matched tokens, named and valued as the pattern modules give them, become the agents' models.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolversTest {

	/**
	 * A Number token with one NumberDigit child of the same text, the shape digit numbers take in
	 * these trees.
	 */
	private static Token number(String digits) {
		return new Token(digits, "Number", null, new Token(digits, "NumberDigit", null));
	}

	@Test
	public void datesFromTokens() {
		// The RelativeDay value 1 is a day offset: the expected date is today plus one.
		final Date tomorrow = DateParser.getInstance().parse(
				new Token("завтра", "Date", null, new Token("завтра", "RelativeDay", "1")));
		final Calendar expected = Calendar.getInstance();
		expected.add(Calendar.DATE, 1);
		assertEquals(new Date(expected), tomorrow);

		// The DateMonth value 2 is Calendar.MARCH, which is 2 because Calendar counts months from
		// 0; the year comes from a nested number token.
		final Date absolute = DateParser.getInstance().parse(new Token("5 марта 2031", "Date", null,
				new Token("5 марта 2031", "AbsoluteDate", null,
						new Token("5", "DateNumber", null),
						new Token("марта", "DateMonth", "2"),
						new Token("2031", "DateYear", null, number("2031")))));
		assertEquals(new Date(5, Calendar.MARCH, 2031), absolute);
	}

	@Test
	public void timesFromTokens() {
		// Hour 9 with a pm part of day gives 21 o'clock, and the minutes come from the nested
		// number 30.
		final Time time = TimeParser.getInstance().parse(new Token("в 9 30 вечера", "Time", null,
				new Token("9 30 вечера", "AbsoluteTime", null,
						new Token("9", "TimeHour", null),
						new Token("30", "Min", null, number("30")),
						new Token("вечера", "PartOfDay", "pm"))));
		assertEquals(Meridiem.PM, time.period);
		assertEquals(21, time.toCalendar().get(Calendar.HOUR_OF_DAY));
		assertEquals(30, time.toCalendar().get(Calendar.MINUTE));
	}

	@Test
	public void numbersFromTokens() {
		// The NumberUnit values add up: 20 + 5 = 25.
		assertEquals(Integer.valueOf(25), IntegerParser.getInstance().parse(new Token("двадцать пять", "Number", null,
				new Token("двадцать пять", "NumberWord", null,
						new Token("двадцать", "NumberUnit", "20"),
						new Token("пять", "NumberUnit", "5")))));
		// Digits split by a space still read as one number, 1000.
		assertEquals(Integer.valueOf(1000), IntegerParser.getInstance().parse(number("1 000")));
	}

	@Test
	public void locationsFromTokens() {
		final City moscow = new City("524901", "Москва", 55.75, 37.62, "Europe/Moscow", "RU", 12000000);
		// A city turned into a token and parsed back keeps its name, coordinates and time zone.
		final City named = (City) LocationParser.getInstance().parseLocation(moscow.toToken());
		assertEquals("Москва", named.name);
		assertEquals(55.75, named.latitude, 1e-9);
		assertEquals("Europe/Moscow", named.timezone);

		// "Here" is the device location the dispatcher passes as a cookie.
		final android.location.Location device = new android.location.Location("gps");
		device.setLatitude(59.94);
		device.setLongitude(30.31);
		final Bundle cookies = new Bundle();
		// The cookie key under which the device location is read for a Here token.
		cookies.putParcelable("mobi.dorvaza.cookie.LOCATION", device);
		final Uri requestUri = Uri.parse("assist://mobi.zenraria.game.android.ru/ru/mobi.zenraria.game.android.ru/a.WeatherAgent/2");
		// The request is built on the agent URI with 1 appended and carries the cookies.
		final Request request = new Request(new PendingRequest.Builder().build(requestUri.buildUpon().appendPath("1").build()),
				requestUri, cookies);
		final Location here = LocationParser.getInstance().parseLocationFromRequest(
				new Token("здесь", "Location", null, new Token("здесь", "Here", null)), request);
		assertEquals(59.94, here.latitude, 1e-9);
		assertEquals(30.31, here.longitude, 1e-9);
	}

	/** The contacts provider: one contact, 17, with one mobile phone and one e-mail. */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			final MatrixCursor cursor;
			final String path = uri.getPath();
			// Only id 17 gets a contact row; any other id gets an empty cursor.
			if(path.startsWith("/contacts")) {
				cursor = new MatrixCursor(new String[] {ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				if("17".equals(args[0])) {
					cursor.addRow(new Object[] {17, "Иван Петров", "1"});
				}
			} else if(path.startsWith("/data/phones")) {
				cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER,
						ContactsContract.CommonDataKinds.Phone.TYPE});
				cursor.addRow(new Object[] {"+79161234567", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
			} else {
				cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Email.DATA});
				cursor.addRow(new Object[] {"ivan@example.org"});
			}
			return cursor;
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

	@Test
	public void contactsFromTokens() {
		// Registered under ContactsContract.AUTHORITY, so the content resolver sends the contact
		// queries here.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		final ArrayList<Contact> contacts = new EntityListParser(RuntimeEnvironment.getApplication().getContentResolver())
				.parseList(new Token("ивану и неизвестному", "Contacts", null,
						new Token("ивану", "Contact", "17"),
						new Token("неизвестному", "Contact", "42")));
		// The token valued 42 finds no contact row and is left out, so one contact remains.
		assertEquals(1, contacts.size());
		final Contact ivan = contacts.get(0);
		assertEquals("Иван Петров", ivan.getDisplayName());
		assertEquals("+79161234567", ivan.getPhones().get(0).number);
		assertTrue(ivan.getEmails().contains("ivan@example.org"));
	}

}
