/*
 * Hides or shows every child of a map sprite, according to the current mission, each time it
 * updates. Hidden when there is no mission, during a boss fight, or on stage ids 1001 and 1008;
 * shown on any other stage. Its bounds and update checks always return true, so it is updated
 * wherever the view is, and it draws nothing itself.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.entity.ParallaxSprite;
import app.core.StageConfig;
import com.taltavik.newgameproject.LevelManager;
import com.taltavik.newgameproject.MapObjectData;

public class ChildrenVisibilityController extends ParallaxSprite {


    public ChildrenVisibilityController(MapObjectData mapObjectData) {
        super(mapObjectData);
    }

    public final void setChildrenHidden(boolean _hidden) {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                // Each child is cast to GameEntity, and only its hide flag is set.
                GameEntity e = ((GameEntity) childrenList.get(i));
                e.hide = _hidden;
            }
        }
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
    }

    // Runs the parent's update from the paint pass; nothing is drawn here.
    public void paint(PolygonSpriteBatch spriteBatch, Vector22 debugLocationV2) {
        super.update();

    }

    public void update() {

        StageConfig levelInfo = LevelManager.currentMission;

        if (levelInfo == null) {
            hide = true;
        } else {
            if (levelInfo.bossFight) {
                hide = true;
            } else {
                int stageId = levelInfo.stageId;
                switch (stageId) {

                    case 1001:
                    case 1008:
                        hide = true;
                        break;
                    default:
                        hide = false;
                }
            }
        }


        // The flag chosen above is pushed down to all children on every update.
        setChildrenHidden(hide);
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }


    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Vector22 debugLocationV2) {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch polygonSpriteBatch) {

    }


}
