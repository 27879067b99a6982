/*
 * Reads and writes the single user profile row through the app's ContentResolver, in the Profile
 * table whose schema createTable builds. Every write targets the fixed row id USER_ID. The profile
 * is carried in a Promotion object whose fields are reused for profile columns, so fromCursor and
 * toContentValues must keep the same field-to-column pairing. Queries fetch all columns, the stat
 * subset or energy alone, either run directly or handed out as QueryParams.
 */
package mobi.zenraria.ru.database;

import android.content.ContentValues;
import android.database.Cursor;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;

public class ProfileTable {

    /**
     * Fixed row id for the one profile row. Inserts always use it, and each update's selection
     * matches only that row, so updates change nothing until insertProfile has run.
     */
    private static final int USER_ID = 666;

    /**
     * Projection for getProfile; it covers every column fromCursor reads, plus _id.
     */
    private static String[] allColumns = {
            "_id", "name", "birthDate", "gender", "email", "email_not_confirmed", "chatbot_uid", "eula",
            "energy", "coins", "exp_current", "exp_next", "level", "sp", "sp_award"
    };

    /**
     * Holds the six counters updateStats writes, plus energy.
     */
    private static String[] statColumns = {
            "coins", "exp_current", "exp_next", "level", "sp", "energy", "sp_award"
    };

    private static String[] energyColumns = {
        "energy"
    };

    /**
     * Builds the CREATE TABLE statement. Numeric columns default to -1 except energy, which
     * defaults to 10. The ON CONFLICT REPLACE clause on _id makes a second insert with the same id
     * replace the existing row instead of failing.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("Profile").append(" (");

        builder.append("_id").append(" INTEGER PRIMARY KEY").append(',');
        builder.append("name").append(" TEXT").append(',');
        builder.append("birthDate").append(" TEXT").append(',');
        builder.append("gender").append(" TEXT").append(',');
        builder.append("coins").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("chatbot_uid").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("sp").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("level").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("exp_current").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("exp_next").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("sp_award").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("email").append(" TEXT").append(',');
        builder.append("email_not_confirmed").append(" TEXT").append(',');
        builder.append("eula").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("energy").append(" INTEGER DEFAULT 10").append(',');

        builder.append("UNIQUE (").append("_id").append(") ON CONFLICT REPLACE);");
        return builder.toString();
    }

    /**
     * No selection is set, so the query matches every row; only the stat columns are fetched.
     */
    public static QueryParams getStatQuery(){
        QueryParams params = new QueryParams();
        params.uri = Uris.getProfileUri();
        params.projection = statColumns;
        return params;
    }

    public static QueryParams getEnergyQuery(){
        QueryParams params = new QueryParams();
        params.uri = Uris.getProfileUri();
        params.projection = energyColumns;
        return params;
    }

    /**
     * Maps one row onto a Promotion with this pairing: name to imageUrl, birthDate to title,
     * gender to subtitle, chatbot_uid to linkUrl, email to buttonText, email_not_confirmed to
     * footerText, eula to enabled, energy to priority, coins to startDay, sp to endDay,
     * exp_current to retryCount, exp_next to timeout, level to sortOrder, sp_award to version.
     */
    public static Promotion fromCursor(Cursor cursor) {
        Promotion obj = new Promotion();
        obj.setImageUrl( readName( cursor ) );
        obj.setTitle( readBirthDate( cursor ) );
        obj.setSubtitle( readGender( cursor ) );
        obj.setLinkUrl( readChatbotUid( cursor ) );
        obj.setButtonText( readEmail( cursor ) );
        obj.setFooterText( readEmailNotConfirmed( cursor ) );
        obj.setEnabled( readEula( cursor ) );
        obj.setPriority( readEnergy( cursor ) );
        obj.setStartDay( readCoins( cursor ) );
        obj.setEndDay( readSp( cursor ) );
        obj.setRetryCount( readExpCurrent( cursor ) );
        obj.setTimeout( readExpNext( cursor ) );
        obj.setSortOrder( readLevel( cursor ) );
        obj.setVersion( readSpAward( cursor ) );
        return obj;
    }

    public static String readName(Cursor cursor) {
        return CursorUtils.getString(cursor, "name");
    }

    public static String readBirthDate(Cursor cursor) {
        return CursorUtils.getString(cursor, "birthDate");
    }

    public static String readGender(Cursor cursor) {
        return CursorUtils.getString(cursor, "gender");
    }

    public static String readChatbotUid(Cursor cursor) {
        return CursorUtils.getString(cursor, "chatbot_uid");
    }

    public static String readEmail(Cursor cursor) {
        return CursorUtils.getString(cursor, "email");
    }

    public static String readEmailNotConfirmed(Cursor cursor) {
        return CursorUtils.getString(cursor, "email_not_confirmed");
    }

    /**
     * Only a stored 1 counts as accepted; the -1 column default and the 0 fallback both read as
     * false.
     */
    public static boolean readEula(Cursor cursor) {
        return CursorUtils.getInt(cursor, "eula", 0) == 1;
    }

    /**
     * The fallback 10 matches the energy column's default in createTable.
     */
    public static int readEnergy(Cursor cursor){
        return CursorUtils.getInt(cursor, "energy", 10);
    }

    public static int readCoins(Cursor cursor){
        return CursorUtils.getInt(cursor, "coins", 0);
    }

    public static int readSp(Cursor cursor){
        return CursorUtils.getInt(cursor, "sp", 0);
    }

    public static int readExpCurrent(Cursor cursor){
        return CursorUtils.getInt(cursor, "exp_current", 0);
    }

    public static int readExpNext(Cursor cursor){
        return CursorUtils.getInt(cursor, "exp_next", 0);
    }

    public static int readLevel(Cursor cursor){
        return CursorUtils.getInt(cursor, "level", 0);
    }

    public static int readSpAward(Cursor cursor){
        return CursorUtils.getInt(cursor, "sp_award", 0);
    }


    /**
     * Reads energy from the first row only. If the cursor is null or has no rows, the result stays
     * 0, not the fallback 10 passed to CursorUtils.getInt.
     */
    public static int getEnergy() {
        int energy = 0;
        QueryParams queryParams = getEnergyQuery();
        Cursor cursor = null;
        try {
            cursor = AssistantApplication.getAppContext().getContentResolver().query(queryParams.uri,
                    queryParams.projection,
                    queryParams.selection,
                    queryParams.selectionArgs,
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    energy = CursorUtils.getInt(cursor, "energy", 10);
                }
            }
        } finally {
            // Closing in finally releases the cursor even when the query or the read throws.
            CursorUtils.closeQuietly(cursor);
        }
        return energy;
    }

    public static void updateEnergy(int energy) {
        ContentValues values = new ContentValues();
        values.put("energy", energy);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getProfileUri(), values, "_id =?", new String[]{String.valueOf(USER_ID)});
    }

    /**
     * Because toContentValues always sets _id to USER_ID, a repeat insert replaces the existing
     * row through the table's conflict clause. The new row gets no email_not_confirmed value,
     * since toContentValues does not write that column.
     */
    public static void insertProfile(Promotion profile) {
        ContentValues values = toContentValues(profile);
        AssistantApplication.getAppContext().getContentResolver().insert(Uris.getProfileUri(), values);
    }

    /**
     * Writes the six counters in one update on the USER_ID row; energy, eula and the identity
     * columns are left as they are.
     */
    public static void updateStats(int coins, int sp, int expCurrent, int expNext, int level, int spAward) {
        ContentValues values = new ContentValues();
        values.put("coins", coins);
        values.put("sp", sp);
        values.put("exp_current", expCurrent);
        values.put("exp_next", expNext);
        values.put("level", level);
        values.put("sp_award", spAward);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getProfileUri(), values, "_id =?", new String[]{String.valueOf(USER_ID)});
    }

    public static void updateEmailNotConfirmed(String email){
        ContentValues values = new ContentValues();
        values.put("email_not_confirmed", email);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getProfileUri(), values, "_id =?", new String[]{String.valueOf(USER_ID)});
    }

    /**
     * Has no selection or sort order, so getProfile takes whichever row comes first.
     */
    private static Cursor queryProfile() {
        return AssistantApplication.getAppContext().getContentResolver().query(Uris.getProfileUri(), allColumns, null, null, null);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor queryStats() {
        return AssistantApplication.getAppContext().getContentResolver().query(Uris.getProfileUri(), statColumns, null, null, null);
    }

    public static Promotion getProfile() {
        Promotion item = null;
        Cursor cursor = null;
        try {
            cursor = queryProfile();
            if (cursor != null && cursor.moveToFirst()) {
                item = fromCursor(cursor);
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
        return item;
    }

    /**
     * Returns null for a null profile. It writes the same pairing fromCursor reads, with eula
     * stored as 1 or 0. email_not_confirmed is left out; only updateEmailNotConfirmed sets it.
     */
    static ContentValues toContentValues(Promotion profile) {
        if (profile == null) {
            return null;
        }
        final ContentValues values = new ContentValues();
        values.put("_id", USER_ID);
        values.put("name", profile.getImageUrl());
        values.put("birthDate", profile.getTitle());
        values.put("gender", profile.getSubtitle());
        values.put("email", profile.getButtonText());
        values.put("chatbot_uid", profile.getLinkUrl());
        values.put("energy", profile.getPriority());
        values.put("eula", profile.isEnabled() ? 1 : 0);
        values.put("coins", profile.getStartDay());
        values.put("sp", profile.getEndDay());
        values.put("exp_current", profile.getRetryCount());
        values.put("exp_next", profile.getTimeout());
        values.put("level", profile.getSortOrder());
        values.put("sp_award", profile.getVersion());
        return values;
    }

}
