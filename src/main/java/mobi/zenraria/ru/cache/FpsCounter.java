/*
 * Counts frames in windows of at least one second and keeps an average over the last ten windows
 * as text. FrameLoader calls onFrame once per decoded frame in debug mode, and one shared instance
 * holds the state.
 */
package mobi.zenraria.ru.cache;

import android.graphics.Paint;

import java.text.DecimalFormat;

public class FpsCounter {
	
	private double[] samples;
	private String fpsText;
	private DecimalFormat format = new DecimalFormat("0.##");
	private long sampleCount;
	private long windowStart = 0L, elapsedMillis = 0L;
	private int frameCount = 0;
	private static FpsCounter instance = new FpsCounter();
	private Paint paint;

	private FpsCounter() {
		fpsText = "n/a";
		sampleCount = 0L;
		paint = new Paint();
		init();
	}
	
	public static FpsCounter getInstance() {
		return instance;
	}

	public void init() {
		samples = new double[10];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = 0;
		}
		paint.setARGB(0xff, 0xff, 0xff, 0xff);
		paint.setTextSize(40f);
	}

	public void onFrame() {
		frameCount++;
		// This sets elapsedMillis to the current time. Because windowStart starts at 0, the first
		// call closes a window at once and gives a sample of 1.
		elapsedMillis += System.currentTimeMillis() - elapsedMillis;
		if (elapsedMillis >= windowStart + 1000L) {
			final double fps = frameCount / 1;
			samples[((int) sampleCount) % 10] = fps;
			sampleCount += 1L;
			double sum = 0;
			for (int i = 0; i < 10; i++) {
				sum += samples[i];
			}

			// average over the last 10 samples, or fewer at the start
			double average;
			// Worked case: after windows of 24, 25 and 26 frames the sum is 75 and sampleCount is
			// 3, so the average is 25.
			if (sampleCount < 10)
				average = sum / sampleCount;
			else
				average = sum / 10;

			elapsedMillis = 0L;
			frameCount = 0;
			elapsedMillis = System.currentTimeMillis();
			windowStart = elapsedMillis;
			fpsText = format.format(average);
		}
	}
}
