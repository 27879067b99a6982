/*
 * Draws a filled, antialiased oval whose size follows the drawable level: at level 0 it is a
 * circle of minimumSize around the bounds' centre, at 10000 it fills the bounds. setLevelAnimated
 * can move the level over animationDuration milliseconds; each draw calls updateAnimation, which
 * steps the level and causes the next invalidate, so the animation advances only while the
 * drawable keeps being drawn.
 */
package mobi.zenraria.ru.progress;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

public class MicHaloDrawable
extends Drawable {
    private final int animationDuration;
    private int animationStartLevel;
    private long animationStartTime;
    private int levelDelta;
    private boolean finished;
    private int targetLevel;
    private int left, top, right, bottom;
    /**
     * One static rectangle reused by the draw call of every instance instead of allocating one per
     * frame.
     */
    private static final RectF oval = new RectF();
    private final int minimumSize;
    private final int intrinsicSize;
    private int horizontalInset;
    private int verticalInset;
    private final Paint paint;

    public MicHaloDrawable(int minsize, int maxsize, int fillColor, int animationDuration) {
        this.minimumSize = minsize;
        this.intrinsicSize = maxsize;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(fillColor);
        this.animationDuration = animationDuration;
    }

    /**
     * Worked example: bounds 200x100 with minimumSize 40 give centre (100,50), base square 80,30
     * to 120,70, horizontalInset 80 and verticalInset 30.
     */
    protected void onBoundsChange(Rect rect) {
        int cx = rect.centerX();
        int cy = rect.centerY();
        int w = rect.width() / 2;
        int h = rect.height() / 2;
        int hminw = this.minimumSize / 2;
        this.left = cx - hminw;
        this.top = cy - hminw;
        this.right = cx + hminw;
        this.bottom = cy + hminw;
        this.horizontalInset = w - hminw;
        this.verticalInset = h - hminw;
    }

    protected boolean onLevelChange(int level) {
        this.invalidateSelf();
        return true;
    }

    public void draw(Canvas canvas) {
        boolean isUpdated = this.updateAnimation();
        int level = this.getLevel();
        // the oval grows from the minimum size (level 0) to the full bounds (level 10000)
        int leftInset = this.horizontalInset * level / 10000;
        int topInset = this.verticalInset * level / 10000;
        oval.set((float) (this.left - leftInset), (float) (this.top - topInset), (float) (this.right + leftInset), (float) (this.bottom + topInset));
        canvas.drawOval(oval, this.paint);
        // Only the final animation step returns true; intermediate steps already invalidate
        // through setLevel and onLevelChange, or directly in updateAnimation.
        if (isUpdated) {
            this.invalidateSelf();
        }
    }

    public int getOpacity() {
        return -3;
    }

    public void setAlpha(int alpha) {
    }

    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Without animation, or with a non-positive duration, the level is set at once. Otherwise only
     * start time, start level, delta and target are recorded and a redraw is requested; the level
     * itself changes in later draw calls. Returns false when the level already equals the target.
     */
    public final boolean setLevelAnimated(int level, boolean animate) {
        boolean isChanged = false;
        int animDuration = this.animationDuration;
        if (!animate || animDuration <= 0) {
            this.finished = true;
            isChanged = super.setLevel(level);
        } else {
            int curlevel = this.getLevel();
            if (curlevel == level) {
                this.finished = true;
            } else {
                this.finished = false;
                this.animationStartTime = AnimationUtils.currentAnimationTimeMillis();
                this.animationStartLevel = curlevel;
                this.levelDelta = level - curlevel;
                this.targetLevel = level;
                isChanged = this.onLevelChange(this.animationStartLevel);
            }
        }
        return isChanged;
    }

    protected boolean updateAnimation() {
        boolean isUpdated = false;
        boolean finished = this.finished;
        if (!finished) {
            // Elapsed time is cast to int and scaled linearly: from level 0 to 10000 over 500 ms,
            // 250 ms elapsed gives offset 250*10000/500 = 5000.
            int elapsed = (int) (AnimationUtils.currentAnimationTimeMillis() - this.animationStartTime);
            int duration = this.animationDuration;
            if (elapsed < duration) {
                int offset = elapsed * this.levelDelta / duration;
                // When the stepped level equals the current one, setLevel returns false and does
                // not invalidate, so invalidateSelf keeps the frames coming.
                if (!super.setLevel(this.animationStartLevel + offset)) {
                    this.invalidateSelf();
                }
            } else {
                super.setLevel(this.targetLevel);
                this.finished = true;
                isUpdated = true;
            }
        }
        return isUpdated;
    }

    public int getMinimumHeight() {
        return this.minimumSize;
    }

    public int getMinimumWidth() {
        return this.minimumSize;
    }

    public int getIntrinsicWidth() {
        return this.intrinsicSize;
    }

    public int getIntrinsicHeight() {
        return this.intrinsicSize;
    }
}
