/*
 * Activity that only shows the static usage-help layout; AboutAgent opens it from the about
 * bubble.
 */
package mobi.dorvaza.builtin.about;

import android.app.Activity;
import android.os.Bundle;

import mobi.zenraria.game.android.ru.R;

public class UsagesActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.builtin_about_main);
  }
}
