/*
 * Exposes one SQLite database to the app as an Android content provider with eleven tables, each
 * reached through a collection URI and a single-row URI built from one authority. onCreate
 * registers the URI patterns and creates the database helper. Each of query, insert, update and
 * delete matches the incoming URI to a code, switches on it to choose the table and the WHERE
 * clause, runs the call on the database, and then calls notifyChange for changed data. insert acts
 * as an upsert: it first updates by the row's key and inserts only when nothing matched.
 * applyBatch wraps these calls in one transaction, and a group of package-private methods runs the
 * create and drop statements for the schema.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.TraceLog;
import mobi.zenraria.ru.util.CursorUtils;

/**
 * Shared mutable state is the URI matcher and the database helper, both set in onCreate, plus one
 * cached InsertHelper per table that insert creates the first time it needs one. Everything here
 * assumes onCreate has already run, which the platform does before it sends any other call to a
 * provider.
 */
public class DataProvider extends ContentProvider {
	/**
	 * UriMatcher only matches URIs whose authority equals this string, and every public URI below
	 * is derived from it through BASE_URI, so changing it changes every URI at once.
	 */
	private static final String AUTHORITY = "mobi.zenraria.game.android.ru.db.main";

	private static final String META_DATA_PROFILE_CACHE = "profile";
	private static final String META_DATA_PROFILE_BY_ID_CACHE = "profilebyid";

	private static final String META_DATA_PAYMENT_CACHE = "payment";
	private static final String META_DATA_PAYMENT_BY_ID_CACHE = "paymentbyid";

	private static final String META_DATA_ITEM_CACHE = "item";
	private static final String META_DATA_ITEM_BY_ID_CACHE = "itembyid";

	private static final String META_DATA_DANCE_CACHE = "dance";
	private static final String META_DATA_DANCE_BY_ID_CACHE = "dancebyid";

	private static final String META_DATA_ARTIFACT_CACHE = "artifact";
	private static final String META_DATA_ARTIFACTID_CACHE = "artifactid";

	private static final String META_DATA_STAT_CACHE = "stat";
	private static final String META_DATA_STATID_CACHE = "statid";

	private static final String META_DATA_DATASTORAGE_CACHE = "datastorage";
	private static final String META_DATA_DATASTORAGEID_CACHE = "datastorageid";

	private static final String META_DATA_MOOD_CACHE = "mood";
	private static final String META_DATA_MOODID_CACHE = "moodid";

	private static final String META_DATA_NOTIFICATION_CACHE = "notification";
	private static final String META_DATA_NOTIFICATIONID_CACHE = "notificationid";

	private static final String META_DATA_GAMELEVEL_CACHE = "gamelevel";
	private static final String META_DATA_GAMELEVELID_CACHE = "gamelevelid";

	private static final String META_DATA_GAMEQUESTION_CACHE = "gamequestion";
	private static final String META_DATA_GAMEQUESTIONID_CACHE = "gamequestionid";

	/**
	 * Root of every URI this provider publishes; it has no matcher entry of its own, so a request
	 * on BASE_URI itself falls to the default branches and gets null or 0.
	 */
	public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);

	/**
	 * The collection URIs serve three uses: they are passed as-is for queries over the whole
	 * table, insert takes them as its target, and insert appends the row key to them to build the
	 * URI it returns and notifies.
	 */
	public static final Uri PROFILE_URI = BASE_URI.buildUpon().appendPath(META_DATA_PROFILE_CACHE).build();
	/**
	 * Callers build the single-row form by appending one segment, such as a _id value, to this
	 * URI; query, update and delete then replace the caller's selection with that key.
	 */
	public static final Uri PROFILE_BY_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_PROFILE_BY_ID_CACHE).build();

	public static final Uri PAYMENT_URI = BASE_URI.buildUpon().appendPath(META_DATA_PAYMENT_CACHE).build();
	public static final Uri PAYMENT_BY_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_PAYMENT_BY_ID_CACHE).build();

	public static final Uri ITEM_URI = BASE_URI.buildUpon().appendPath(META_DATA_ITEM_CACHE).build();
	public static final Uri ITEM_BY_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_ITEM_BY_ID_CACHE).build();

	public static final Uri DANCE_URI = BASE_URI.buildUpon().appendPath(META_DATA_DANCE_CACHE).build();
	public static final Uri DANCE_BY_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_DANCE_BY_ID_CACHE).build();

	public static final Uri ARTIFACT_URI = BASE_URI.buildUpon().appendPath(META_DATA_ARTIFACT_CACHE).build();
	public static final Uri ARTIFACT_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_ARTIFACTID_CACHE).build();

	public static final Uri STAT_URI = BASE_URI.buildUpon().appendPath(META_DATA_STAT_CACHE).build();
	public static final Uri STAT_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_STATID_CACHE).build();

	public static final Uri DATA_STORAGE_URI = BASE_URI.buildUpon().appendPath(META_DATA_DATASTORAGE_CACHE).build();
	public static final Uri DATA_STORAGE_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_DATASTORAGEID_CACHE).build();

	public static final Uri MOOD_URI = BASE_URI.buildUpon().appendPath(META_DATA_MOOD_CACHE).build();
	public static final Uri MOOD_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_MOODID_CACHE).build();

	public static final Uri NOTIFICATION_URI = BASE_URI.buildUpon().appendPath(META_DATA_NOTIFICATION_CACHE).build();
	public static final Uri NOTIFICATION_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_NOTIFICATIONID_CACHE).build();

	public static final Uri GAME_LEVEL_URI = BASE_URI.buildUpon().appendPath(META_DATA_GAMELEVEL_CACHE).build();
	public static final Uri GAME_LEVEL_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_GAMELEVELID_CACHE).build();

	public static final Uri GAME_QUESTION_URI = BASE_URI.buildUpon().appendPath(META_DATA_GAMEQUESTION_CACHE).build();
	public static final Uri GAME_QUESTION_ID_URI = BASE_URI.buildUpon().appendPath(META_DATA_GAMEQUESTIONID_CACHE)
			.build();

	/**
	 * Each table has a code for its collection and that code plus one for its single-row pattern.
	 * The switch statements only need every value to be distinct and to differ from
	 * UriMatcher.NO_MATCH.
	 */
	private static final int CODE_PROFILE = 20;
	private static final int CODE_PROFILE_IND = 21;

	private static final int CODE_PAYMENT = 30;
	private static final int CODE_PAYMENT_IND = 31;

	private static final int CODE_ITEM = 50;
	private static final int CODE_ITEM_IND = 51;

	private static final int CODE_DANCE = 60;
	private static final int CODE_DANCE_IND = 61;

	private static final int CODE_ARTIFACT = 70;
	private static final int CODE_ARTIFACT_IND = 71;

	private static final int CODE_STAT = 80;
	private static final int CODE_STAT_IND = 81;

	private static final int CODE_DATASTORAGE = 90;
	private static final int CODE_DATASTORAGE_IND = 91;

	private static final int CODE_MOOD = 100;
	private static final int CODE_MOOD_IND = 101;

	private static final int CODE_NOTIFICATION = 110;
	private static final int CODE_NOTIFICATION_IND = 111;

	private static final int CODE_GAMELEVEL = 120;
	private static final int CODE_GAMELEVEL_IND = 121;

	private static final int CODE_GAMEQUESTION = 130;
	private static final int CODE_GAMEQUESTION_IND = 131;

	/**
	 * Filled in onCreate and only read afterwards; match returns NO_MATCH for unknown URIs, which
	 * every switch sends to its default branch.
	 */
	private UriMatcher uriMatcher;
	/**
	 * Operations ask this helper for the database on every call instead of keeping a connection in
	 * a field, so they always use whatever instance the helper currently holds open.
	 */
	private SQLiteOpenHelper dbHelper;

	/**
	 * Each inserter is built the first time insert needs to add a row to its table and is then
	 * reused for the life of the provider. It stays tied to the SQLiteDatabase object that was
	 * current at that moment.
	 */
	private DatabaseUtils.InsertHelper profileInserter;
	private DatabaseUtils.InsertHelper paymentInserter;
	private DatabaseUtils.InsertHelper itemInserter;
	private DatabaseUtils.InsertHelper danceInserter;
	private DatabaseUtils.InsertHelper artifactInserter;
	private DatabaseUtils.InsertHelper statInserter;
	private DatabaseUtils.InsertHelper dataStorageInserter;
	private DatabaseUtils.InsertHelper moodInserter;
	private DatabaseUtils.InsertHelper notificationInserter;
	private DatabaseUtils.InsertHelper gameLevelInserter;
	private DatabaseUtils.InsertHelper gameQuestionInserter;

	/**
	 * Only builds the URI table and the helper. It returns true so the platform treats the
	 * provider as loaded, and it does not open the database file here.
	 */
	@Override
	public boolean onCreate() {
		TraceLog.verbose(256);

		// A root code of NO_MATCH means a path that fits none of the patterns registered below
		// returns NO_MATCH from match().
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, META_DATA_PROFILE_CACHE, CODE_PROFILE);
		uriMatcher.addURI(AUTHORITY, META_DATA_PROFILE_BY_ID_CACHE + "/*", CODE_PROFILE_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_PAYMENT_CACHE, CODE_PAYMENT);
		uriMatcher.addURI(AUTHORITY, META_DATA_PAYMENT_BY_ID_CACHE + "/*", CODE_PAYMENT_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_ITEM_CACHE, CODE_ITEM);
		uriMatcher.addURI(AUTHORITY, META_DATA_ITEM_BY_ID_CACHE + "/*", CODE_ITEM_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_DANCE_CACHE, CODE_DANCE);
		uriMatcher.addURI(AUTHORITY, META_DATA_DANCE_BY_ID_CACHE + "/*", CODE_DANCE_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_ARTIFACT_CACHE, CODE_ARTIFACT);
		uriMatcher.addURI(AUTHORITY, META_DATA_ARTIFACTID_CACHE + "/*", CODE_ARTIFACT_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_STAT_CACHE, CODE_STAT);
		uriMatcher.addURI(AUTHORITY, META_DATA_STATID_CACHE + "/*", CODE_STAT_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_DATASTORAGE_CACHE, CODE_DATASTORAGE);
		uriMatcher.addURI(AUTHORITY, META_DATA_DATASTORAGEID_CACHE + "/*", CODE_DATASTORAGE_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_MOOD_CACHE, CODE_MOOD);
		uriMatcher.addURI(AUTHORITY, META_DATA_MOODID_CACHE + "/*", CODE_MOOD_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_NOTIFICATION_CACHE, CODE_NOTIFICATION);
		uriMatcher.addURI(AUTHORITY, META_DATA_NOTIFICATIONID_CACHE + "/*", CODE_NOTIFICATION_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_GAMELEVEL_CACHE, CODE_GAMELEVEL);
		uriMatcher.addURI(AUTHORITY, META_DATA_GAMELEVELID_CACHE + "/*", CODE_GAMELEVEL_IND);

		uriMatcher.addURI(AUTHORITY, META_DATA_GAMEQUESTION_CACHE, CODE_GAMEQUESTION);
		uriMatcher.addURI(AUTHORITY, META_DATA_GAMEQUESTIONID_CACHE + "/*", CODE_GAMEQUESTION_IND);

		// Construction alone does not open the file; getWritableDatabase or getReadableDatabase in
		// the first operation does that. The helper receives this provider as its first argument.
		dbHelper = new DatabaseHelper(this, getContext(), "zenraria", null, 71);

		return true;
	}

	@Override
	public String getType(Uri uri) {
		TraceLog.verbose(256, uri);

		String result = null;
		switch (uriMatcher.match(uri)) {
		case CODE_PROFILE:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.profile";
			break;
		case CODE_PROFILE_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.profile";
			break;
		case CODE_PAYMENT:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.payment";
			break;
		case CODE_PAYMENT_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.payment";
			break;
		case CODE_ITEM:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.item";
			break;
		case CODE_ITEM_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.item";
			break;
		case CODE_DANCE:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.dance";
			break;
		case CODE_DANCE_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.dance";
			break;
		case CODE_ARTIFACT:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.artifact";
			break;
		case CODE_ARTIFACT_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.artifact";
			break;
		case CODE_STAT:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.stat";
			break;
		case CODE_STAT_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.stat";
			break;
		case CODE_DATASTORAGE:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.datastorage";
			break;
		case CODE_DATASTORAGE_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.datastorage";
			break;
		case CODE_MOOD:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.mood";
			break;
		case CODE_MOOD_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.mood";
			break;
		case CODE_NOTIFICATION:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.notification";
			break;
		case CODE_NOTIFICATION_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.notification";
			break;
		case CODE_GAMELEVEL:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.gamelevel";
			break;
		case CODE_GAMELEVEL_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.gamelevel";
			break;
		case CODE_GAMEQUESTION:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.gamequestion";
			break;
		case CODE_GAMEQUESTION_IND:
			result = "vnd.android.cursor.item/mobi.zenraria.android.ru.gamequestion";
			break;
		default:
			TraceLog.error(256, "no matcher found for", uri);
			break;
		}
		return result;
	}

	/**
	 * Accepts only the eleven collection codes; a single-row URI or an unknown URI goes to the
	 * default branch and returns null without touching the database. On success it returns the
	 * collection URI with the row key appended and notifies observers of that URI. Exceptions from
	 * opening the database or from update are not caught here and propagate to the caller.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		TraceLog.verbose(256, uri);

		Uri newUri = null;
		try {
			// Stays 0 whenever the update path wins, so it is meaningful only after an
			// InsertHelper call; in that case -1 means the insert failed.
			long id = 0;
			// Opening here, before the switch, means a database that cannot be opened throws even
			// for URIs that would otherwise hit the default branch.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			// each case first updates the row by its key and inserts only when nothing was updated
			switch (match) {
			case CODE_PROFILE:
				// getAsString turns a numeric _id into its decimal string and gives null when
				// values has no _id, which skips the update attempt and forces an insert.
				String profileId = values.getAsString(BaseColumns._ID);
				int profileRecords = 0;
				if (profileId != null) {
					String where = BaseColumns._ID + " = ?";
					// The same values, including _id itself, are written to the matched row, so
					// the key column is rewritten with the value it already has.
					profileRecords = db.update("Profile", values, where, new String[] { profileId });
				}

				boolean profileInserted;
				// Zero updated rows, whether no key was supplied or no row had it, is the only way
				// an insert is attempted; a positive count counts as success without inserting.
				if (profileRecords <= 0) {
					// prepareForInsert runs only once, right after creation. Later inserts reuse
					// the cached helper, and insert(ContentValues) returns the new rowid or -1 on
					// failure.
					if (profileInserter == null) {
						profileInserter = new DatabaseUtils.InsertHelper(db, "Profile");
						profileInserter.prepareForInsert();
					}
					id = profileInserter.insert(values);
					profileInserted = id != -1;
				} else {
					profileInserted = true;
				}

				if (profileInserted) {
					// The appended segment is the _id taken from values, not the rowid from the
					// insert. A profile saved without _id therefore gets no generated id added to
					// its URI.
					newUri = Uri.withAppendedPath(PROFILE_URI, profileId);
				}
				break;

			case CODE_PAYMENT:
				String paymentId = values.getAsString(BaseColumns._ID);
				int paymentRecords = 0;
				if (paymentId != null) {
					String where = BaseColumns._ID + " = ?";
					paymentRecords = db.update("Payment", values, where, new String[] { paymentId });
				}

				boolean paymentInserted;
				if (paymentRecords <= 0) {
					if (paymentInserter == null) {
						paymentInserter = new DatabaseUtils.InsertHelper(db, "Payment");
						paymentInserter.prepareForInsert();
					}
					id = paymentInserter.insert(values);
					paymentInserted = id != -1;
				} else {
					paymentInserted = true;
				}

				if (paymentInserted) {
					// Same update-then-insert pattern as Profile on the Payment table, keyed by
					// _id; the returned URI again holds the caller's _id rather than a generated
					// rowid.
					newUri = Uri.withAppendedPath(DataProvider.PAYMENT_URI, paymentId);
				}
				break;

			case CODE_ITEM:
				String itemId = values.getAsString(BaseColumns._ID);
				int itemRecords = 0;
				if (itemId != null) {
					// The key is (_id, type): an item of another type with the same id is another row.
					String itemType = values.getAsString("type");
					if (itemType != null) {
						itemRecords = db.update("Items", values, BaseColumns._ID + " = ? AND type = ?", new String[] { itemId, itemType });
					} else {
						itemRecords = db.update("Items", values, BaseColumns._ID + " = ?", new String[] { itemId });
					}
				}

				boolean itemInserted;
				if (itemRecords <= 0) {
					if (itemInserter == null) {
						itemInserter = new DatabaseUtils.InsertHelper(db, "Items");
						itemInserter.prepareForInsert();
					}
					id = itemInserter.insert(values);
					itemInserted = id != -1;
				} else {
					itemInserted = true;
				}

				if (itemInserted) {
					// Built from the caller's _id only; the type that took part in the match does
					// not appear in the returned URI.
					newUri = Uri.withAppendedPath(DataProvider.ITEM_URI, itemId);
				}
				break;

			case CODE_DANCE:
				// Dances use the alias column as their key, both here and in the single-row query,
				// update and delete branches, so the returned URI ends with the alias.
				String danceId = values.getAsString("alias");
				int danceRecords = 0;
				if (danceId != null) {
					String where = "alias = ?";
					danceRecords = db.update("Dances", values, where, new String[] { danceId });
				}

				boolean danceInserted;
				if (danceRecords <= 0) {
					if (danceInserter == null) {
						danceInserter = new DatabaseUtils.InsertHelper(db, "Dances");
						danceInserter.prepareForInsert();
					}
					id = danceInserter.insert(values);
					danceInserted = id != -1;
				} else {
					danceInserted = true;
				}

				if (danceInserted) {
					newUri = Uri.withAppendedPath(DataProvider.DANCE_URI, danceId);
				}
				break;

			case CODE_ARTIFACT:
				// Artifacts use the name column as their key, both here and in the single-row
				// branches, so a name becomes the URI segment.
				String artifactName = values.getAsString("name");
				int artifactRecords = 0;
				if (artifactName != null) {
					String where = "name = ?";
					artifactRecords = db.update("Artifacts", values, where, new String[] { artifactName });
				}

				boolean artifactInserted;
				if (artifactRecords <= 0) {
					if (artifactInserter == null) {
						artifactInserter = new DatabaseUtils.InsertHelper(db, "Artifacts");
						artifactInserter.prepareForInsert();
					}
					id = artifactInserter.insert(values);
					artifactInserted = id != -1;
				} else {
					artifactInserted = true;
				}

				if (artifactInserted) {
					newUri = Uri.withAppendedPath(DataProvider.ARTIFACT_URI, artifactName);
				}
				break;

			case CODE_STAT:
				// Stat follows the Profile pattern: _id key, insert only after a zero-row update,
				// and the caller's _id in the returned URI.
				String statId = values.getAsString(BaseColumns._ID);
				int statRecords = 0;
				if (statId != null) {
					String where = BaseColumns._ID + " = ?";
					statRecords = db.update("Stat", values, where, new String[] { statId });
				}

				boolean statInserted;
				if (statRecords <= 0) {
					if (statInserter == null) {
						statInserter = new DatabaseUtils.InsertHelper(db, "Stat");
						statInserter.prepareForInsert();
					}
					id = statInserter.insert(values);
					statInserted = id != -1;
				} else {
					statInserted = true;
				}

				if (statInserted) {
					newUri = Uri.withAppendedPath(DataProvider.STAT_URI, statId);
				}
				break;

			case CODE_DATASTORAGE:
				// From DataStorage onward, a missing _id is filled in afterwards from the rowid
				// the insert returns.
				String dataStorageId = values.getAsString(BaseColumns._ID);
				int dataStorageRecords = 0;
				if (dataStorageId != null) {
					String where = BaseColumns._ID + " = ?";
					dataStorageRecords = db.update("DataStorage", values, where,
							new String[] { dataStorageId });
				}

				boolean dataStorageInserted;
				if (dataStorageRecords <= 0) {
					if (dataStorageInserter == null) {
						dataStorageInserter = new DatabaseUtils.InsertHelper(db, "DataStorage");
						dataStorageInserter.prepareForInsert();
					}
					id = dataStorageInserter.insert(values);
					dataStorageInserted = id != -1;
					// Example: values without _id, the insert returns 42, and the result is
					// .../datastorage/42. On failure id is -1, but dataStorageInserted is false,
					// so no URI is built from it.
					if (dataStorageId == null) {
						dataStorageId = String.valueOf(id);
					}
				} else {
					dataStorageInserted = true;
				}

				if (dataStorageInserted) {
					newUri = Uri.withAppendedPath(DataProvider.DATA_STORAGE_URI, dataStorageId);
				}
				break;

			case CODE_MOOD:
				// Same _id-keyed upsert as DataStorage on the Mood table, including the fallback
				// to the generated rowid for the URI.
				String moodId = values.getAsString(BaseColumns._ID);
				int moodRecords = 0;
				if (moodId != null) {
					String where = BaseColumns._ID + " = ?";
					moodRecords = db.update("Mood", values, where, new String[] { moodId });
				}

				boolean moodInserted;
				if (moodRecords <= 0) {
					if (moodInserter == null) {
						moodInserter = new DatabaseUtils.InsertHelper(db, "Mood");
						moodInserter.prepareForInsert();
					}
					id = moodInserter.insert(values);
					moodInserted = id != -1;
					if (moodId == null) {
						moodId = String.valueOf(id);
					}
				} else {
					moodInserted = true;
				}

				if (moodInserted) {
					newUri = Uri.withAppendedPath(DataProvider.MOOD_URI, moodId);
				}
				break;

			case CODE_NOTIFICATION:
				// Same _id-keyed upsert on Notifications; an update that matches no row falls
				// through to an insert with the same values.
				String notificationId = values.getAsString(BaseColumns._ID);
				int notificationRecords = 0;
				if (notificationId != null) {
					String where = BaseColumns._ID + " = ?";
					notificationRecords = db
							.update("Notifications", values, where, new String[] { notificationId });
				}

				boolean notificationInserted;
				if (notificationRecords <= 0) {
					if (notificationInserter == null) {
						notificationInserter = new DatabaseUtils.InsertHelper(db, "Notifications");
						notificationInserter.prepareForInsert();
					}
					id = notificationInserter.insert(values);
					notificationInserted = id != -1;
					if (notificationId == null) {
						notificationId = String.valueOf(id);
					}
				} else {
					notificationInserted = true;
				}

				if (notificationInserted) {
					newUri = Uri.withAppendedPath(DataProvider.NOTIFICATION_URI, notificationId);
				}
				break;

			case CODE_GAMELEVEL:
				// Same _id-keyed upsert on GameLevels, with the generated rowid used in the URI
				// when no _id was supplied.
				String gameLevelId = values.getAsString(BaseColumns._ID);
				int gameLevelRecords = 0;
				if (gameLevelId != null) {
					String where = BaseColumns._ID + " = ?";
					gameLevelRecords = db.update("GameLevels", values, where,
							new String[] { gameLevelId });
				}

				boolean gameLevelInserted;
				if (gameLevelRecords <= 0) {
					if (gameLevelInserter == null) {
						gameLevelInserter = new DatabaseUtils.InsertHelper(db, "GameLevels");
						gameLevelInserter.prepareForInsert();
					}
					id = gameLevelInserter.insert(values);
					gameLevelInserted = id != -1;
					if (gameLevelId == null) {
						gameLevelId = String.valueOf(id);
					}
				} else {
					gameLevelInserted = true;
				}

				if (gameLevelInserted) {
					newUri = Uri.withAppendedPath(DataProvider.GAME_LEVEL_URI, gameLevelId);
				}
				break;

			case CODE_GAMEQUESTION:
				// Same _id-keyed upsert on GameQuestions, the last of the five tables that fill in
				// the rowid when no _id was supplied.
				String gameQuestionId = values.getAsString(BaseColumns._ID);
				int gameQuestionRecords = 0;
				if (gameQuestionId != null) {
					String where = BaseColumns._ID + " = ?";
					gameQuestionRecords = db.update("GameQuestions", values, where,
							new String[] { gameQuestionId });
				}

				boolean gameQuestionInserted;
				if (gameQuestionRecords <= 0) {
					if (gameQuestionInserter == null) {
						gameQuestionInserter = new DatabaseUtils.InsertHelper(db, "GameQuestions");
						gameQuestionInserter.prepareForInsert();
					}
					id = gameQuestionInserter.insert(values);
					gameQuestionInserted = id != -1;
					if (gameQuestionId == null) {
						gameQuestionId = String.valueOf(id);
					}
				} else {
					gameQuestionInserted = true;
				}

				if (gameQuestionInserted) {
					newUri = Uri.withAppendedPath(DataProvider.GAME_QUESTION_URI, gameQuestionId);
				}
				break;

			default:
				TraceLog.error(256, "no matcher found for", uri);
				break;
			}
			// Observers receive the child URI, such as .../mood/42. A cursor registered on
			// .../mood is still notified, because cursor notification URIs are registered to
			// include descendants.
			if (newUri != null) {
				TraceLog.debug(256, "newUri=", newUri);
				getContext().getContentResolver().notifyChange(newUri, null);
			}
		} finally {
		}

		return newUri;
	}

	/**
	 * Collection codes pass the caller's selection, arguments and sort order straight to SQLite.
	 * Single-row codes discard the caller's selection and arguments, use the key from the URI, and
	 * apply no sort order. An unknown URI returns null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		TraceLog.verbose(256, uri, selection, selectionArgs, sortOrder, projection);
		Cursor cursor = null;
		try {
			// Declared once at method scope because every case shares a single switch block, where
			// a second declaration with the same name would not compile.
			String profileId;
			String itemId;
			String paymentId;
			String danceId;
			String artifactName;
			String statId;
			String dataStorageId;
			String moodId;
			String notificationId;
			String gameLevelId;
			String gameQuestionId;

			// A readable database, so queries never need write access, though SQLiteOpenHelper
			// usually returns the same writable connection.
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			int match = uriMatcher.match(uri);
			switch (match) {
			case CODE_PROFILE:
				TraceLog.debug(256, "profiles");
				cursor = db.query("Profile", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_PROFILE_IND:
				// For profilebyid/5, the last segment is "5", and the query below becomes "_id =
				// ?" with that argument.
				profileId = uri.getLastPathSegment();
				TraceLog.debug(256, "profileId = " + profileId);
				if (profileId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { profileId };
					cursor = db.query("Profile", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_PAYMENT:
				TraceLog.debug(256, "payment");
				cursor = db.query("Payment", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_PAYMENT_IND:
				paymentId = uri.getLastPathSegment();
				TraceLog.debug(256, "paymentId = " + paymentId);
				if (paymentId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { paymentId };
					cursor = db.query("Payment", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ITEM:
				TraceLog.debug(256, "item");
				cursor = db.query("Items", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_ITEM_IND:
				itemId = uri.getLastPathSegment();
				TraceLog.debug(256, "itemId = " + itemId);
				if (itemId != null) {
					// Looks up items by _id alone, so one id can return several rows when items of
					// different types share it.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { itemId };
					cursor = db.query("Items", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DANCE:
				TraceLog.debug(256, "dance");
				cursor = db.query("Dances", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_DANCE_IND:
				danceId = uri.getLastPathSegment();
				TraceLog.debug(256, "danceId = " + danceId);
				if (danceId != null) {
					// Single-row dance URIs carry the alias, matching the key insert uses for
					// Dances.
					selection = "alias = ?";
					selectionArgs = new String[] { danceId };
					cursor = db.query("Dances", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ARTIFACT:
				TraceLog.debug(256, "artifact");
				cursor = db.query("Artifacts", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_ARTIFACT_IND:
				artifactName = uri.getLastPathSegment();
				TraceLog.debug(256, "artifactId = " + artifactName);
				if (artifactName != null) {
					// Single-row artifact URIs carry the name, matching the key insert uses for
					// Artifacts.
					selection = "name = ?";
					selectionArgs = new String[] { artifactName };
					cursor = db.query("Artifacts", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_STAT:
				TraceLog.debug(256, "stat");
				cursor = db.query("Stat", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_STAT_IND:
				statId = uri.getLastPathSegment();
				TraceLog.debug(256, "statId = " + statId);
				if (statId != null) {
					// Stat rows are fetched by _id; the projection from the caller is still
					// honoured while its selection is replaced.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { statId };
					cursor = db.query("Stat", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DATASTORAGE:
				TraceLog.debug(256, "datastorage");
				cursor = db.query("DataStorage", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;

			case CODE_DATASTORAGE_IND:
				dataStorageId = uri.getLastPathSegment();
				TraceLog.debug(256, "datastorageId = " + dataStorageId);
				if (dataStorageId != null) {
					// DataStorage rows are fetched by _id, the same segment insert puts at the end
					// of its returned URI.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { dataStorageId };
					cursor = db
							.query("DataStorage", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_MOOD:
				TraceLog.debug(256, "mood");
				cursor = db.query("Mood", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_MOOD_IND:
				moodId = uri.getLastPathSegment();
				TraceLog.debug(256, "moodId = " + moodId);
				if (moodId != null) {
					// Mood rows are fetched by _id with the caller's projection; sort order is
					// null because at most the rows with that key come back.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { moodId };
					cursor = db.query("Mood", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_NOTIFICATION:
				TraceLog.debug(256, "notification");
				cursor = db
						.query("Notifications", projection, selection, selectionArgs, null, null, sortOrder);
				break;

			case CODE_NOTIFICATION_IND:
				notificationId = uri.getLastPathSegment();
				TraceLog.debug(256, "notificationId = " + notificationId);
				if (notificationId != null) {
					// Notification rows are fetched by _id taken from the URI, ignoring whatever
					// selection the caller passed.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { notificationId };
					cursor = db.query("Notifications", projection, selection, selectionArgs, null, null,
							null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMELEVEL:
				TraceLog.debug(256, "gamelevel");
				cursor = db.query("GameLevels", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;

			case CODE_GAMELEVEL_IND:
				gameLevelId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamelevelId = " + gameLevelId);
				if (gameLevelId != null) {
					// Game level rows are fetched by _id taken from the last URI segment.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameLevelId };
					cursor = db.query("GameLevels", projection, selection, selectionArgs, null, null, null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMEQUESTION:
				TraceLog.debug(256, "gamequestion");
				cursor = db.query("GameQuestions", projection, selection, selectionArgs, null, null,
						sortOrder);
				break;

			case CODE_GAMEQUESTION_IND:
				gameQuestionId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamequestionId = " + gameQuestionId);
				if (gameQuestionId != null) {
					// Game question rows are fetched by _id taken from the last URI segment.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameQuestionId };
					cursor = db.query("GameQuestions", projection, selection, selectionArgs, null, null,
							null);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			default:
				TraceLog.error(256, "no matcher found for", uri);
				break;
			}

			if (cursor != null) {
				// Ties the cursor to the exact URI it was queried with, so a later notifyChange on
				// that URI or a child of it marks the cursor's content as changed.
				cursor.setNotificationUri(getContext().getContentResolver(), uri);
			}
		} finally {

		}
		return cursor;
	}

	/**
	 * Returns the number of rows SQLite changed, or 0 for an unknown URI or when nothing matched.
	 * Collection codes use the caller's WHERE clause, and with a null selection every row of the
	 * table is updated. Single-row codes replace it with the key from the URI.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		TraceLog.verbose(256, uri, selection, selectionArgs);

		int result = 0;

		try {
			String profileId;
			String paymentId;
			String itemId;
			String danceId;
			String artifactId;
			String statId;
			String dataStorageId;
			String moodId;
			String notificationId;
			String gameLevelId;
			String gameQuestionId;

			// No transaction is started here; inside applyBatch this call joins the batch
			// transaction because it gets the same database from the helper.
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			switch (match) {
			case CODE_PROFILE:
				// A null selection here updates every row in Profile, as SQLiteDatabase.update
				// does with a null WHERE clause.
				result = db.update("Profile", values, selection, selectionArgs);
				break;

			case CODE_PROFILE_IND:
				profileId = uri.getLastPathSegment();
				TraceLog.debug(256, "profileId = ", profileId);
				if (profileId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { profileId };
					result = db.update("Profile", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_PAYMENT:
				result = db.update("Payment", values, selection, selectionArgs);
				break;

			case CODE_PAYMENT_IND:
				paymentId = uri.getLastPathSegment();
				TraceLog.debug(256, "paymentId = ", paymentId);
				if (paymentId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { paymentId };
					result = db.update("Payment", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ITEM:
				result = db.update("Items", values, selection, selectionArgs);
				break;

			case CODE_ITEM_IND:
				itemId = uri.getLastPathSegment();
				TraceLog.debug(256, "itemId = ", itemId);
				if (itemId != null) {
					// Unlike insert, the single-row item path matches on _id only, so items of
					// every type with that id receive the new values.
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { itemId };
					result = db.update("Items", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DANCE:
				result = db.update("Dances", values, selection, selectionArgs);
				break;

			case CODE_DANCE_IND:
				danceId = uri.getLastPathSegment();
				TraceLog.debug(256, "danceId = ", danceId);
				if (danceId != null) {
					// The dance key is the alias, matching the column insert and query use for
					// Dances.
					selection = "alias = ?";
					selectionArgs = new String[] { danceId };
					result = db.update("Dances", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ARTIFACT:
				result = db.update("Artifacts", values, selection, selectionArgs);
				break;

			case CODE_ARTIFACT_IND:
				artifactId = uri.getLastPathSegment();
				TraceLog.debug(256, "danceId = ", artifactId);
				if (artifactId != null) {
					// The artifact key is the name column, as in insert and query.
					selection = "name = ?";
					selectionArgs = new String[] { artifactId };
					result = db.update("Artifacts", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_STAT:
				result = db.update("Stat", values, selection, selectionArgs);
				break;

			case CODE_STAT_IND:
				statId = uri.getLastPathSegment();
				TraceLog.debug(256, "statId = ", statId);
				if (statId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { statId };
					result = db.update("Stat", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DATASTORAGE:
				result = db.update("DataStorage", values, selection, selectionArgs);
				break;

			case CODE_DATASTORAGE_IND:
				dataStorageId = uri.getLastPathSegment();
				TraceLog.debug(256, "datastorageId = ", dataStorageId);
				if (dataStorageId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { dataStorageId };
					result = db.update("DataStorage", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_MOOD:
				result = db.update("Mood", values, selection, selectionArgs);
				break;

			case CODE_MOOD_IND:
				moodId = uri.getLastPathSegment();
				TraceLog.debug(256, "moodId = ", moodId);
				if (moodId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { moodId };
					result = db.update("Mood", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_NOTIFICATION:
				result = db.update("Notifications", values, selection, selectionArgs);
				break;

			case CODE_NOTIFICATION_IND:
				notificationId = uri.getLastPathSegment();
				TraceLog.debug(256, "notificationId = ", notificationId);
				if (notificationId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { notificationId };
					result = db.update("Notifications", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMELEVEL:
				result = db.update("GameLevels", values, selection, selectionArgs);
				break;

			case CODE_GAMELEVEL_IND:
				gameLevelId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamelevelId = ", gameLevelId);
				if (gameLevelId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameLevelId };
					result = db.update("GameLevels", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMEQUESTION:
				result = db.update("GameQuestions", values, selection, selectionArgs);
				break;

			case CODE_GAMEQUESTION_IND:
				gameQuestionId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamequestionId = ", gameQuestionId);
				if (gameQuestionId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameQuestionId };
					result = db.update("GameQuestions", values, selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			default:
				TraceLog.error(256, "no matcher found for", uri);
				break;
			}
			// Notifies only when at least one row changed, and uses the request URI. For a
			// collection update that means observers of the table URI and of its descendants hear
			// about it.
			if (result > 0) {
				TraceLog.debug(256, "uri=", uri);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} finally {

		}

		return result;
	}

	/**
	 * Returns how many rows SQLite removed. For a collection URI, a null selection deletes every
	 * row in the table. Single-row URIs delete only the rows whose key matches the last segment.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		TraceLog.verbose(256, uri, selection, selectionArgs);

		int result = 0;
		try {
			String profileId;
			String paymentId;
			String itemId;
			String danceId;
			String artifactId;
			String statId;
			String dataStorageId;
			String moodId;
			String notificationId;
			String gameLevelId;
			String gameQuestionId;

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			int match = uriMatcher.match(uri);
			switch (match) {
			case CODE_PROFILE:
				// With selection null, SQLiteDatabase.delete clears the whole Profile table and
				// returns the number of rows removed.
				result = db.delete("Profile", selection, selectionArgs);
				break;

			case CODE_PROFILE_IND:
				profileId = uri.getLastPathSegment();
				TraceLog.debug(256, "profileId = ", profileId);
				if (profileId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { profileId };
					result = db.delete("Profile", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_PAYMENT:
				result = db.delete("Payment", selection, selectionArgs);
				break;

			case CODE_PAYMENT_IND:
				paymentId = uri.getLastPathSegment();
				TraceLog.debug(256, "paymentId = ", paymentId);
				if (paymentId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { paymentId };
					result = db.delete("Payment", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ITEM:
				result = db.delete("Items", selection, selectionArgs);
				break;

			case CODE_ITEM_IND:
				itemId = uri.getLastPathSegment();
				TraceLog.debug(256, "itemId = ", itemId);
				if (itemId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { itemId };
					// Deletes by _id alone, removing every item type that shares the id.
					result = db.delete("Items", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DANCE:
				result = db.delete("Dances", selection, selectionArgs);
				break;

			case CODE_DANCE_IND:
				danceId = uri.getLastPathSegment();
				TraceLog.debug(256, "danceId = ", danceId);
				if (danceId != null) {
					// Dance rows are deleted by alias, the same key insert uses.
					selection = "alias = ?";
					selectionArgs = new String[] { danceId };
					result = db.delete("Dances", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_ARTIFACT:
				result = db.delete("Artifacts", selection, selectionArgs);
				break;

			case CODE_ARTIFACT_IND:
				artifactId = uri.getLastPathSegment();
				TraceLog.debug(256, "artifactId = ", artifactId);
				if (artifactId != null) {
					// Artifact rows are deleted by name, the same key insert uses.
					selection = "name = ?";
					selectionArgs = new String[] { artifactId };
					result = db.delete("Artifacts", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_STAT:
				result = db.delete("Stat", selection, selectionArgs);
				break;

			case CODE_STAT_IND:
				statId = uri.getLastPathSegment();
				TraceLog.debug(256, "statId = ", statId);
				if (statId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { statId };
					result = db.delete("Stat", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_DATASTORAGE:
				result = db.delete("DataStorage", selection, selectionArgs);
				break;

			case CODE_DATASTORAGE_IND:
				dataStorageId = uri.getLastPathSegment();
				TraceLog.debug(256, "datastorageId = ", dataStorageId);
				if (dataStorageId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { dataStorageId };
					result = db.delete("DataStorage", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_MOOD:
				result = db.delete("Mood", selection, selectionArgs);
				break;

			case CODE_MOOD_IND:
				moodId = uri.getLastPathSegment();
				TraceLog.debug(256, "moodId = ", moodId);
				if (moodId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { moodId };
					result = db.delete("Mood", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_NOTIFICATION:
				result = db.delete("Notifications", selection, selectionArgs);
				break;

			case CODE_NOTIFICATION_IND:
				notificationId = uri.getLastPathSegment();
				TraceLog.debug(256, "notificationId = ", notificationId);
				if (notificationId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { notificationId };
					result = db.delete("Notifications", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMELEVEL:
				result = db.delete("GameLevels", selection, selectionArgs);
				break;

			case CODE_GAMELEVEL_IND:
				gameLevelId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamelevelId = ", gameLevelId);
				if (gameLevelId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameLevelId };
					result = db.delete("GameLevels", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			case CODE_GAMEQUESTION:
				result = db.delete("GameQuestions", selection, selectionArgs);
				break;

			case CODE_GAMEQUESTION_IND:
				gameQuestionId = uri.getLastPathSegment();
				TraceLog.debug(256, "gamequestionId = ", gameQuestionId);
				if (gameQuestionId != null) {
					selection = BaseColumns._ID + " = ?";
					selectionArgs = new String[] { gameQuestionId };
					result = db.delete("GameQuestions", selection, selectionArgs);
				} else {
					TraceLog.warning(256, "bad uri");
				}
				break;

			default:
				TraceLog.error(256, "no matcher found for", uri);
				break;
			}
			// As in update, a delete that removes nothing sends no notification.
			if (result > 0) {
				TraceLog.debug(256, "uri=", uri);
				getContext().getContentResolver().notifyChange(uri, null);
			}
		} finally {

		}

		return result;
	}

	/**
	 * Runs every operation inside one SQLite transaction. Each operation calls back into this
	 * provider's insert, update or delete, which get the same database from the helper and so join
	 * the transaction. If any operation throws, setTransactionSuccessful is skipped and
	 * endTransaction rolls back every change. An empty list returns an empty array.
	 */
	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int numOperations = operations.size();
			final ContentProviderResult[] results = new ContentProviderResult[numOperations];

			for (int i = 0; i < numOperations; i++) {
				// Each operation is applied with no back-reference results and index 0.
				results[i] = operations.get(i).apply(this, null, 0);
			}

			// This must run after the loop and before endTransaction; the finally block ends the
			// transaction either way, and without this call the work is rolled back.
			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs the CREATE statement from each table class in a fixed order. A SQLiteException from any
	 * statement is only logged and stops the rest, so tables after the failing one are not created
	 * and no exception reaches the caller.
	 */
	final void createTables(SQLiteDatabase db) {
		TraceLog.verbose(256);
		try {
			// Used only for the debug log, so a failing statement can be traced to its table.
			String tableName;

			tableName = "Profile";
			TraceLog.debug(256, tableName);
			db.execSQL(ProfileTable.createTable());

			tableName = "Payment";
			TraceLog.debug(256, tableName);
			db.execSQL(PaymentTable.getCreateSql());

			tableName = "Items";
			TraceLog.debug(256, tableName);
			db.execSQL(ItemDao.createTableSql());

			tableName = "Dances";
			TraceLog.debug(256, tableName);
			db.execSQL(DanceTable.createTableSql());

			tableName = "Artifacts";
			TraceLog.debug(256, tableName);
			db.execSQL(ArtifactTable.createTableSql());

			tableName = "Stat";
			TraceLog.debug(256, tableName);
			db.execSQL(StatTable.createTable());

			tableName = "DataStorage";
			TraceLog.debug(256, tableName);
			db.execSQL(DataStorageTable.createTableSql());

			tableName = "Mood";
			TraceLog.debug(256, tableName);
			db.execSQL(MoodTable.getCreateSql());

			tableName = "Notifications";
			TraceLog.debug(256, tableName);
			db.execSQL(NotificationTable.getCreateSql());

			tableName = "GameLevels";
			TraceLog.debug(256, tableName);
			db.execSQL(GameLevelTable.createTableSql());

			tableName = "GameQuestions";
			TraceLog.debug(256, tableName);
			db.execSQL(GameQuestionDao.createTableSql());

		} catch (SQLiteException ex) {
			TraceLog.logException(256, ex);
		}
	}

	/**
	 * Empty hook; nothing runs between creating the schema and using it.
	 */
	final void onSchemaPrepared(SQLiteDatabase db) {
	}

	/**
	 * Drops all eleven tables by name. IF EXISTS keeps a missing table from raising an error, but
	 * any other SQLiteException is logged and stops the loop, leaving later tables in place. The
	 * order here does not follow createTables.
	 */
	final void dropTables(SQLiteDatabase db) {
		TraceLog.verbose(256);
		try {
			ArrayList<String> tables = new ArrayList<>();

			tables.add("Profile");
			tables.add("Dances");
			tables.add("Payment");
			tables.add("Items");
			tables.add("Artifacts");
			tables.add("Stat");
			tables.add("DataStorage");
			tables.add("Mood");
			tables.add("Notifications");
			tables.add("GameLevels");
			tables.add("GameQuestions");

			for (String tableName : tables) {
				TraceLog.debug(256, tableName);
				// The names are fixed literals above, so concatenating them into the SQL text does
				// not depend on any outside input.
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
			}
		} catch (SQLiteException ex) {
			TraceLog.logException(256, ex);
		}
	}

	/**
	 * Empty hook; nothing runs after a schema update.
	 */
	final void onSchemaUpdated(SQLiteDatabase db) {
	}

	/**
	 * Only traces the call; no state is set up when the database opens.
	 */
	final void onStartup(SQLiteDatabase db) {
		TraceLog.verbose(256);
	}

	/**
	 * Only traces the call; no state, including the cached inserters, is released here.
	 */
	final void onShutdown(SQLiteDatabase db) {
		TraceLog.verbose(256);
	}

	/**
	 * Goes through the application's ContentResolver rather than this instance, so each call
	 * reaches query() by way of the collection code with no selection and reads every row. Only
	 * the Profile, Items and Artifacts tables are dumped.
	 */
	public static void dumpAllTables() {
		ContentResolver cr = AssistantApplication.getAppContext().getContentResolver();
		CursorUtils.dumpQuery(cr, PROFILE_URI, "Profile", true);
		CursorUtils.dumpQuery(cr, ITEM_URI, "Items", true);
		CursorUtils.dumpQuery(cr, ARTIFACT_URI, "Artifacts", true);
	}
}
