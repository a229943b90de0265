/*
 * Moves two values toward fixed limits in steps of 6 per update and uses the state field to
 * sequence the phases. State 0 raises currentValue up to minValue and lowers targetValue down to
 * maxValue. It moves to state 1 once both values sit at their limits and delayTimer.tick() returns
 * true. State 2 runs the opposite steps and ends in state 3.
 */
package screen.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;

// stateVO 0 -> Start
// stateVO 1 -> wait
// stateVO 2 -> end/terminate

public class BounceAnimation extends ScreenAnimation {
    public float targetValue;
    public float startValue;
    public float endValue;

    public float minValue;
    public float maxValue;

    public float currentValue;
    public FrameTimer delayTimer;

    public BounceAnimation(){
        // super.start runs onStart, whose setState(0) resets the values and builds the timer. The
        // plain assignment after it sets state without calling the hook again.
        super.start();
        state = 0;
    }

    public boolean disposing = false;
    public void resume(){
        // The disposing flag stops a re-entrant call while the timer is released. The timer stays
        // null afterwards until onStart builds a new one.
        if(disposing)return;
        disposing = true;
        if(delayTimer != null)delayTimer.dispose();
        delayTimer = null;

        super.resume();

        disposing = false;

    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void onStart() {
        setState(0);
        disposed = false;
        delayTimer = new FrameTimer(0.5f);
        delayTimer.restart();
    }

    @Override
    public void onRender(PolygonSpriteBatch spriteBatch) {
        lerp(startValue, minValue, currentValue);

        lerp(endValue, maxValue, targetValue);
    }

    @Override
    public void onStateChanged(int state) {
        switch (state){
            case 0:
                resetValues();
                break;
            case 1:
                zeroStartValue();
                break;
        }
    }


    @Override
    public void onUpdate() {
        switch (getState()){
            case 0:
                currentValue += 6;
                if(currentValue > minValue){
                    currentValue = minValue;
                }

                // With screenHeight 720 and maxValue 0, targetValue reaches its limit after 120
                // updates.
                targetValue -= 6;
                if(targetValue < maxValue){
                    targetValue = maxValue;
                }

                if(currentValue == minValue && targetValue == maxValue && delayTimer.tick())setState(1);

                break;

            case 2:
                currentValue -= 6;
                if(currentValue < minValue){
                    currentValue = minValue;
                }

                targetValue += 6;
                if(targetValue > maxValue){
                    targetValue = maxValue;
                }

                if(currentValue == minValue && targetValue == maxValue)setState(3);
        }
    }
    public final float lerp(float firstFloat, float secondFloat, float by){
        // The ends are ordered so that a is the smaller. smootherstep's result scales the span t -
        // a, so lerp(10, 0, by) and lerp(0, 10, by) return the same value.
        float a = firstFloat < secondFloat ? firstFloat : secondFloat;

        float t = a == firstFloat ? secondFloat : firstFloat;

        float m = t - a;


        return a + (GeometryUtils.smootherstep(a, t, by) * m);
    }

    public final void resetValues(){
        minValue = 0;
        currentValue = startValue;
        // targetValue and endValue both take GameManager.screenHeight.
        targetValue = endValue = GameManager.screenHeight;
    }

    public final void zeroStartValue(){
        startValue = 0;
    }
}
