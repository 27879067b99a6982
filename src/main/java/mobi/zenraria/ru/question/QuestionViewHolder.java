/*
 * Holds a question button's image and number views, cached as the view tag by LevelCursorAdapter,
 * together with the adapter that created it.
 */
package mobi.zenraria.ru.question;

import android.widget.ImageView;
import android.widget.TextView;

class QuestionViewHolder {

    ImageView imageView;
    TextView numberView;
    final LevelCursorAdapter adapter;

    QuestionViewHolder(LevelCursorAdapter adapter) {

        this.adapter = adapter;
    }
}
