/*
 * Static builders for the intents the app uses to start its own activities, open system settings
 * and send award broadcasts. Most use the application context, so they can be called without an
 * activity. The fragment, action and home intents all target HomeActivity with animation turned
 * off. The fragment builders also set its open-fragment action and put the tag as an extra.
 */
package mobi.zenraria.ru.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.ITool;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

public class IntentFactory
{
	public static Intent createStartupIntent()
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), StartupActivity.class);
		// NEW_TASK allows a start from a non-activity context, and CLEAR_TOP removes any
		// activities above an existing StartupActivity in the task.
		ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return ret;
	}

	public static Intent createErrorIntent(AppException error)
	{
		return createErrorIntent(error, AssistantApplication.getAppContext());
	}

	/**
	 * Changes the error that is passed in. In debug mode with a throwable, the stack trace is
	 * appended to the error's details, or replaces them when they are empty. Calling this twice
	 * with the same error appends the trace twice.
	 */
	public static Intent createErrorIntent(AppException error, Context context)
	{
		Intent ret = new Intent(context, ErrorDialogActivity.class);
		// REORDER_TO_FRONT brings an existing ErrorDialogActivity forward instead of stacking a
		// second one.
		ret.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (AssistantApplication.debugMode && error.getThrowable() != null)
		{
			String stack = TraceLog.stackTraceToString(error.getThrowable());
			String oldStack = error.getDetails();
			if (!TextUtils.isEmpty(oldStack))
			{
				oldStack += stack;
			}
			else
			{
				oldStack = stack;
			}
			error.setDetails(oldStack);
		}
		ret.putExtra("extra.error", error);
		return ret;
	}
	
	public static Intent createErrorDialogIntent(String title, String message)
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), ErrorDialogActivity.class);
		ret.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Unlike createErrorIntent, the title and message travel as plain string extras.
		ret.putExtra("extra.error_title", title);
		ret.putExtra("extra.error_message", message);
		return ret;
	}

	public static Intent createSettingsIntent()
	{
		// Where isIceCreamOrLater is true the security settings open; otherwise the application
		// settings open.
		Intent ret = new Intent(
			AssistantApplication.isIceCreamOrLater() ? Settings.ACTION_SECURITY_SETTINGS
				: Settings.ACTION_APPLICATION_SETTINGS);
		ret.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return ret;
	}

	public static Intent createSystemSettingsIntent()
	{
		// No flags are set, so a caller starting this from a non-activity context must add
		// NEW_TASK itself.
		Intent ret = new Intent(Settings.ACTION_SETTINGS);
		return ret;
	}

	public static Intent createHomeIntent()
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), HomeActivity.class);
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return ret;
	}

	public static Intent createFragmentIntent(String fragmentTag)
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), HomeActivity.class);
		ret.setAction("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT");
		ret.putExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG", fragmentTag);
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return ret;
	}

	public static Intent createFragmentAliasIntent(String fragmentTag, String alias)
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), HomeActivity.class);
		ret.setAction("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT");
		ret.putExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG", fragmentTag);
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// Same as createFragmentIntent, with the alias added under EXTRA_ALIAS.
		ret.putExtra("EXTRA_ALIAS", alias);
		return ret;
	}
	
	public static Intent createFragmentOrHomeIntent(String fragmentTag, String alias)
	{
		// Example: a null tag with an empty alias gives the home intent. Tag "X" with no alias
		// gives createFragmentIntent("X"). Any non-empty alias gives the alias intent, even when
		// the tag is empty.
		if (TextUtils.isEmpty(fragmentTag) && TextUtils.isEmpty(alias))
		{
			return createHomeIntent();
		}
		return TextUtils.isEmpty(alias) ? createFragmentIntent(fragmentTag) : createFragmentAliasIntent(fragmentTag, alias);
	}

	public static Intent createActionIntent(String action)
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), HomeActivity.class);
		ret.setAction(action);
		ret.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return ret;
	}

	public static Intent createAccountIntent()
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), AccountActivity.class);
		return ret;
	}

	public static Intent createVkAuthIntent()
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), VKAuthActivity.class);
		return ret;
	}

	public static Intent createTwitterAuthIntent()
	{
		Intent ret = new Intent(AssistantApplication.getAppContext(), TwitterAuthActivity.class);
		return ret;
	}

	/**
	 * Each ITool getter is stored under the extra paired with it here; for example, the footer
	 * text goes under PARAM_AUDIO_VERSION and the banner URL under PARAM_VIDEO_VERSION. The part
	 * is stored as an int.
	 */
	public static Intent createDanceIntent(ITool bundle, int part)
	{
		Intent intent = new Intent(AssistantApplication.getAppContext(), DanceActivity.class);
		intent.putExtra("mobi.zenraria.ru.ui.dance.PARAM_PART", part);
		intent.putExtra("mobi.zenraria.ru.ui.dance.PARAM_META_DATA", bundle.getImageUrl());
		intent.putExtra("mobi.zenraria.ru.ui.dance.PARAM_ALIAS", bundle.getAlias());
		intent.putExtra("mobi.zenraria.ru.ui.dance.PARAM_AUDIO_VERSION", bundle.getFooterText());
		intent.putExtra("mobi.zenraria.ru.ui.dance.PARAM_VIDEO_VERSION", bundle.getBannerUrl());
		return intent;
	}

	public static boolean isIntentResolvable(Intent intent)
	{
		List<ResolveInfo> activities = AssistantApplication.getAppContext().getPackageManager()
			.queryIntentActivities(intent, 0);
		// With flags 0 the match is not limited to activities in the default category, so any
		// matching activity makes this true.
		return activities.size() > 0;
	}

	public static Intent createAwardsIntent(int coins, int exp, int sp, int level)
	{
		// An implicit broadcast with no component; its extra keys are the ones AwardsReceiver
		// reads.
		Intent ret = new Intent("mobi.zenraria.ru.ACTION_AWARDS");
		ret.putExtra("mobi.zenraria.ru.EXTRA_COINS", coins);
		ret.putExtra("mobi.zenraria.ru.EXTRA_EXP", exp);
		ret.putExtra("mobi.zenraria.ru.EXTRA_SP", sp);
		ret.putExtra("mobi.zenraria.ru.EXTRA_LEVEL", level);
		return ret;
	}
}
