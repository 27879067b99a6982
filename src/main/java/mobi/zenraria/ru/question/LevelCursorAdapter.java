/*
 * Adapter that shows one button per question row: getView moves the cursor to the position, reads
 * a GameQuestion through GameQuestionDao.readQuestion, and sets the button's image and number
 * colour from isLocked and its text from getLevel. It keeps its own cursor reference, set by the
 * constructor and swapCursor, and getQuestion reads from that same cursor.
 */
package mobi.zenraria.ru.question;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.database.GameQuestionDao;
import mobi.zenraria.ru.util.AppFonts;

public class LevelCursorAdapter extends CursorAdapter {

    private Context context;
    private Cursor cursor;
    private LayoutInflater inflater;

    public LevelCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.cursor = c;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    /**
     * Overridden directly, so newView and bindView are not reached through this method; views are
     * inflated here and reused through the QuestionViewHolder stored as the view's tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        cursor.moveToPosition(position);

        GameQuestion question = GameQuestionDao.readQuestion(cursor);

        QuestionViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.question_btn, null);
            holder = new QuestionViewHolder(this);
            holder.numberView = (TextView) convertView.findViewById(R.id.questionNumber);
            holder.numberView.setTypeface(AppFonts.getNumberTypeface());
            holder.imageView = (ImageView) convertView.findViewById(R.id.qw_image);
            convertView.setTag(holder);
        } else {
            holder = (QuestionViewHolder) convertView.getTag();
        }

        // Locked questions get the passed background and white text; all others get the open
        // background and the game blue colour.
        holder.imageView.setImageResource(question.isLocked() ? R.drawable.bg_btn_game_qw_passed : R.drawable.bg_btn_game_qw_open);
        holder.numberView.setTextColor(question.isLocked() ? context.getResources().getColor(android.R.color.white) : context.getResources().getColor(R.color.game_blue_color));
        holder.numberView.setText(String.valueOf(question.getLevel()));

        return convertView;
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The field is replaced before notifying so getView, which reads this field, already sees
        // the new cursor; super.swapCursor then returns the previous one.
        this.cursor = newCursor;
        this.notifyDataSetChanged();
        return super.swapCursor(newCursor);
    }

    public GameQuestion getQuestion(int position) {
        cursor.moveToPosition(position);
        return GameQuestionDao.readQuestion(cursor);
    }
}
