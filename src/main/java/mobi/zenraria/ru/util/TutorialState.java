/*
 * Tracks a four-step touch tutorial in which step 5 means finished. Each step expects one body
 * part name from BodyZoneDetector: waist_left, waist_right, head, then shoulder_right.
 * evaluateTouch turns a touch into a hint message id, and getStepMessageRes maps message ids to
 * string resources. advanceStep moves to the next step not already in completedSteps.
 */
package mobi.zenraria.ru.util;

import android.view.MotionEvent;

import java.util.ArrayList;

import mobi.zenraria.game.android.ru.R;

public class TutorialState
{
    private int currentStep = 1;

    public int getCurrentStep()
    {
        return currentStep;
    }

    /**
     * Inverse of the mapping in matchesCurrentStep: the part expected at a step returns that step
     * number, and anything else returns -1.
     */
    public int getStepIdForPart(String bodyPart)
    {
        if("head".equals(bodyPart))
            return 3;
        else if("shoulder_right".equals(bodyPart))
            return 4;
        else if("waist_right".equals(bodyPart))
            return 2;
        else if("waist_left".equals(bodyPart))
            return 1;
        return -1;
    }

    public boolean matchesCurrentStep(String bodyPart)
    {
        boolean result = false;
        switch(currentStep)
        {
            case 1:
                result = "waist_left".equals(bodyPart);
                break;
            case 2:
                result = "waist_right".equals(bodyPart);
                break;
            case 3:
                result = "head".equals(bodyPart);
                break;
            case 4:
                result = "shoulder_right".equals(bodyPart);
                break;
        }
        return result;
    }

    /**
     * Steps already done; addCompletedStep keeps entries unique, so size counts distinct steps.
     */
    public ArrayList<Integer> completedSteps = new ArrayList<>();

    public void addCompletedStep(int step)
    {
        if(!completedSteps.contains(step))
            completedSteps.add(step);
    }

    public int advanceStep()
    {
        int res;

        // Example: at step 1 with completedSteps [2, 3], this moves to 2, recurses past 2 and 3,
        // and returns 4. Reaching 5, or having five distinct completed entries, pins the step at
        // 5.
        currentStep++;

        // step 5 means the tutorial is completed
        if(currentStep == 5 || completedSteps.size() == 5)
        {
            currentStep = 5;
            res = currentStep;
        }
        else if(completedSteps.contains(currentStep))
            res = advanceStep();
        else
            res = currentStep;

        return res;
    }

    public int evaluateTouch(TouchEvent event)
    {
        switch(currentStep)
        {
            case 1:
            case 2:
                // Steps 1 and 2 judge only a down: below the waist's top edge (larger y) gives 6,
                // otherwise 7, because when top lies above bottom any y at or above the top is
                // also under the bottom.
                if(event.action == MotionEvent.ACTION_DOWN)
                {
                    if(event.y > BodyZoneDetector.getWaistRect().top)
                        return 6;
                    else if(event.y < BodyZoneDetector.getWaistRect().bottom)
                        return 7;
                }
                break;
            case 3:
                // Step 3 returns the miss id 10 for every move or up, wherever the point is.
                if(event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_UP)
                    return 10;
                break;
            case 4:
                if(event.action == MotionEvent.ACTION_MOVE || event.action == MotionEvent.ACTION_UP)
                {
                    // Step 4 gives 9 when the touch lands on the left shoulder and 8 for any other
                    // region.
                    TouchResult result = BodyZoneDetector.classifyTouch(event);
                    if("shoulder_left".equals(result.bodyPart))
                        return 9;
                    return 8;
                }
                break;
        }

        // Also reached at step 5 and for actions the current step does not judge.
        return -1;
    }

    // Maps a tutorial message id to its string resource
    public int getStepMessageRes(int messageId)
    {
        switch(messageId)
        {
            case 1:
                return R.string.tutorial_task_1;
            case 7:
                return R.string.tutorial_task1_lower;
            case 6:
                return R.string.tutorial_task1_higher;
            case 11:
                // Id 11 picks the wrong-step text for the current step; at step 5 it falls through
                // to -1.
                if(currentStep == 1)
                    return R.string.tutorial_task1_wrong_step;
                else if(currentStep == 2)
                    return R.string.tutorial_task2_wrong_step;
                else if(currentStep == 3)
                    return R.string.tutorial_task3_wrong_step;
                else if(currentStep == 4)
                    return R.string.tutorial_task4_wrong_step;
                break;
            case 2:
                return R.string.tutorial_task_2;
            case 3:
                return R.string.tutorial_task_3;
            case 10:
                return R.string.tutorial_task3_miss;
            case 4:
                return R.string.tutorial_task_4;
            case 8:
                return R.string.tutorial_task4_miss1;
            case 9:
                return R.string.tutorial_task4_miss2;
            case 5:
                return R.string.tutorial_completed;
        }
        return -1;
    }
}
