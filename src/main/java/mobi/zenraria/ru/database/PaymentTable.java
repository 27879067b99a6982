/*
 * Persists offer models in a Payment table behind the app's content provider, using the
 * payment_type column to record which OfferBase subclass a row holds. The toValues overloads and
 * fromCursor mirror each other per type and reuse generic columns for different fields; for
 * instance, a link's URL goes in data while a survey's URL goes in price. queryAll reads only
 * enabled rows. syncPayments deletes the enabled rows that the remote list no longer contains,
 * then inserts the whole remote list through replaceAll. Batched writes, there and in
 * updatePrices, are flushed once more than 1000 operations are queued and once more at the end.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.item.ActionOffer;
import mobi.zenraria.ru.serverapi.model.item.LinkOffer;
import mobi.zenraria.ru.serverapi.model.item.OfferBase;
import mobi.zenraria.ru.serverapi.model.item.QuizOffer;
import mobi.zenraria.ru.serverapi.model.item.SurveyOffer;
import mobi.zenraria.ru.serverapi.model.item.TapjoyOffer;
import mobi.zenraria.ru.serverapi.offerwall.SocialType;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class PaymentTable {
	public static final String TABLE_NAME = "Payment";
	public static final String ID = "_id";
	public static final String ENABLED = "enable";
	public static final String ID_SERVER = "server_id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String PAYMENT_TYPE = "payment_type";
	public static final String PRICE = "price";
	public static final String COINS = "coins";
	public static final String DATA = "data";
	public static final String SCORE = "sp";

	public static final String COL_ORDER = "col_order";
	public static final String ALIAS = "alias";

	public static final String BANNER = "banner";
	public static final String MARKET = "market";
	public static final String APP_NAME = "app_name";
	
	/**
	 * Written into payment_type by each toValues overload and switched on in fromCursor to pick
	 * the model class. A row whose value matches none of them yields a null model.
	 */
	public static final int PAYMENT_SURVEY = 4;
	public static final int PAYMENT_TAPJOY = 3;
	public static final int PAYMENT_ACTION = 2;
	public static final int PAYMENT_QUIZ = 1;
	public static final int PAYMENT_LINK = 0;

	/**
	 * Covers every column except col_order, which is used only for sorting in buildEnabledQuery.
	 */
	private static String[] projection = new String[] { 
		ID, 
		ENABLED, 
		ID_SERVER, 
		PAYMENT_TYPE, 
		NAME, 
		APP_NAME, 
		COINS, 
		PRICE, 
		DATA, 
		BANNER, 
		MARKET, 
		TYPE, 
		ALIAS, 
		SCORE 
	};

	/**
	 * Integer columns default to -1, so a row inserted without payment_type matches no known type
	 * and fromCursor returns null for it. The UNIQUE ... ON CONFLICT REPLACE clause lets a
	 * reinsert with an existing _id overwrite the stored row, which replaceAll relies on.
	 */
	public static String getCreateSql() {
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		buf.append(ID).append(" INTEGER PRIMARY KEY").append(',');
		buf.append(ENABLED).append(" INTEGER DEFAULT ").append(-1)
				.append(',');
		buf.append(ID_SERVER).append(" INTEGER DEFAULT ").append(-1)
				.append(',');
		buf.append(PAYMENT_TYPE).append(" INTEGER DEFAULT ").append(-1)
				.append(',');
		buf.append(NAME).append(" TEXT").append(',');
		buf.append(APP_NAME).append(" TEXT").append(',');
		buf.append(COINS).append(" INTEGER DEFAULT ").append(-1).append(',');
		buf.append(SCORE).append(" INTEGER DEFAULT ").append(-1).append(',');
		buf.append(ALIAS).append(" TEXT").append(',');
		buf.append(PRICE).append(" TEXT").append(',');
		buf.append(DATA).append(" TEXT").append(',');
		
		
		buf.append(BANNER).append(" TEXT").append(',');
		buf.append(MARKET).append(" TEXT").append(',');
		buf.append(TYPE).append(" INTEGER DEFAULT ").append(-1).append(',');
		buf.append(COL_ORDER).append(" INTEGER DEFAULT ").append(-1)
				.append(',');

		buf.append("UNIQUE (_id) ON CONFLICT REPLACE);");
		return buf.toString();
	}

	/**
	 * Matches rows whose enable column is 1, the value a true boolean is stored as. The text
	 * argument "1" compares equal because the column has integer affinity. Rows come back ordered
	 * by col_order, then sp, then _id, all ascending.
	 */
	public static QueryParams buildEnabledQuery() {
		QueryParams params = new QueryParams();
		params.uri = Uris.getPaymentUri();
		params.projection = projection;
		params.selection = ENABLED + " = ?";
		params.selectionArgs = new String[] { String.valueOf(1) };
		params.sortOrder = COL_ORDER + "," + SCORE + "," + ID;
		return params;
	}

	/**
	 * Stores the flag as a boolean, which buildEnabledQuery sees as 1 for true. A disabled row
	 * drops out of queryAll and therefore out of the deletion check in syncPayments.
	 */
	public static void setEnabled(int id, boolean enabled) {
		ContentValues cv = new ContentValues();
		cv.put(ENABLED, enabled);
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.update(Uris.getPaymentUri(), cv, ID + " = ?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Only action rows are searched, so the cast matches the class fromCursor builds for
	 * PAYMENT_ACTION. Returns null when nothing matches and the first row when several do.
	 */
	public static ActionOffer findByAppName(String app) {
		Cursor c = null;
		try {
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			c = cr.query(Uris.getPaymentUri(), projection, 
					PAYMENT_TYPE + " = ? AND "+ APP_NAME +" = ?",
					new String[] { String.valueOf(PAYMENT_ACTION), app }, null);
			if (c == null || !c.moveToFirst())
				return null;
			return (ActionOffer) fromCursor(c);

		} finally {
			CursorUtils.closeQuietly(c);
		}
	}

	/**
	 * Searches quiz rows whose type column holds SocialType.nameOf(type), the same column that
	 * toValues(QuizOffer) fills from the label.
	 */
	public static QuizOffer findByType(int type) {
		Cursor c = null;
		try {
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			c = cr.query(Uris.getPaymentUri(), projection, 
					PAYMENT_TYPE + " = ? AND "+ TYPE +" = ?",
					new String[] { String.valueOf(PAYMENT_QUIZ), SocialType.nameOf(type) }, null);
			if (c == null || !c.moveToFirst())
				return null;
			return (QuizOffer) fromCursor(c);

		} finally {
			CursorUtils.closeQuietly(c);
		}
	}

	/**
	 * Builds the model class chosen by payment_type from the current row, without moving or
	 * closing the cursor. enabled is true only when the column is exactly 1, so any other value,
	 * including the -1 default, reads as false. Each case reads back the columns its toValues
	 * overload wrote; a quiz row, for instance, takes its count from server_id and its level from
	 * coins. Unknown types leave model null.
	 */
	public static OfferBase fromCursor(Cursor c) {
		OfferBase model = null;
		int type = getPaymentType(c);
		int payEnabled = getEnable(c);
		boolean enabled = payEnabled == 1;

		switch (type) {
		case PAYMENT_QUIZ: {
			QuizOffer quiz = new QuizOffer();
			model = quiz;
			quiz.setStatus(getId(c));
			quiz.setCount(getServerId(c));
			quiz.setEnabled(enabled);
			quiz.setHint(getData(c));
			quiz.setLabel(getType(c));
			quiz.setLevel(getCoins(c));
			break;
		}
		case PAYMENT_ACTION: {
			ActionOffer action = new ActionOffer();
			model = action;
			action.setStatus(getId(c));
			action.setName(getAppName(c));
			action.setEnabled(enabled);
			action.setHint(getData(c));
			action.setLabel(getMarket(c));
			action.setIcon(getBanner(c));
			action.setLink(getName(c));
			action.setCount(getCoins(c));
			break;
		}
		// Tapjoy rows carry only the id and the enabled flag.
		case PAYMENT_TAPJOY: {
			model = new TapjoyOffer();
			model.setStatus(getId(c));
			model.setEnabled(enabled);
			break;
		}
		case PAYMENT_LINK: {
			LinkOffer link = new LinkOffer();
			model = link;
			link.setStatus(getId(c));
			link.setEnabled(enabled);
			link.setTitle(getName(c));
			link.setDescription(getPrice(c));
			link.setAmount(getCoins(c));
			link.setUrl(getData(c));
			break;
		}
		// Survey rows keep their URL in price, their score in sp and their name in alias.
		case PAYMENT_SURVEY: {
			model = new SurveyOffer();
			model.setStatus(getId(c));
			((SurveyOffer)model).setUrl(getPrice(c));
			((SurveyOffer)model).setScore(getSp(c));
			((SurveyOffer)model).setName(getAlias(c));
			break;
		}
		}
		
		return model;
	}

	public static int getId(Cursor c) {
		return CursorUtils.getInt(c, ID, -1);
	}

	public static int getServerId(Cursor c) {
		return CursorUtils.getInt(c, ID_SERVER, -1);
	}

	public static int getEnable(Cursor c) {
		return CursorUtils.getInt(c, ENABLED, -1);
	}

	public static String getName(Cursor c) {
		return CursorUtils.getString(c, NAME);
	}

	public static int getPaymentType(Cursor c) {
		return CursorUtils.getInt(c, PAYMENT_TYPE, -1);
	}

	public static String getType(Cursor c) {
		return CursorUtils.getString(c, TYPE);
	}

	public static String getAppName(Cursor c) {
		return CursorUtils.getString(c, APP_NAME);
	}

	public static String getPrice(Cursor c) {
		return CursorUtils.getString(c, PRICE);
	}
	
	public static int getCoins(Cursor c) {
		return CursorUtils.getInt(c, COINS, 0);
	}

	public static String getData(Cursor c) {
		return CursorUtils.getString(c, DATA);
	}

	public static String getBanner(Cursor c) {
		return CursorUtils.getString(c, BANNER);
	}
	
	public static String getMarket(Cursor c) {
		return CursorUtils.getString(c, MARKET);
	}
	
	public static String getAlias(Cursor c) {
		return CursorUtils.getString(c, ALIAS);
	}
	
	public static int getSp(Cursor c) {
		return CursorUtils.getInt(c, SCORE, 0);
	}
	
	/**
	 * Only AppException is caught. A NullPointerException from toContentValues, raised for a null
	 * model or for a model of none of the listed classes, still reaches the caller.
	 */
	public static void insertPayment(OfferBase model) {
		try {
			ContentValues cv = toContentValues(model);
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			cr.insert(Uris.getPaymentUri(), cv);
		} catch (AppException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list, never null, when nothing is found. Entries follow the filter and
	 * order of buildEnabledQuery and may be null for rows of unknown type.
	 */
	public static ArrayList<OfferBase> queryAll() {
		Cursor c = null;
		ArrayList<OfferBase> list = new ArrayList<OfferBase>();
		QueryParams params = buildEnabledQuery();
		try {
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			c = cr.query(params.uri, params.projection, params.selection,
					params.selectionArgs, params.sortOrder);
			if (c != null && c.moveToFirst()) {
				do {
					list.add(fromCursor(c));
				} while (c.moveToNext());
			}

		} finally {
			CursorUtils.closeQuietly(c);
		}
		return list;
	}
	
	/**
	 * Works only on enabled local rows. Each one not equal to some element of remote, compared
	 * with OfferBase.equals, is deleted by its _id, which fromCursor stored as the model's status.
	 * A failure there is logged and rethrown as AppException with code 4, and replaceAll is then
	 * not reached. Local rows that remote still contains are kept, and replaceAll's insert
	 * overwrites them by _id under the table's replace rule.
	 */
	public static void syncPayments(List<OfferBase> remote) {
		final Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
			ArrayList<OfferBase> local = queryAll();
			try {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				for (OfferBase model : local) {
					if (!remote.contains(model)) {
						ContentProviderOperation.Builder builder = ContentProviderOperation
								.newDelete(DataProvider.PAYMENT_URI);
						builder.withSelection(ID + " = ?", new String[] { String
								.valueOf(model.getStatus()) });
						ops.add(builder.build());
						// Apply the batch
						if (ops.size() > 1000) {
							cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
							ops.clear();
						}
					}
				}
				cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
			} catch (Exception e) {
				TraceLog.logException(256, e);
				throw new AppException(e).withCode(4);
			}

		// replace payments
		replaceAll(remote);
	}

	/**
	 * A null list is only logged. Each model becomes one insert, and because the values carry the
	 * model's id, an existing row with that id is replaced. If a later batch throws, batches
	 * already applied stay applied, and the exception is logged and rethrown as AppException with
	 * code 4.
	 */
	public static void replaceAll(List<OfferBase> models) {
		if (models == null) {
			TraceLog.warning(256);
		} else {
			TraceLog.verbose(256);
			final Context ctx = AssistantApplication.getAppContext();
			ContentResolver cr = ctx.getContentResolver();

			try {
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				for (OfferBase model : models) {
					ContentValues cv = toContentValues(model);
					if (cv == null) {
						TraceLog.warning(256, "values=null");
						continue;
					}
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newInsert(DataProvider.PAYMENT_URI);

					builder.withValues(cv);
					ops.add(builder.build());
					// Apply the batch
					if (ops.size() > 1000) {
						cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
						ops.clear();
					}
				}

				cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
			} catch (Exception e) {
				TraceLog.logException(256, e);
				throw new AppException(e).withCode(4);
			}
		}
	}


	/**
	 * Dispatches on the runtime class, then adds col_order from getPriority so queries can sort by
	 * it. For null, or a model of none of the listed classes, cv stays null and the put throws.
	 */
	public static ContentValues toContentValues(OfferBase model) {
		ContentValues cv = null;
		if (model instanceof LinkOffer)
			cv = toValues((LinkOffer)model);
		else if (model instanceof ActionOffer)
			cv = toValues((ActionOffer)model);
		else if (model instanceof QuizOffer)
			cv = toValues((QuizOffer)model);
		else if (model instanceof TapjoyOffer)
			cv = toValues((TapjoyOffer)model);
		else if (model instanceof SurveyOffer)
			cv = toValues((SurveyOffer)model);
		

		cv.put(COL_ORDER, model.getPriority());
		return cv;
	}

	static ContentValues toValues(LinkOffer model) {
		ContentValues cv = null;
		if (model != null) {
			cv = new ContentValues();
			cv.put(ID, model.getStatus());
			cv.put(ENABLED, model.isEnabled());
			cv.put(PAYMENT_TYPE, PAYMENT_LINK);
			// An empty or null description is left out, so the price column keeps its default.
			// fromCursor reads this column back as the description.
			if(!TextUtils.isEmpty(model.getDescription())) cv.put(PRICE, model.getDescription());
			
			cv.put(COINS, model.getAmount());
			
			cv.put(NAME, model.getTitle());
			cv.put(DATA, model.getUrl());
			
			
		}
		return cv;
	}

	static ContentValues toValues(ActionOffer model) {
		ContentValues cv = null;
		if (model != null) {
			cv = new ContentValues();
			cv.put(ID, model.getStatus());
			cv.put(ENABLED, model.isEnabled());
			cv.put(PAYMENT_TYPE, PAYMENT_ACTION);
			// Mirrors the action case in fromCursor: name goes to app_name, link to name, label to
			// market, icon to banner, hint to data and count to coins.
			cv.put(APP_NAME, model.getName());
			cv.put(DATA, model.getHint());
			cv.put(NAME, model.getLink());
			cv.put(MARKET, model.getLabel());
			cv.put(BANNER, model.getIcon());
			cv.put(COINS, model.getCount());
		}
		return cv;
	}
	
	static ContentValues toValues(SurveyOffer model) {
		ContentValues cv = null;
		if (model != null) {
			cv = new ContentValues();
			cv.put(ID, model.getStatus());
			cv.put(ENABLED, model.isEnabled());
			cv.put(PAYMENT_TYPE, PAYMENT_SURVEY);
			cv.put(ID, model.getStatus());
			cv.put(PRICE, model.getUrl());
			cv.put(ALIAS, model.getName());
			cv.put(SCORE, model.getScore());
		}
		return cv;
	}


	static ContentValues toValues(QuizOffer model) {
		ContentValues cv = null;
		if (model != null) {
			cv = new ContentValues();
			cv.put(ID, model.getStatus());
			cv.put(ENABLED, model.isEnabled());
			cv.put(PAYMENT_TYPE, PAYMENT_QUIZ);
			// Mirrors the quiz case in fromCursor: count goes to server_id, label to type and
			// level to coins.
			cv.put(ID_SERVER, model.getCount());
			cv.put(TYPE, model.getLabel());
			cv.put(COINS, model.getLevel());
			cv.put(DATA, model.getHint());
		}
		return cv;
	}

	static ContentValues toValues(TapjoyOffer model) {
		ContentValues cv = null;
		if (model != null) {
			cv = new ContentValues();
			cv.put(ID, model.getStatus());
			cv.put(ENABLED, model.isEnabled());
			cv.put(PAYMENT_TYPE, PAYMENT_TAPJOY);
		}
		return cv;
	}

	
	
	/**
	 * For each key with a non-empty price, queues an update that sets price on every row whose
	 * data column equals the key. For example, an entry with key "a" and price "b" touches all
	 * rows whose data is "a". Null or empty prices are skipped. Unlike replaceAll, an exception is
	 * only logged, so batches applied before it are kept and the caller is not told.
	 */
	public static void updatePrices(HashMap<String, String> queue) {
		TraceLog.verbose(256);
		final Context ctx = AssistantApplication.getAppContext();
		ContentResolver cr = ctx.getContentResolver();
		try {
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (String key : queue.keySet()) {
				String price = queue.get(key);
				if (!TextUtils.isEmpty(price)) {
					ContentProviderOperation.Builder builder = ContentProviderOperation
							.newUpdate(DataProvider.PAYMENT_URI);

					builder.withSelection(DATA + " = ?",
							new String[] { key });
					ContentValues cv = new ContentValues();
					cv.put(PaymentTable.PRICE, price);
					builder.withValues(cv);
					ops.add(builder.build());
					if (ops.size() > 1000) {
						cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
						ops.clear();
					}

				}
			}
			cr.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
	}

}
