/*
 * Runs the playback loop on its own thread. Each pass waits while paused, draws the loader's
 * current frame, decides whether to stay on the clip or switch, loads the next frame and sleeps to
 * keep a 40 ms pace. Other threads steer it through flags. The switch decision and the tag, redraw
 * and next-frame requests share the instance lock, while pause, stop and freeze set plain fields.
 * A group selection replaces SelectionManager's choice until the selected clip finishes. A redraw
 * within one configuration cross-fades from the last frame shown.
 */
package mobi.zenraria.ru.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

import mobi.zenraria.ru.AssistantApplication;

class RenderThread extends Thread {
	
	private boolean running = true;
	private boolean suspended = false;
	private boolean throttle = true;
	private SurfaceHolder holder;
	private SelectionManager frameSource;
	private Bitmap previousBitmap;
	private Rect previousBounds, lastBounds;
	private int fadeStep = 0;
	private Paint bitmapPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private FrameSpec pendingSpec, currentSpec;
	/**
	 * Counts frames drawn since the last reset. The background is painted only while this is under
	 * FRAME_LIMIT, so after a reset it is painted for 7 frames (3 before Jelly Bean MR2). After
	 * that, passes draw only the clipped frame area.
	 */
	private int framesShownWithoutBgUpdate = 0;
	private static final int FRAME_LIMIT = AssistantApplication.isJellyBeanMr2OrLater() ? 7 : 3;
	/**
	 * useSelectedSpec puts pendingSpec in place of SelectionManager's choice. redrawPending and
	 * nextFramePending make the next pass reach a switch point without waiting for the last frame.
	 */
	private boolean useSelectedSpec, redrawPending, nextFramePending;
	private FrameLoader loader;
	/**
	 * tagAllowed lets a tag interrupt the current clip; frozen keeps the background painted on
	 * every pass.
	 */
	private boolean tagAllowed, frozen;
	private WeakReference<FrameListener> listenerRef;
	
	public RenderThread(SurfaceHolder holder,SelectionManager frameSource, WeakReference<FrameListener> listenerRef) {
		this.holder = holder;
		this.frameSource = frameSource;
		// The spec starts null, so the first clip always comes from SelectionManager.
		if (currentSpec == null) {
			currentSpec = frameSource.selectNext();
		}
		backgroundPaint.setColor(AssistantApplication.getAppContext().getResources().getColor(android.R.color.black));
		this.loader = new FrameLoader(AssistantApplication.getAppContext(), currentSpec);
		this.listenerRef = listenerRef;
	}

	public void requestStop() {
		suspended = false;
		running = false;
	}

	public void pauseRendering() {
		suspended = true;
	}

	public void resumeRendering() {
		framesShownWithoutBgUpdate = 0;
		suspended = false;
		running = true;
	}

	@Override
	public void run() {
		// The first frame is decoded before the loop so the first pass has a bitmap. A failure
		// leaves it null, and that pass draws the background alone.
		try {
			loader.loadNextFrame();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FrameListener listener = listenerRef != null ? listenerRef.get() : null;
		if (listener != null) {
			listener.onStart(currentSpec);
		}
		while (running) {
			final long startMillis = System.currentTimeMillis();
			// While paused the thread polls every 100 ms. requestStop clears suspended, so a
			// stopped thread does not stay stuck here.
			while (suspended) {
				try {
					sleep(100);
				}
				catch (final InterruptedException ie) {
				}
			}
			loader.release();
			final Bitmap bitmap = loader.getBitmap();
			// lockCanvas returns null when the surface is not available. The pass then skips
			// drawing but still advances the clip.
			Canvas c = holder.lockCanvas();
			Rect bounds = null;
			if (c != null) {
				int offset = -AnimationPlayer.offsetX;
				bounds = currentSpec.getBounds();
				Bitmap background = loader.getBackground();
				int transitionAlpha = 0;
				// cross-fade from the previous frame set over 9 steps
				boolean transition = false;
				// A cross-fade runs only outside a group selection, only with a saved previous
				// frame, and for 9 passes counted by fadeStep.
				if (useSelectedSpec) {
					transition = false;
				} else if (previousBitmap != null && previousBounds != null && fadeStep < 9) {
					transition = true;
				}
				if (framesShownWithoutBgUpdate < FRAME_LIMIT || frozen || transition) {
					c.save();
					if (background == null) {
						c.drawRect(AnimationPlayer.offsetX, 0, AnimationPlayer.screenWidth, AnimationPlayer.screenHeight, backgroundPaint);
					} else if (AnimationPlayer.scaleMatrix != null) {
					
						AnimationPlayer.scaleMatrix.setScale(AnimationPlayer.scaleX, AnimationPlayer.scaleY);
						AnimationPlayer.scaleMatrix.postTranslate(AnimationPlayer.offsetX, 0);
						c.drawBitmap(background,AnimationPlayer. scaleMatrix, backgroundPaint);
					} else {
						c.drawBitmap(background, 0, 0, null);
					}
					framesShownWithoutBgUpdate++;
					// While frozen or fading the counter drops back to 0 after each paint, so the
					// background is repainted on every pass.
					if (frozen || transition) {
						framesShownWithoutBgUpdate = 0;
					}
					c.restore();
				}
				c.save();
				Rect srcRect;
				if (transition) {
					srcRect = lastBounds;
				} else {
					srcRect = bounds;
				}
				// scaleX stays 0 unless the player took its scaling branch, and then the unscaled
				// clip is used. Worked case: a left edge of 100 at scale 1.333 with offset 0 clips
				// from x ≈ 133.
				if (AnimationPlayer.scaleX > 0 && AnimationPlayer.scaleY > 0) {
					c.clipRect(srcRect.left * AnimationPlayer.scaleX + AnimationPlayer.offsetX, srcRect.top * AnimationPlayer.scaleY, srcRect.right * AnimationPlayer.scaleX + AnimationPlayer.offsetX, srcRect.bottom * AnimationPlayer.scaleY);
				} else {
					c.clipRect(srcRect.left, srcRect.top, srcRect.right, srcRect.bottom);
				}				
				if (bitmap != null) {											
					if (transition) {
						// fadeStep 0 gives alpha 0, 3 gives 85 and 8 gives 226. The old frame is
						// then drawn over it at 255 minus that alpha, so the new frame shows
						// through a bit more at each step.
						transitionAlpha = (int) (0xff * (fadeStep / 9.0f));
					} else {
						transitionAlpha = 0xff;
					}
					bitmapPaint.setAlpha(transitionAlpha);
					if (AnimationPlayer.scaleMatrix != null) {
						AnimationPlayer.scaleMatrix.setScale(AnimationPlayer.scaleX,AnimationPlayer.scaleY);
						AnimationPlayer. scaleMatrix.postTranslate(bounds.left * AnimationPlayer.scaleX + AnimationPlayer.offsetX, bounds.top * AnimationPlayer.scaleY);
						c.drawBitmap(bitmap,AnimationPlayer.scaleMatrix, bitmapPaint);							
					} else {
						c.drawBitmap(bitmap, bounds.left, bounds.top, bitmapPaint);
					}
					if (transition) {
						bitmapPaint.setAlpha(0xff - transitionAlpha);
						if (AnimationPlayer.scaleMatrix != null) {
							AnimationPlayer.scaleMatrix.setScale(AnimationPlayer.scaleX,AnimationPlayer. scaleY);
							AnimationPlayer.scaleMatrix.postTranslate(previousBounds.left * AnimationPlayer.scaleX + AnimationPlayer.offsetX, previousBounds.top * AnimationPlayer.scaleY);
							c.drawBitmap(previousBitmap, AnimationPlayer.scaleMatrix, bitmapPaint);
						} else {
							c.drawBitmap(previousBitmap, previousBounds.left, previousBounds.top, bitmapPaint);
						}
						bitmapPaint.setAlpha(transitionAlpha);
						fadeStep++;
					} else {
						bitmapPaint.setAlpha(0xff);
					}
					if (AssistantApplication.debugMode) {
					}
				}
				c.restore();
				try {
					holder.unlockCanvasAndPost(c); 
				}
				catch (IllegalArgumentException e) { 
				} 		
			}
			synchronized (this) {
				// The selected group's clip has finished, so the normal selection returns. The clip
				// that plays while the selection waits may end first: the selection then still starts.
				if (loader.isLastFrame() && useSelectedSpec && currentSpec.getUri().equals(pendingSpec.getUri())) {
					useSelectedSpec = false;
					previousBitmap = null;
				}					
				// At a switch point the listener first hears onFrameChange. The next spec is then
				// the pending selection while one is active, otherwise SelectionManager's next
				// choice.
				if (loader.isLastFrame() || redrawPending || nextFramePending) {
					listener = listenerRef != null ? listenerRef.get() : null;
					if (listener != null) {
						listener.onFrameChange(currentSpec);
					}
					FrameSpec nextSpec;
					if (currentSpec.hasRequiredTags()) {
					}
					if (useSelectedSpec) {
						if (nextFramePending) { // use the current spec and continue
							nextFramePending = false;
							// continue skips both the load and the 40 ms wait, so the same frame
							// is drawn again at once.
							continue;
						}
						nextSpec = pendingSpec;
					} else {
						nextFramePending = false;
						nextSpec = frameSource.selectNext();
					}
					// Only a requested redraw within one configuration keeps the shown bitmap and
					// bounds for the cross-fade. A clip ending on its own, or a change of
					// configuration, cuts straight over.
					if (redrawPending && currentSpec.getConfiguration().equals(nextSpec.getConfiguration())) {
						previousBitmap = bitmap;
						previousBounds = bounds;
						fadeStep = 0;
						lastBounds = previousBounds;
					}
					redrawPending = false;
					// The URI decides identity. A different one loads the new clip and notifies
					// onStart, while the same one restarts from frame 0.
					if (!currentSpec.getUri().equals(nextSpec.getUri())) {
						currentSpec = nextSpec;
						// Tags may interrupt only a normally chosen clip whose start and end
						// labels match, such as two empty labels.
						tagAllowed = !useSelectedSpec ? currentSpec.getStart().equals(currentSpec.getEnd()) : false;
						loader.setSpec(currentSpec);
						if (listener != null) {
							listener.onStart(currentSpec);
						}
					} else {
						loader.rewind();
					}
					framesShownWithoutBgUpdate = 0;
				}
			}
			try {
				loader.loadNextFrame();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// keep each frame at 40 ms at least
			if (throttle) {
				final long elapsedMillis = (System.currentTimeMillis()- startMillis);
				// Worked case: a pass that took 15 ms sleeps 25 ms. A pass that took 40 ms or more
				// does not sleep, so passes run at most 25 per second.
				final int surplusMillis = (int) (40L - elapsedMillis);
				if (surplusMillis > 0) {
					try {
						sleep(surplusMillis);
					}
					catch (final InterruptedException e) {
					}
				}
			}
		}
	}

	/**
	 * SelectionManager decides whether the tag counts. A redraw follows only then, only with at
	 * least 25 frames left and only if the clip allows tags. Closer to the end, the clip's own
	 * last frame triggers the next selection.
	 */
	public void onTag(int weight,String tag) {
		synchronized (this) {
			if (frameSource.addTag(weight,tag, true)) {
				if (!loader.isNearEnd() && tagAllowed) {
					redrawPending = true;
				}
			}
		}
	}
	
	public void requestRedraw() {
		synchronized (this) {
			redrawPending = true;
		}
	}

	public void requestNextFrame() {
		synchronized (this) {
			nextFramePending = true;
		}
	}
	
	public void freeze() {
		frozen = true;
		framesShownWithoutBgUpdate = 0;
	}
	
	public void unfreeze() {
		frozen = false;
		framesShownWithoutBgUpdate = 0;
	}
	
	/**
	 * nextInGroup runs outside the lock, and a null result keeps any earlier pending spec.
	 * runToEnd restarts selection mode so a found spec is cut to at once, and with no spec found
	 * it ends selection mode. Without runToEnd, an active selection only swaps the pending spec,
	 * which plays when the current clip ends.
	 */
	public void selectFrameSet(String group, boolean runToEnd) {
		FrameSpec spec = frameSource.nextInGroup(group);
		synchronized (this) {
			if (spec != null) {
				pendingSpec = spec;
			}
			if (runToEnd) {
				useSelectedSpec = false;
			}
			if (!useSelectedSpec && spec != null) {
				useSelectedSpec = true;
				redrawPending = true;
			}
		}
	}
}
