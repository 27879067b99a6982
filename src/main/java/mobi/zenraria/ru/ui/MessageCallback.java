/*
 * Handles the numbered messages that drive the conversation screen. Each case reads its payload
 * from msg.obj or arg1/arg2 and updates the activity's conversation fragment when one exists. It
 * also keeps skillState, the awaiting-response flag and the voice control in step with requests,
 * inputs and responses. A response goes through two codes: 1280 hands the raw response to
 * createResponseBubble, and 2048 places the finished bubble. Unknown codes return false.
 */
package mobi.zenraria.ru.ui;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.core.CoreService;
import mobi.dorvaza.core.SearchResult;
import mobi.dorvaza.core.response.ResponseTypes;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.analytics.AnalyticsEvent;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.analytics.StatEvent;
import mobi.zenraria.ru.analytics.StatService;
import mobi.zenraria.ru.builtin.catchall.CatchAllAgent;
import mobi.zenraria.ru.util.ResponseBubble;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.TraceLog;

class MessageCallback implements Handler.Callback
{
	final HomeActivity activity;

	MessageCallback(HomeActivity activity)
	{
		this.activity = activity;
	}

	public boolean handleMessage(Message msg)
	{
		boolean handled = true;
		switch (msg.what)
		{
		case 1024:
		{
			TraceLog.debug(16777216, " MSG_REMOVE_RESPONSE mOrigin = " + activity.origin + " uri = " + msg.obj + "    " + activity);
			// Fragment calls are skipped when no fragment is attached, so these messages are
			// dropped rather than kept for later.
			if (null != activity.conversationFragment)
				activity.conversationFragment.removeResponse((Uri) msg.obj);
			break;
		}
		case 8192:
		{
			TraceLog.debug(16777216, " MSG_STRIP_RESPONSES_AFTER mOrigin = " + activity.origin + "    " + activity);

			if (null != activity.conversationFragment)
				activity.conversationFragment.removeBubblesAfter(msg.arg1);
			break;
		}
		case 4096:
		{
			TraceLog.debug(16777216, " MSG_STRIP_OBSOLETE_REQUESTS mOrigin = " + activity.origin + "    " + activity);

			if (null != activity.conversationFragment)
				activity.conversationFragment.clearOldBubbles();
			break;
		}
		case 12288:
		{
			TraceLog.debug(16777216, " MSG_CREATE_INPUT mOrigin = " + activity.origin + " uri = " + ((PendingInput) msg.obj).getUri() + "    " + activity);
			// The input text is stored in skillState so that the 2048 case can report it to
			// analytics.
			activity.skillState.input = ((PendingInput) msg.obj).getText();
			if (null != activity.conversationFragment)
				activity.conversationFragment.addUserBubble((PendingInput) msg.obj, msg.arg1);
			break;
		}
		case 16384:
		{
			TraceLog.debug(16777216, " MSG_CREATE_RESPONSES mOrigin = " + activity.origin + "    " + activity);
			// arg2 is 1 for a request still in progress and 0 for user input.
			if (null != activity.conversationFragment)
				activity.conversationFragment.addProgressBubble(msg.arg1, (0 != msg.arg2));
			break;
		}
		case 1280:
		{
			TraceLog.debug(16777216, " MSG_PREPARE_RESPONSE mOrigin = " + activity.origin + " uri = " + ((Pair<Uri, Response>) msg.obj).first + "    " + activity);
			activity.createResponseBubble((Pair<Uri, Response>) msg.obj);
			break;
		}
		case 2048:
		{
			TraceLog.debug(16777216, " MSG_PUT_RESPONSE mOrigin = " + activity.origin + " uri = " + ((Pair<Uri, ResponseBubble>) msg.obj).first + "    " + activity);
			if (null != activity.conversationFragment)
			{
				Pair<Uri, ResponseBubble> result = (Pair<Uri, ResponseBubble>) msg.obj;
				if (result != null)
				{
					if (null != result.second)
					{
						ComponentName cn = result.second.getComponent();
						// Only responses that are neither silent nor static are animated.
						activity.animateResponse = !ResponseTypes.isSilent(result.second.getContentType())
							&& !ResponseTypes.isStatic(result.second.getContentType());
						if (cn != null)
						{
							String shortComp = cn.getShortClassName();
							// Keeps the text after the last dot, so ".agents.WeatherAgent" becomes
							// "WeatherAgent". With no dot, lastIndexOf gives -1 and the whole name
							// is kept.
							shortComp = shortComp.substring(shortComp.lastIndexOf(".") + 1);
							AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("microphone", "result", shortComp));

							// When the skill changes, the time spent in the previous skill is
							// reported, unless no skill has been timed yet (start time 0). Timing
							// then restarts for the new skill.
							if (!TextUtils.isEmpty(shortComp) && !shortComp.equals(activity.skillState.skillName))
							{
								if (activity.skillState.skillStartTime != 0)
									AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("skills", "open_skill", activity.skillState.skillName, System.currentTimeMillis()
										- activity.skillState.skillStartTime));

								activity.skillState.skillName = shortComp;
								activity.skillState.skillStartTime = System.currentTimeMillis();
							}

							AnalyticsTracker.getInstance().trackEvent(new AnalyticsEvent("skills", shortComp, activity.skillState.input));

							// Responses from the catch-all agent are neither counted as chatbot
							// messages nor recorded in the stats service.
							if (!CatchAllAgent.class.getSimpleName().equals(shortComp))
							{
								ChatbotClient.countMessage();
								StatService.recordEvent(new StatEvent("request", shortComp, activity.skillState.input, System.currentTimeMillis(), ChatbotClient
									.getSessionId()));
							}
						}
					}
				}

				activity.skillState.response = result.second;
				activity.conversationFragment.addResponsePair(result);

				// When disableAfterResponse is set, the state moves to DISABLED once a response is
				// shown.
				if (activity.disableAfterResponse)
				{
					activity.stateHandler.obtainMessage(0, HomeState.DISABLED).sendToTarget();
				}
			}
			// Cleared whether or not a fragment is present, so the screen does not keep waiting.
			activity.awaitingResponse = false;
			if (null != activity.voiceControl)
			{
				activity.voiceControl.onResponseReceived();
				// animateResponse is reset after the voice control has been told, so the value
				// lasts only through onResponseReceived.
				activity.animateResponse = false;
			}
			break;
		}
		case 48:
		{
			TraceLog.debug(16777216, " MSG_SCROLL_BUBBLE" + "mOrigin =  " + activity.origin + "    " + activity);
			int position = msg.arg1;
			if (null != activity.conversationFragment)
				activity.conversationFragment.scrollToBubble(position);
			break;
		}
		case 16:
		{
			TraceLog.debug(16777216, " MSG_PIN_BUBBLE mOrigin = " + activity.origin + "    " + activity);
			int position = msg.arg1;
			boolean scrollToPin = msg.arg2 == 1;
			if (null != activity.conversationFragment)
				activity.conversationFragment.pinBubble(position);
			if (scrollToPin)
			{
				// Pending scroll messages are removed first, so only the latest pin is scrolled
				// to.
				activity.uiHandler.removeMessages(48);
				Message.obtain(activity.uiHandler, 48, position, 0).sendToTarget();
			}
			break;
		}
		case 1:
		{
			TraceLog.debug(16777216, " MSG_PROCESS_INPUT mOrigin = " + activity.origin + "    " + activity);
			String input = (String) msg.obj;
			PendingInput pendingInput = new PendingInput(activity.origin, input);
			activity.skillState.input = input;
			TraceLog.debug(4194304, "MSG_PROCESS_INPUT   send " + HomeState.IDLE + " handler " + activity.stateHandler + "    " + activity);
			// The IDLE state message is only queued here, while the input is passed to the core
			// service directly in this same call.
			activity.stateHandler.obtainMessage(0, HomeState.IDLE).sendToTarget();
			((CoreService) activity.coreConnection.asBinder()).processInput(pendingInput);
			if (null != activity.voiceControl)
			{
				activity.voiceControl.onInputSent();
				// awaitingResponse is set only when voice control exists, while the 2048 and 20480
				// cases always clear it.
				activity.awaitingResponse = true;
			}
			break;
		}
		case 20480:
		{
			TraceLog.debug(16777216, " MSG_PROCESS_ERROR mOrigin = " + activity.origin + "    " + activity);
			Session session = ((CoreService) activity.coreConnection.asBinder()).getSession();
			// The message text is appended to the origin URI as the error query parameter. The
			// catch-all agent then receives it through the catch-all error command id.
			Uri uri = activity.origin.buildUpon()
				.appendQueryParameter("error", (String) msg.obj).build();
			PendingRequest pendingRequest = new PendingRequest(uri, new ComponentName(activity, CatchAllAgent.class),
				new ResId(activity, R.id.cmd_catch_all_error),
				null);
			session.sendRequest(pendingRequest);
			activity.awaitingResponse = false;
			break;
		}
		case 256:
		{
			TraceLog.debug(16777216, " MSG_SHORTCUTS_AVAILABLE mOrigin = " + activity.origin + "    " + activity);
			// arg1 is passed on as the shortcut icon value.
			activity.setShortcutIcon(msg.arg1);
			break;
		}
		case 131072:
		{
			activity.setSettingsShortcuts((List<SearchResult>) msg.obj);
			break;
		}
		case 512:
		{
			TraceLog.debug(16777216, " MSG_RUN_TRIVIA mOrigin = " + activity.origin + "    " + activity);

			Session session = ((CoreService) activity.coreConnection.asBinder()).getSession();

			// Sends the startup request through the current session, for the current origin.
			activity.sendStartupRequest(session, activity.origin);
			break;
		}
		default:
			// Returning false lets Handler.dispatchMessage fall through to the handler's own
			// handleMessage.
			handled = false;
			break;
		}
		return handled;
	}

}
