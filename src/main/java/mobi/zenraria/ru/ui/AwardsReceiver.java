/*
 * Turns two broadcast actions into feedback on the HomeActivity it was built with. A mood update
 * refreshes the HUD. An awards broadcast, whose extras match those that
 * IntentFactory.createAwardsIntent puts, becomes a short toast listing each non-zero amount.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;

class AwardsReceiver extends BroadcastReceiver
{
	final HomeActivity activity;

	AwardsReceiver(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Actions are compared as literal strings, and any other action is ignored.
		if ("mobi.zenraria.ru.ACTION_MOOD_UPDATE".equals(intent.getAction()))
		{
			activity.updateHud();
		}
		else if ("mobi.zenraria.ru.ACTION_AWARDS".equals(intent.getAction()))
		{
			int coins = intent.getIntExtra("mobi.zenraria.ru.EXTRA_COINS", 0);
			int exp = intent.getIntExtra("mobi.zenraria.ru.EXTRA_EXP", 0);
			int sp = intent.getIntExtra("mobi.zenraria.ru.EXTRA_SP", 0);
			int level = intent.getIntExtra("mobi.zenraria.ru.EXTRA_LEVEL", 0);
			// Missing extras read as 0, so an awards broadcast with all four values at 0 shows no
			// toast.
			if ((coins != 0) || (exp != 0) || (sp != 0) || (level != 0))
			{
				// Example: coins 5, level 2 and the rest 0 gives the toast_award text, then the
				// coins plural for 5 with no space before it, then " 2 " and the level label.
				StringBuilder award = new StringBuilder(activity.getString(R.string.toast_award));
				if (coins != 0)
				{
					award.append(activity.getResources().getQuantityString(R.plurals.labels_coins, coins, coins));
				}
				if (exp != 0)
				{
					award
						.append(" ")
						.append(
							activity.getResources().getQuantityString(R.plurals.labels_exp_counter, exp, exp));
				}
				if (sp != 0)
				{
					award
						.append(" ")
						.append(
							activity.getResources().getQuantityString(R.plurals.labels_sp_counter, sp, sp));
				}
				if (level != 0)
				{
					award.append(" ").append(level).append(" " + activity.getString(R.string.label_level));
				}
				Toast.makeText(activity, award.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
