/*
 * Observer the binder notifies of readiness, speech start and end, volume 0..10000, error messages
 * and final text, possibly null.
 */
package mobi.zenraria.ru.recognition;

// Апи слушателя для нотификации состояния распознавателя
public interface RecognitionCallback
{
	public abstract void onReady();

	public abstract void onSpeechStart();

	public abstract void onVolumeChanged(int volume);

	public abstract void onSpeechEnd();

	public abstract void onError(String error);

	public abstract void onResult(String text);
}
