/*
 * Build placeholder, not a stand-in: the project's own ui/IntentFactory cannot compile until the
 * ui package is in the build (it names the activities), and serverapi.ApiRequest needs its
 * createAwardsIntent, notification.NotificationAlarmReceiver the startup and home/fragment intents,
 * builtin.feature.FeatureAgent the action intent.
 * This copy holds those methods; delete this file when ui comes in.
 */
package mobi.zenraria.ru.ui;

import android.content.Intent;
import android.text.TextUtils;

import mobi.zenraria.ru.AssistantApplication;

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

	// Added for notification.NotificationAlarmReceiver (area media), the same intents as the ui copy;
	// the activities are named by class name until the ui package is in the build.

	public static Intent createStartupIntent()
	{
		Intent ret = new Intent().setClassName(AssistantApplication.getAppContext(), "mobi.zenraria.ru.ui.StartupActivity");
		ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return ret;
	}

	public static Intent createHomeIntent()
	{
		Intent ret = new Intent().setClassName(AssistantApplication.getAppContext(), "mobi.zenraria.ru.ui.HomeActivity");
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return ret;
	}

	public static Intent createFragmentIntent(String fragmentTag)
	{
		Intent ret = createHomeIntent();
		ret.setAction("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT");
		ret.putExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG", fragmentTag);
		return ret;
	}

	public static Intent createFragmentAliasIntent(String fragmentTag, String alias)
	{
		Intent ret = createFragmentIntent(fragmentTag);
		ret.putExtra("EXTRA_ALIAS", alias);
		return ret;
	}

	public static Intent createFragmentOrHomeIntent(String fragmentTag, String alias)
	{
		if (TextUtils.isEmpty(fragmentTag) && TextUtils.isEmpty(alias))
		{
			return createHomeIntent();
		}
		return TextUtils.isEmpty(alias) ? createFragmentIntent(fragmentTag) : createFragmentAliasIntent(fragmentTag, alias);
	}

	public static Intent createActionIntent(String action)
	{
		Intent ret = new Intent().setClassName(AssistantApplication.getAppContext(), "mobi.zenraria.ru.ui.HomeActivity");
		ret.setAction(action);
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return ret;
	}
}
