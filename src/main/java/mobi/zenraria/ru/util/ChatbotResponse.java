/*
 * Plain holder for one parsed chatbot reply; timeout stays -1 when the reply carries none.
 */
package mobi.zenraria.ru.util;

public class ChatbotResponse {
	public String output;
	public String patternType;
	public boolean catchAll;
	public long timeout = -1;
	public String textForTts;
	public String command;
	public int moodChange;
	public int expChange;
}
