/*
 * Drives a map object that watches its own child list and fires a linked switch when a configured
 * condition is met. The constructor reads the trigger mode and the remove-children flag from map
 * attributes, then turns the data's bounds into world edges around the current position.
 * onCreatedAllObjects records how many children exist at load, and update compares the live count
 * with it each frame. When the condition holds, update activates the switch, or logs and destroys
 * the current level world when no switch is linked, and then flags itself for removal.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.Vector22;
import debug.ErrorLog;
import app.credits.GameplayView;

public class ChildTriggerObject extends CombatEntity {
    public int triggerMode;
    public Vector22 anchor = new Vector22();
    public Switch_v2 linkedSwitch;
    public int startChildCount;
    public boolean removeChildrenOnDie;
    public boolean disposing = false;

    public ChildTriggerObject(int objectIdallocate, MapObjectData mapObjectData) {
        super(objectIdallocate, mapObjectData);
        initialize();
        readConfig(mapObjectData);
        // Runs after the superclass constructor, so position already holds the placed location
        // that the bounds offsets are added to.
        applyBounds(mapObjectData);
    }


    /**
     * Bounds are offsets from position in the order left, top, right, bottom: position (100, 50)
     * with bounds [-10, 20, 10, -20] gives left 90, right 110, top 70, bottom 30.
     */
    private void applyBounds(MapObjectData data){
        float offsetX = position.x;
        float offsetY = position.y;

        left = offsetX + data.bounds[0];
        right = offsetX + data.bounds[2];
        top = offsetY + data.bounds[1];
        bottom = offsetY + data.bounds[3];
    }


    private void readConfig(MapObjectData mapObjectData) {
        // A missing attribute defaults to "zeroChildren" (mode 1); any other unknown string leaves
        // triggerMode at 0, and then isTriggerSatisfied never returns true.
        String mode = (String) mapObjectData.attributes.get("triggerCondition", "zeroChildren");
        if (mode.equals("zeroChildren"))
            triggerMode = 1;
        else if (mode.equals("reduceChildren"))
            triggerMode = 2;

        // Boolean.parseBoolean yields true only for "true" in any letter case, so every other
        // value disables removing children on death.
        removeChildrenOnDie = Boolean.parseBoolean((String) mapObjectData.attributes.get("removeChildrenOnDie", "true"));
    }

    public final boolean isTriggerSatisfied() {
        // Mode 2 relies on startChildCount from onCreatedAllObjects: with 3 children at load it
        // fires once the count drops to 2, and before that count is stored it is 0, so count < 0
        // cannot hold.
        return (triggerMode == 1 && childrenList.count() == 0) ||
                (triggerMode == 2 && childrenList.count() < startChildCount);
    }


    @Override
    public void _deallocateClass() {
        // Re-entry guard: if releasing the linked switch or the superclass teardown calls back
        // into this method, the nested call returns at once; the flag is cleared at the end so a
        // later teardown can run again.
        if (disposing) return;
        disposing = true;

        if (linkedSwitch != null)
            linkedSwitch._deallocateClass();
        linkedSwitch = null;

        if (anchor != null)
            anchor.release();
        anchor = null;

        super._deallocateClass();
        disposing = false;
    }

    @Override
    public void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Taken after every map object exists, so children attached during loading are included in
        // the baseline.
        startChildCount = childrenList.count();
    }

    @Override
    public void removeChildrenOnSelfRemove() {
        if (removeChildrenOnDie)
            super.removeChildrenOnSelfRemove();
    }

    @Override
    public void update() {
        // While attached to a skeleton bone, the object copies the bone's world position, rotation
        // and scale before testing its trigger.
        Bone bone = parentBone;
        if (bone != null) {

            position.x = bone.getWorldX();
            position.y = bone.getWorldY();
            rotation = bone.getRotation();
            setScale(bone.getScaleX(), bone.getScaleY());
        }

        if (isTriggerSatisfied()) {
            if (linkedSwitch == null) {
                GameplayView.levelWorld.getCurrent().destroy();
                ErrorLog.log(name + ": Switch Missing", 1);
            } else {
                linkedSwitch.activate();
            }
            // Removal is requested after either branch, and removeChildrenOnSelfRemove then
            // decides from removeChildrenOnDie whether the children go too.
            setRemove(true);
        }
    }

    @Override
    public void animationEvent(int eventId, float trackTime, String eventName) {
    }

    @Override
    public void animationStateComplete(int i) {
    }

    @Override
    public void deallocate() {
    }

    @Override
    public void delayedUpdate() {
    }

    public void initialize() {
    }

    @Override
    public boolean onCollision(CombatEntity collider) {
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public void updateFromParent(float deltaX, float deltaY, float deltaRotation, float mixX, float mixY) {
        // No movement or rotation from the parent means nothing to recompute, so the spatial grid
        // update and the child propagation are skipped.
        if (deltaRotation == 0.0f && deltaY == 0.0f && deltaX == 0.0f) {
            return;
        }
        saveOldParameters();
        Vector22 ownPosition = this.position;
        ownPosition.x += deltaX;
        ownPosition.y += deltaY;
        Vector22 parentPosition = this.parent.position;
        float extpolX = GeometryUtils.lerpMixX(parentPosition.x, parentPosition.y, ownPosition.x, ownPosition.y, mixX, mixY);
        Vector22 parentPos = this.parent.position;
        // Both mixed coordinates are computed from the parent-shifted position before either is
        // written back, so the Y result does not see the new X.
        float extpolY = GeometryUtils.lerpMixY(parentPos.x, parentPos.y, this.position.x, this.position.y, mixX, mixY);
        Vector22 currentPosition = this.position;
        float oldX = currentPosition.x;
        // Adding and subtracting oldX cancels out, so the stored coordinate ends up equal to the
        // lerpMix result.
        ownPosition.x = oldX + (extpolX - oldX);
        float oldY = currentPosition.y;
        ownPosition.y = oldY + (extpolY - oldY);
        this.rotation = deltaRotation + this.rotation;
        if (!(GameScene.getInstance() == null || this.gameObject == null)) {
            // Re-registers the object in the spatial grid cells for its new position, only when a
            // scene and a game object exist.
            GameScene.getInstance().spatialGrid.updateEntityCells(this);
        }
        updateChildren();
    }

}
