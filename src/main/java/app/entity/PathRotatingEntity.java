/*
 * Moves an animated entity along a path or hands each frame to the parent class, and pushes its
 * flip, scale and rotation into the Spine skeleton's root bone after a cinematic timeline step.
 * With a path, update asks the path for a new velocity, translates by speed times velocity,
 * recomputes bounds, and in mode 4 turns toward the velocity. Culling keeps the entity active if
 * it belongs to a wave, or if its parent, path, timeline entity or own bounds reach the given
 * rect.
 */
package app.entity;

import collision.ButtonGroup;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Rect;
import com.taltavik.newgameproject.MapObjectData;

public class PathRotatingEntity extends AnimatedEntity {
    // 1 = ping-pong, 2 = once, 3 = loop, 4 = face along the path
    public int rotationMode;
    public float deltaX;
    public float deltaY;
    public boolean dontRotateWithParent;
    /** A GUI entity's touch boxes, read again from the pose after rotation and scale are pushed. */
    public ButtonGroup guiElement;
    public boolean deallocating = false;

    public PathRotatingEntity(SpineAnimationData cameraObject,MapObjectData entityMapInfo) {
        super(cameraObject,entityMapInfo);
        // Fixed ID shared by every instance of this class.
        ID = 99914;
        dontRotateWithParent =entityMapInfo.attributes.containsKey("dontRotateWithParent");

        // Bounds are computed before the mode is read; a missing or unknown rotationType leaves
        // the mode at 0.
        updateObjectBounds();
        switch ((String)entityMapInfo.attributes.getOrDefault("rotationType","")){
            case "loop": rotationMode = 3; break;
            case "pingPong": rotationMode = 1; break;
            case "once": rotationMode = 2; break;
            case "path": rotationMode = 4; break;
        }
    }
    private void moveAlongPath()
    {
        // The path returns the next velocity from the current position; it is then applied by
        // moveByVelocity.
        velocity = pathWay.followPath(position, velocity, movementSpeed, pathType);
        moveByVelocity();
    }

    public final void translate(float x, float y)
    {
        position.x += x;
        position.y += y;

        // Each translation recomputes bounds so culling sees the new position at once.
        updateObjectBounds();
    }

    public final void rotateTowardVelocity()
    {
        float targetAngle; // the target angle, where the object will rotate to
        // A purely vertical velocity gets a fixed angle, and a zero vector ends up at 90.
        if(velocity.x == 0)
        {
            if(velocity.y <= 0)
            {
                targetAngle = 90;
            }
            else
            {
                targetAngle = -90;
            }
        }
        else
        {
            targetAngle = -GeometryUtils.angleDegrees(velocity.x, velocity.y);
        }
        // rotate toward target angle
        rotation = GeometryUtils.lerpAngle(rotation, targetAngle, 0.1f);
    }

    public final void moveByVelocity()
    {
        // The deltas are kept in fields as the last frame's step; speed 2 and velocity (0.6, -0.8)
        // give (1.2, -1.6).
        deltaX = movementSpeed * velocity.x;
        deltaY = movementSpeed * velocity.y;

        translate(deltaX, deltaY);
    }
    @Override
    public void _deallocateClass() {
        // Re-entry guard, cleared after super finishes.
        if(deallocating)return;
        deallocating = true;

        super._deallocateClass();
        deallocating = false;
    }
    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        // Strict overlap of the unshifted bounds; touching edges count as outside.
        return left < rect.right && right > rect.left && top < rect.bottom && bottom > rect.top;
    }

    @Override
    public void resetEntity() {

    }

    @Override
    public void setKeepAlive() {

    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        // Wave members are always updated, whatever the rect.
        if(parentWave!=null) {
            return true;
        }
        boolean visibility = false;
        // Assumes parent is set; an ID of -1 marks a parent that should not be consulted.
        if(parent.ID != -1 && parent.shouldUpdateObject(rect)) visibility = true;
        if(!visibility && pathWay!=null && isPathInMap(rect)) visibility = true;
        if(currentEntityTimeLineManager!=null && currentEntityTimeLineManager.entity.shouldUpdateObject(rect)) visibility = true;
        if(!visibility && areObjectBoundsInsideRect(rect)) visibility = true;
        return visibility;
    }

    @Override
    public void update() {
       // The path branch never calls super.update.
       if(pathWay!=null) {
            moveAlongPath();
           if(rotationMode == 4 && pathWay!=null) {
               rotateTowardVelocity();
           }
           updateAfterPathMove();
       }
       else {
           super.update();
       }
    }

    @Override
    public void updateAfterCinematicTimeLineUpdate(){
        // A facingDirection of -1 mirrors the skeleton; any other value leaves it unflipped.
        animation.skeletonAnimation.skeleton.setFlipX(facingDirection == -1);
        animation.skeletonAnimation.skeleton.getRootBone().setScaleX(getScaleX());
        animation.skeletonAnimation.skeleton.getRootBone().setScaleY(getScaleY());
        animation.skeletonAnimation.skeleton.getRootBone().setRotation(rotation);
        if(isGUIEntity && guiElement != null)guiElement.refresh();
        // Bounds are recomputed last, after the new pose is set.
        updateObjectBounds();
    }
}
