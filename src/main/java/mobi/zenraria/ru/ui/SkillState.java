/*
 * Mutable record of the current skill, the last input and the last response, written by the
 * MessageCallback cases.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.util.ResponseBubble;

class SkillState
{
	final HomeActivity activity;
	/**
	 * 0 means no skill has been timed yet; any other value is the wall-clock start in
	 * milliseconds.
	 */
	public long skillStartTime;
	public String skillName;
	public String input;
	public ResponseBubble response;

	SkillState(HomeActivity activity)
	{
		this.activity = activity;
	}
}
