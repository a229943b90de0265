/*
 * Draws a goal banner on the map during boss missions. The font and TextBlock are built at
 * construction. When every object has been created, the two decoration labels are looked up in
 * GameScene.entityMap. On each paint call the entity updates through its parent and hides itself
 * and its children unless the current mission is a boss fight. In a boss fight it sets the boss
 * goal text, shows its children and draws the text in orange relative to the camera. The bounds
 * and update checks always return true, so the entity is never culled.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.toast.Toast;
import com.taltavik.newgameproject.GameController;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;
import app.core.StageConfig;
import app.entity.ParallaxSprite;
import app.entity.TextLabelEntity;

import java.io.IOException;

public class GoalTextEntity extends ParallaxSprite {

    public TextLabelEntity leftDecoration;
    public TextLabelEntity rightDecoration;
    public boolean disposed = false;
    public BitmapFont font;
    public TextBlock goalText;

    public GoalTextEntity(MapObjectData data) {
        super(data);
        try {
            font = new BitmapFont("fonts/dialogueBoxFont/font");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Width is 1.3 times the default toast width, alignment 1 on both axes, scale 0.8, and
        // line spacing 20% of the font height.
        goalText = new TextBlock(font, (int) (Toast.getDefaultWidth()*1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), 1, 1, 0.8f, (int) (font.fontHeight*0.2f), null, null);
    }

    public final void hideChildren(){
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                ((GameEntity) childrenList.get(i)).hide = true;
            }
        }
    }

    public final void onGoalShown(){
    }

    public final void showChildren(){
        // children without a hide condition become visible only while the flag is set
        if (childrenList != null) {

            for (int i = 0; i < childrenList.size(); i++) {
                // A child with a hideCondition attribute keeps whatever hide value it already had.
                if(!GameController.skipStartupAd || ((GameEntity)childrenList.get(i)).entityMapInfo.attributes.containsKey("hideCondition"))
                       continue;
                ((GameEntity) childrenList.get(i)).hide = false;
            }
        }
    }

    @Override
    public void _deallocateClass() {
        if(disposed)return;
        // disposed blocks re-entry while the teardown below runs, and is cleared again at the end.
        disposed = true;

        if(font != null)
            font.dispose();
        font = null;
        if(goalText != null){
            goalText.dispose();
        }
        goalText = null;
        if(leftDecoration != null)
            leftDecoration._deallocateClass();
        leftDecoration = null;

        if(rightDecoration != null)
            rightDecoration._deallocateClass();
        rightDecoration = null;

        super._deallocateClass();
        disposed = false;
    }

    @Override
    public void onCreatedAllObjects(){
        super.onCreatedAllObjects();
        leftDecoration = (TextLabelEntity) GameScene.entityMap.get("s_DecorationText.60489");
        rightDecoration = (TextLabelEntity) GameScene.entityMap.get("s_DecorationText.60492");
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {
        // The entity's own update() is empty, so the parent's update runs only from paint.
        super.update();
        StageConfig stageConfig = LevelManager.currentMission;
        if(stageConfig == null){
            hide = true;
        } else if(!stageConfig.bossFight){
            hide = true;
        } else {
            // setText only stores the string, while render draws layoutLines, which only the
            // constructors and relayout build.
            goalText.setText("Goal: Defeat Boss".toUpperCase());
            onGoalShown();
            hide = false;
        }

        if(hide){
            hideChildren();
            return;
        } else {
            showChildren();
        }
        // Drawn 10 units below the entity's position relative to the camera, in RGBA 255,165,0,255
        // at transparency 1.
        goalText.render(polygonSpriteBatch, position.x-cameraPosition.x, position.y-cameraPosition.y+10, 1, 255, 165, 0, 255);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch polygonSpriteBatch, Vector22 cameraPosition) {

    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        // These overrides report the entity as always inside any rectangle.
        return true;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void update() {

    }
}
