package mobi.zenraria.ru.ui;

/**
 * What the home screen tells a voice control of the conversation; HomeActivity's voiceControl is
 * null-checked at each call.
 */
interface VoiceControl
{
	/**
	 * Each method reports one step of a conversation exchange to the control.
	 */
	void onInputSent();

	void onResponseReceived();

	void onSpeechCompleted();
}
