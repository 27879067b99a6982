/*
 * Build placeholder, not a stand-in: the project's own ui/IntentFactory cannot compile until the
 * ui package is in the build (it names the activities), and serverapi.ApiRequest needs its
 * createAwardsIntent. This copy holds that one method, unchanged; delete this file when ui comes in.
 */
package mobi.zenraria.ru.ui;

import android.content.Intent;

public class IntentFactory
{
	public static Intent createAwardsIntent(int coins, int exp, int sp, int level)
	{
		Intent ret = new Intent("mobi.zenraria.ru.ACTION_AWARDS");
		ret.putExtra("mobi.zenraria.ru.EXTRA_COINS", coins);
		ret.putExtra("mobi.zenraria.ru.EXTRA_EXP", exp);
		ret.putExtra("mobi.zenraria.ru.EXTRA_SP", sp);
		ret.putExtra("mobi.zenraria.ru.EXTRA_LEVEL", level);
		return ret;
	}
}
