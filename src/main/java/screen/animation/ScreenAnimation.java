/*
 * Base for screen animations. start calls onStart, and setState stores the new state and then
 * calls onStateChanged. draw and update forward to onRender and onUpdate only while disposed is
 * false; dispose sets it after releaseResources.
 */
package screen.animation;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

public abstract class ScreenAnimation {
    public int state;
    public boolean paused = false;
    public boolean disposed;

    public void resume() {
        if(!paused)return;
        paused = false;
    }

    public void dispose(){
        releaseResources();
        disposed = true;
    }

    public abstract void releaseResources();
    public int getState() {
        return state;
    }

    public abstract void onRender(PolygonSpriteBatch spriteBatch);
    public abstract void onUpdate();
    public abstract void onStart();
    public abstract void onStateChanged(int state);

    public void start(){
        onStart();
    }

    public void draw(PolygonSpriteBatch spriteBatch){
        if(disposed)return;
        onRender(spriteBatch);
    }
    public void setState(int state){
        // The field is written first, so the hook sees the new value through getState.
        this.state = state;
        onStateChanged(state);
    }

    public void update() {
        if(disposed)return;
        onUpdate();
    }
}
