/*
 * Callbacks from the render thread when a clip starts and at each switch point.
 */
package mobi.zenraria.ru.animation;

public interface FrameListener {
	void onStart(FrameSpec spec);
	void onFrameChange(FrameSpec spec);
}
