/*
 * Classifies a touch point into a named body region of a figure drawn on screen. classifyTouch
 * turns the MotionEvent action into a kind code, then tests the point against region rectangles in
 * a fixed priority order. Each rectangle getter picks the tablet or normal grid table and passes
 * it to toScreenRect, which multiplies grid cells by the cached per-cell scale and shifts them by
 * the origin. TutorialState reuses classifyTouch and getWaistRect.
 */
package mobi.zenraria.ru.util;

import android.graphics.Rect;
import android.view.MotionEvent;

import mobi.zenraria.ru.AssistantApplication;

public class BodyZoneDetector
{
    //x0,y0,x1,y1 (x0,y0) - top left, (x1, y1) - bottom right
    private static final int[] headRectNormal = new int[]{8, 7, 14, 15};
    /**
     * Normal tables are in cells of a 20-by-40 grid, since getScale divides the resolution width
     * by 20 and the height by 40; the right-shoulder cells lie at smaller x than the left-shoulder
     * ones.
     */
    private static final int[] neckRectNormal = new int[]{9, 16, 13, 18};
    private static final int[] shoulderLeftRectNormal = new int[]{13, 16, 16, 19};
    private static final int[] shoulderRightRectNormal = new int[]{6, 16, 9, 19};
    private static final int[] chestRectNormal = new int[]{7, 20, 14, 24};
    private static final int[] waistRectNormal = new int[]{4, 24, 17, 30};
    private static final int[] bodyRectNormal = new int[]{6, 16, 16, 37};

    /**
     * Wide tables, chosen when AssistantApplication.isTablet() is true, are in cells of a 40-by-20
     * grid.
     */
    private static final int[] headRectWide = new int[]{28, 3, 33, 7};
    private static final int[] neckRectWide = new int[]{28, 7, 32, 9};
    private static final int[] shoulderLeftRectWide = new int[]{32, 7, 35, 9};
    private static final int[] shoulderRightRectWide = new int[]{25, 7, 28, 9};
    private static final int[] chestRectWide = new int[]{27, 9, 33, 12};
    private static final int[] waistRectWide = new int[]{25, 12, 35, 15};
    private static final int[] bodyRectWide = new int[]{28, 7, 34, 19};

    /**
     * Pixels per grid cell for x and y, filled on the first getScale call and kept afterwards.
     */
    private static int[] scale;

    /**
     * Read once when the class initializes; its x and y are added to every rectangle as a pixel
     * offset.
     */
    private static int[] origin = AppUtils2.getCenterOffset();

    public static TouchResult classifyTouch(TouchEvent event)
    {
        TouchResult touchResult = new TouchResult();
        touchResult.kind = -1;
        touchResult.bodyPart = "unknown";

        switch(event.action)
        {
            case MotionEvent.ACTION_DOWN:
                // A down exactly at refX counts as kind 4.
                if(event.x < event.refX)
                    touchResult.kind = 3;
                else
                    touchResult.kind = 4;
                break;
            case MotionEvent.ACTION_UP:
                touchResult.kind = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                touchResult.kind = 1;
                break;
            case MotionEvent.ACTION_CANCEL:
                touchResult.kind = 2;
                break;
        }

        // Up and move test regions in priority order, so a point inside overlapping rectangles
        // takes the first match; waist also needs the body rectangle, which in the normal table
        // spans cells 6 to 16 in x while the waist spans 4 to 17. Neck is never reported here.
        if(touchResult.kind == 0 || touchResult.kind == 1)
        {
            if(containsPoint(getHeadRect(), event))
                touchResult.bodyPart = "head";
            else if(containsPoint(getShoulderRightRect(), event))
                touchResult.bodyPart = "shoulder_right";
            else if(containsPoint(getShoulderLeftRect(), event))
                touchResult.bodyPart = "shoulder_left";
            else if(containsPoint(getChestRect(), event))
                touchResult.bodyPart = "chest";
            else if(containsPoint(getWaistRect(), event) && containsPoint(getBodyRect(), event))
                touchResult.bodyPart = "waist";
        }
        else if(touchResult.kind == 4 || touchResult.kind == 3)
        {
            if(containsPoint(getWaistRect(), event))
            {
                // Kind 3, a down left of refX, yields waist_right and kind 4 yields waist_left;
                // waist is tested before neck.
                if(touchResult.kind == 3)
                    touchResult.bodyPart = "waist_right";
                else
                    touchResult.bodyPart = "waist_left";
            }
            else if(containsPoint(getNeckRect(), event))
                touchResult.bodyPart = "neck";
        }
        else if(touchResult.kind == 2)
        {
            if(containsPoint(getBodyRect(), event))
                touchResult.bodyPart = "body";
        }

        return touchResult;
    }

    private static Rect toScreenRect(int[] arr)
    {
        // Example with a 1080x1920 normal resolution: scale is 54x48, so head cells {8,7,14,15}
        // become left 432, top 336, right 756, bottom 720 before the origin shift. A new Rect is
        // built on each call.
        Rect rect = new Rect(arr[0] * getScale()[0], arr[1] * getScale()[1], arr[2] * getScale()[0], arr[3] * getScale()[1]);
        rect.offset(origin[0], origin[1]);
        return rect;
    }

    public static Rect getHeadRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? headRectWide : headRectNormal);
    }

    public static Rect getShoulderRightRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? shoulderRightRectWide : shoulderRightRectNormal);
    }

    public static Rect getShoulderLeftRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? shoulderLeftRectWide : shoulderLeftRectNormal);
    }

    public static Rect getWaistRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? waistRectWide : waistRectNormal);
    }

    public static Rect getChestRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? chestRectWide : chestRectNormal);
    }

    public static Rect getNeckRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? neckRectWide : neckRectNormal);
    }

    public static Rect getBodyRect()
    {
        return toScreenRect(AssistantApplication.isTablet() ? bodyRectWide : bodyRectNormal);
    }

    private static boolean containsPoint(Rect rect, TouchEvent event)
    {
        // Comparisons are strict, so a point on any edge is outside; at the normal table's y of
        // 24, shared by chest and waist, neither matches.
        return event.x < rect.right && event.x > rect.left && event.y < rect.bottom && event.y > rect.top;
    }

    private static int[] getScale()
    {
        // Computed once with integer division, which drops remainder pixels; the tablet check here
        // happens only on that first call.
        if(scale == null)
        {
            int[] bestResolution = AppUtils2.getBestResolution();
            scale = new int[2];
            if(AssistantApplication.isTablet())
            {
                scale[0] = bestResolution[0] / 40;
                scale[1] = bestResolution[1] / 20;
            }
            else
            {
                scale[0] = bestResolution[0] / 20;
                scale[1] = bestResolution[1] / 40;
            }
        }
        return scale;
    }
}
