/*
 * Maps rows of the GameQuestions table to and from GameQuestion objects, working only through the
 * application's ContentResolver and the game question URI. createTableSql supplies the schema.
 * queryByLevel and queryById build QueryParams that callers run themselves, then hand each
 * positioned row to readQuestion or to the per-column readers. Writes go through insertQuestion,
 * the batched saveLevel, and narrow updates keyed by _id. getProgress combines a lookup by id with
 * a scan of that question's level. Every member is static, and the only shared state is the two
 * projection arrays.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.question.GameQuestion;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class GameQuestionDao
{

    /**
     * Light projection for listing a level. It leaves out the answer, hint, image and thumb
     * columns, so a cursor built from it carries only ids, order, answered state and energy.
     */
    private static String[] levelColumns = 
    {
            "_id", "position", "level", "answered",
            "question_energy", 
    };

    /**
     * Projection naming every column that createTableSql defines. queryById uses it so that
     * readQuestion can fill every field from one row.
     */
    private static String[] fullColumns = 
    {
            "_id", "position", "level", "answered",
            "answer_letters", "zenraria_hint", "left_image",
            "right_image", "extra_image", "left_thumb",
            "right_thumb", "extra_thumb", "price_hint_photo",
            "price_hint_letters", "used_hint_photo", "used_hint_letters",
            "question_energy", "mate_hint_energy",
    };

    /**
     * Создает SQL для создания таблицы <code>GameQuestions</code>.
     * 
     * @return SQL для создания таблицы <code>GameQuestions</code>
     */
    public static String createTableSql()
    {
        // Builds a single CREATE TABLE statement. Reads go by column name through CursorUtils, so
        // the column order here does not have to match the projection arrays.
        StringBuilder sbuf = new StringBuilder();

        sbuf.append("CREATE TABLE ").append("GameQuestions").append(" (");
        // _id is the primary key and also carries the UNIQUE ... ON CONFLICT REPLACE clause at the
        // end. An insert that names no conflict action of its own therefore replaces an existing
        // row with the same _id. In SQLite that replacement deletes the old row, so columns
        // missing from the new values fall back to their defaults or NULL.
        sbuf.append("_id").append(" INTEGER PRIMARY KEY").append(',');
        // The default of -1 for position is the same value getProgress treats as "no position"
        // before it scans the level.
        sbuf.append("position").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("level").append(" TEXT").append(',');
        sbuf.append("answered").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("answer_letters").append(" TEXT").append(',');
        sbuf.append("zenraria_hint").append(" TEXT").append(',');
        sbuf.append("left_image").append(" TEXT").append(',');
        sbuf.append("right_image").append(" TEXT").append(',');
        sbuf.append("extra_image").append(" TEXT").append(',');
        sbuf.append("left_thumb").append(" TEXT").append(',');
        sbuf.append("right_thumb").append(" TEXT").append(',');
        sbuf.append("extra_thumb").append(" TEXT").append(',');
        sbuf.append("price_hint_photo").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("price_hint_letters").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("used_hint_photo").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("used_hint_letters").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("question_energy").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("mate_hint_energy").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("UNIQUE (").append("_id").append(") ON CONFLICT REPLACE").append(')').append(';');
        return sbuf.toString();
    }

    /**
     * The level name is bound through a placeholder rather than concatenated into the SQL. Rows
     * come back in ascending position, which is the order saveLevel assigns.
     */
    public static QueryParams queryByLevel(String level)
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getGameQuestionUri();
        params.projection = levelColumns;
        params.selection = "level" + "=?";
        params.selectionArgs = new String[] {level};
        params.sortOrder = "position" + " ASC";

        return params;
    }

    /**
     * No sort order is set because _id is unique, so at most one row can match.
     */
    public static QueryParams queryById(int questionId)
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getGameQuestionUri();
        params.projection = fullColumns;
        params.selection = "_id" + "=?";
        params.selectionArgs = new String[] {String.valueOf(questionId)};
        return params;
    }

    /**
     * Expects the cursor to be positioned on a row already. It copies every column by name, so
     * fields whose column is missing from the projection depend on how CursorUtils handles an
     * absent column.
     */
    public static GameQuestion readQuestion(Cursor cursor)
    {
        GameQuestion q = new GameQuestion();
        q.setId(readId(cursor));
        q.setPosition(readPosition(cursor));
        q.setAnswered(readAnswered(cursor));
        q.setLevel(readLevel(cursor));
        q.setAnswerLetters(readAnswerLetters(cursor));
        q.setZenrariaHint(readZenrariaHint(cursor));
        q.setLeftImage(readLeftImage(cursor));
        q.setRightImage(readRightImage(cursor));
        q.setExtraImage(readExtraImage(cursor));
        q.setLeftThumb(readLeftThumb(cursor));
        q.setRightThumb(readRightThumb(cursor));
        q.setExtraThumb(readExtraThumb(cursor));
        q.setPriceHintLetters(readPriceHintLetters(cursor));
        q.setPriceHintPhoto(readPriceHintPhoto(cursor));
        q.setUsedHintPhoto(readUsedHintPhoto(cursor));
        q.setUsedHintLetters(readUsedHintLetters(cursor));
        q.setQuestionEnergy(readQuestionEnergy(cursor));
        q.setMateHintEnergy(readMateHintEnergy(cursor));
        return q;
    }

    /**
     * -1 is the fallback passed to CursorUtils, matching the "no id" value used in getProgress.
     */
    public static int readId(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "_id", -1);
    }

    public static String readLevel(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "level");
    }

    public static int readPosition(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "position", -1);
    }

    /**
     * Only a stored 1 reads as true. A 0, or the -1 fallback, gives false. The two used-hint
     * readers follow the same rule.
     */
    public static boolean readAnswered(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "answered", -1) == 1;
    }

    public static String readAnswerLetters(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "answer_letters");
    }

    public static String readZenrariaHint(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "zenraria_hint");
    }

    public static String readLeftImage(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "left_image");
    }

    public static String readRightImage(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "right_image");
    }

    public static String readExtraImage(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "extra_image");
    }

    public static String readLeftThumb(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "left_thumb");
    }

    public static String readRightThumb(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "right_thumb");
    }

    public static String readExtraThumb(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "extra_thumb");
    }

    /**
     * The fallback of 0 matches the column's DEFAULT 0, and the other price and energy readers do
     * the same.
     */
    public static int readPriceHintPhoto(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "price_hint_photo", 0);
    }

    public static int readPriceHintLetters(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "price_hint_letters", 0);
    }

    public static boolean readUsedHintPhoto(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "used_hint_photo", -1) == 1;
    }

    public static boolean readUsedHintLetters(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "used_hint_letters", -1) == 1;
    }

    public static int readQuestionEnergy(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "question_energy", 0);
    }

    public static int readMateHintEnergy(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "mate_hint_energy", 0);
    }

    /**
     * Возвращает id следующего неотвеченного вопроса уровня (после заданного, иначе первого неотвеченного)
     * и число отвеченных вопросов уровня.
     */
    public static Pair<Integer, Integer> getProgress(int id)
    {
        // nextId and answerCount keep their initial -1 and 0 whenever the question or its level
        // cannot be found, and the returned pair carries those values unchanged.
        Cursor cursor = null;
        int nextId = -1;
        int answerCount = 0;

        try
        {
            // Only the uri, selection and arguments of queryById are reused. The projection is
            // narrowed to level and position, and sortOrder is null.
            QueryParams params = queryById(id);
            cursor = AssistantApplication.getAppContext().getContentResolver()
                    .query(params.uri, new String[] {"level", "position"}, //
                            params.selection, params.selectionArgs, params.sortOrder);

            int position = -1;
            String level = null;

            if (cursor != null && cursor.moveToFirst())
            {
                level = CursorUtils.getString(cursor, "level");
                position = CursorUtils.getInt(cursor, "position", -1);
            }

            // The first cursor is closed before the variable is reused for the level scan. The
            // finally block then closes whichever cursor the variable last held if a query or a
            // read throws.
            CursorUtils.closeQuietly(cursor);

            // The second query runs only when the question exists and has a real position.
            // Otherwise the method returns (-1, 0).
            if (level != null && position != -1)
            {
                // Fetches every question of the same level in ascending position, so the first
                // match found during the loop is also the lowest position.
                cursor = AssistantApplication.getAppContext().getContentResolver()
                        .query(Uris.getGameQuestionUri(), new String[] {"_id", "position", "answered"},
                                "level=? ", new String[] {level}, "position" + " ASC");

                if (cursor != null && cursor.moveToFirst())
                {
                    // unansweredId records the first unanswered question of the whole level. It
                    // serves as the fallback when nothing unanswered follows the given question.
                    int unansweredId = -1;
                    do
                    {
                        int pos = CursorUtils.getInt(cursor, "position", -1);
                        int qId = CursorUtils.getInt(cursor, "_id", -1);
                        boolean answered = (CursorUtils.getInt(cursor, "answered", 0) == 1);
                        if (answered)
                        {
                            answerCount++;
                        }
                        if (!answered)
                        {
                            // The comparison is strictly greater than the current position, so the
                            // question passed in is never chosen as its own successor. Example:
                            // positions 1 to 4 answered as yes, no, yes, no, with id at position
                            // 3, give the id at position 4 and answerCount 2.
                            if (pos > position)
                            {
                                if (nextId == -1)
                                {
                                    nextId = qId;
                                }
                            }
                        }
                        if (!answered && unansweredId == -1)
                        {
                            unansweredId = qId;
                        }
                    }
                    while (cursor.moveToNext());

                    // Wraps around to the start of the level. In the example above, an id at
                    // position 4 has no later unanswered question, so the result becomes the id at
                    // position 2. If every question is answered, nextId stays -1.
                    if (nextId == -1 && unansweredId != -1)
                    {
                        nextId = unansweredId;
                    }
                }

                CursorUtils.closeQuietly(cursor);
            }
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }

        // first is the next question id (or -1), and second is the number of answered questions in
        // the level.
        return new Pair<Integer, Integer>(nextId, answerCount);
    }

    /**
     * Сохраняет вопрос в локальную базу.
     * 
     * @param question сохраняемый вопрос
     */
    public static void insertQuestion(GameQuestion question)
    {
        // toValues carries no position, level, prices or energy. If this insert replaces an
        // existing row, those columns go back to their defaults.
        final ContentValues values = toValues(question);
        AssistantApplication.getAppContext().getContentResolver().insert(Uris.getGameQuestionUri(), values);
    }

    /**
     * Удаляет все вопросы из локальной базы данных.
     */
    public static void deleteAllQuestions()
    {
        // A null selection with null arguments matches every row of the table.
        AssistantApplication.getAppContext().getContentResolver().delete(Uris.getGameQuestionUri(), null, null);
    }

    public static void deleteLevel(String level)
    {
        AssistantApplication.getAppContext().getContentResolver().delete(Uris.getGameQuestionUri(), "level" + "=?", new String[] {level});
    }

    /**
     * Writes one row per (id, answered) pair of the level, in list order. The level-wide prices
     * and energy values are copied onto every row. A null level or a null question list is logged
     * and skipped without touching the database.
     */
    public static void saveLevel(GameLevel level)
    {
        if (level == null)
        {
            TraceLog.warning(256);
            return;
        }

        ArrayList<Pair<Integer, Boolean>> questions = level.getQuestions();
        if (questions == null)
        {
            TraceLog.warning(256);
            return;
        }

        TraceLog.verbose(256);
        ContentResolver resolver = AssistantApplication.getAppContext().getContentResolver();

        try
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            // Positions are 1-based list indexes, so a stored question never carries the column
            // default of -1. That default is what getProgress rejects.
            int position = 1;

            for (Pair<Integer, Boolean> p : questions)
            {
                ContentValues values = new ContentValues();
                // Only ids, order, answered state, level, prices and energy are written. When this
                // insert replaces a row, the answer, hint and image columns fall back to NULL or
                // their defaults.
                values.put("_id", p.first);
                values.put("answered", p.second ? 1 : 0);
                values.put("position", position);
                values.put("level", level.getName());
                values.put("price_hint_photo", level.getPriceHintPhoto());
                values.put("price_hint_letters", level.getPriceHintLetters());
                values.put("question_energy", level.getQuestionEnergy());
                values.put("mate_hint_energy", level.getMateHintEnergy());
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Uris.getGameQuestionUri());
                builder.withValues(values);
                operations.add(builder.build());

                // The batch is flushed once it holds more than 1000 operations, so each
                // intermediate applyBatch carries 1001 operations. For 2500 questions that gives
                // batches of 1001, 1001 and then 498 in the final call.
                if (operations.size() > 1000)
                {
                    resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", operations);
                    operations.clear();
                }
                position++;
            }

            // Sends whatever remains after the last flush.
            resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", operations);
        }
        catch (Exception ex)
        {
            TraceLog.logException(256, ex, new Object[0]);
            throw new AppException(ex).withErrorCode(4);
        }
    }

    /**
     * A plain update keyed by _id that touches only these three columns. The rest of the row is
     * kept, which the REPLACE path of insert does not guarantee.
     */
    public static void updateExtraHint(int id, String url, String thumb)
    {
        ContentValues values = new ContentValues();
        values.put("extra_image", url);
        values.put("extra_thumb", thumb);
        // Marks the photo hint as used in the same write that stores its image, so a reader never
        // sees the image without the flag.
        values.put("used_hint_photo", 1);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getGameQuestionUri(), values, "_id" + "=?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Stores the revealed letters and sets used_hint_letters in the same update, leaving the other
     * columns unchanged.
     */
    public static void updateLetterHint(int id, String letters)
    {
        ContentValues values = new ContentValues();
        values.put("answer_letters", letters);
        values.put("used_hint_letters", 1);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getGameQuestionUri(), values, "_id" + "=?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Sets only answered to 1. getProgress counts this row as answered from then on and skips it
     * when choosing the next question.
     */
    public static void markAnswered(int id)
    {
        ContentValues values = new ContentValues();
        values.put("answered", 1);
        AssistantApplication.getAppContext().getContentResolver().update(Uris.getGameQuestionUri(), values, "_id" + "=?",
                new String[] {String.valueOf(id)});
    }

    /**
     * Returns null for a null question. answered is put as a Boolean, while the two used-hint
     * flags are converted to 1 or 0 explicitly. Position, level, prices and energy are not
     * included.
     */
    static ContentValues toValues(GameQuestion question)
    {
        if (question == null)
        {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("_id", question.getId());
        values.put("answered", question.isAnswered());
        values.put("answer_letters", question.getAnswerLetters());
        values.put("zenraria_hint", question.getZenrariaHint());
        values.put("left_image", question.getLeftImage());
        values.put("right_image", question.getRightImage());
        values.put("extra_image", question.getExtraImage());
        values.put("left_thumb", question.getLeftThumb());
        values.put("right_thumb", question.getRightThumb());
        values.put("extra_thumb", question.getExtraThumb());
        values.put("used_hint_photo", question.isUsedHintPhoto() ? 1 : 0);
        values.put("used_hint_letters", question.isUsedHintLetters() ? 1 : 0);
        return values;
    }

}
