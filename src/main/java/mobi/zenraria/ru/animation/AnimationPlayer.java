/*
 * Sets up the screen layout for frame playback on a SurfaceView and runs one RenderThread through
 * its life. The constructor writes the scale and horizontal offset into static fields that
 * RenderThread reads on every frame, so the latest instance's values apply to all drawing. Call
 * start first: every other control call forwards to the thread and does nothing while there is
 * none.
 */
package mobi.zenraria.ru.animation;

import android.graphics.Matrix;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.ref.WeakReference;

import mobi.zenraria.ru.cache.ZipFrameCache;
import mobi.zenraria.ru.util.AppUtils2;

public class AnimationPlayer {
		
	private SurfaceHolder holder;
	private RenderThread renderThread;
	private final SelectionManager frameSource;
	
	static int screenWidth,screenHeight,offsetX;
	static float scaleX,scaleY;
	static Matrix scaleMatrix;

	private WeakReference<FrameListener> listenerRef;
	
	public AnimationPlayer(final SurfaceView surface, final FrameListener listener) {
		holder = surface.getHolder();
		frameSource = SelectionManager.getInstance();
		int[] bestRes=AppUtils2.getBestResolution();
		int[] screenRes = AppUtils2.getScreenSize();
		
		// Worked numbers: a 1280x720 screen with a best size of 960x540 gives dx = 320, scale =
		// 720/540 ≈ 1.333 and offsetX = (1280 - 960*1.333)/2 = 0; an 800-wide best size on a
		// 720-wide screen gives offsetX = -40 and skips the scale branch.
		int dx = screenRes[0] - bestRes[0];
		
		if(dx <= 0){
			offsetX = dx / 2;
		}
		else{		
			// scale to the screen height and center horizontally
			scaleMatrix = new Matrix();
			scaleY = scaleX = screenRes[1] / (float)bestRes[1];
			offsetX = (int)((screenRes[0] - bestRes[0] * scaleX) / 2);
		}
		screenWidth = screenRes[0];
		screenHeight = screenRes[1];
		listenerRef = new WeakReference<FrameListener>(listener);
	}

	/**
	 * Creating the thread also picks its first clip, and a call made while a thread exists is
	 * ignored.
	 */
	public void start() {
		if (renderThread == null) {
			try {
				renderThread = new RenderThread(holder, frameSource, listenerRef);
				renderThread.start();
			}
			catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}

	/**
	 * Signals the thread to leave its loop without waiting for it. Dropping the reference lets a
	 * later start make a new thread. The shared frame cache is emptied.
	 */
	public void stop() {
		if (renderThread != null) {
			renderThread.requestStop();
		}
		renderThread = null;
		ZipFrameCache.clear();
	}

	public synchronized void pause() {
		if (renderThread != null) {
			renderThread.pauseRendering();
		}
	}

	public synchronized void resume() {
		if (renderThread != null) {
			renderThread.resumeRendering();
		}
	}
	
	public void triggerTag(int weight,String tag) {
		if (renderThread != null) {
			renderThread.onTag(weight,tag);
		}
	}
	
	public void requestRedraw() {
		if (renderThread != null) {
			renderThread.requestRedraw();
		}
	}

	public void requestNextFrame() {
		if (renderThread != null) {
			renderThread.requestNextFrame();
		}
	}
	
	public void freeze() {
		if (renderThread != null) {
			renderThread.freeze();
		}		
	}
	
	public void unfreeze() {
		if (renderThread != null) {
			renderThread.unfreeze();
		}
	}
	
	public void selectFrameSet(String group, boolean runToEnd) {
		if (renderThread != null) {
			renderThread.selectFrameSet(group, runToEnd);
		}
	}
	
}
