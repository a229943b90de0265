/*
 * Spawn-state data for a bullet, extending BulletData with timing, geometry, visual-effect, bone
 * and flag fields that spawners fill and bullets read. setTransform writes ten fields from its
 * arguments in a shuffled order, init forwards its arguments to it by position, and
 * setTransformSimple writes a subset of them. dispose releases the body entity and the position
 * vector and drops both references.
 */
package app.trail;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.VfxSpec;
import app.gameplay.ChildEntity;
import app.collections.ObjectList;
import com.taltavik.newgameproject.bullets.BulletData;

public class EntityState extends BulletData {
    public int loopCount;
    public int sortKey;
    public boolean hidden;
    public Bone[] bones;
    public ObjectList frames;
    public GameEntity body;
    public VfxSpec sprite, glow, overlay, shadow, target;
    public boolean ready = false;
    public int[] indices;
    public float time, startX, startY, endX, endY, startDelay, lifetime, timer, duration, angle, width, height, alpha, radius;
    public float fadeTime;
    public int colorIndex;
    public boolean interactive, active, visible;
    public Bone bone;
    public int layer, hitPoints, priority;
    public boolean flipped;
    public String name, animationName, textureName, label, imagePath;
    /** Critical trail effect name (name is the normal one); Bullet reads it for charged shots. */
    public String tag;
    /** BulletSpawner also hands its muzzle effect, bullet type/variant, a custom flag and its
     *  kill-on-player-collision setting; no bullet reads them. */
    public VfxSpec muzzleVfx;
    public int bulletTypeIndex, bulletVariant;
    public boolean customFlag, killOnPlayerCollision;
    public boolean fadeOut;
    public boolean collidable;
    public ChildEntity particle;
    public boolean dirty;
    public float timeLeft;
    public boolean unusedFlag;
    public int frameIndex, maxFrames;

    public Vector22 position;
    public int frameCount;
    public float rotationSpeed;
    public boolean mirrored;
    public boolean started = true;

    public boolean disposing = false;

    public void dispose() {
        // The disposing flag makes a nested call return at once, for example if releasing the body
        // or position leads back here. It is cleared at the end, so a later dispose runs again.
        if (disposing) return; disposing = true;
        if (body != null) body._deallocateClass();
        body = null; if (position != null) position.dispose();
        position = null; disposing = false; }
    /**
     * The argument order is not the field order: the 2nd argument goes to startX, the 3rd to
     * width, the 4th to height, the 5th and 6th to endX and endY, and the 7th to startY.
     */
    public void setTransform(float time, float startX, float width, float height, float endX, float endY,
                      float startY, float radius, boolean flipped, float duration) {
        this.time = time; this.startX = startX; this.startY = startY; this.endY = endY; this.endX = endX; this.radius = radius;
        this.width = width; this.height = height; this.flipped = flipped; this.duration = duration;
    }
    
    /** The name AirStrikePlane sets its bomb's spawn state with: the same as setTransform. */
    public void init(float x, float y, float velX, float velY, float scaleX, float scaleY,
                     float angle, float damage, boolean critical, float drawOrder) {
        // Arguments map by position: x to time, y to startX, velX to width, velY to height, scaleX
        // to endX, scaleY to endY, angle to startY, damage to radius, critical to flipped, and
        // drawOrder to duration.
        setTransform(x, y, velX, velY, scaleX, scaleY, angle, damage, critical, drawOrder);
    }

    /**
     * height, flipped and duration keep their previous values.
     */
    public void setTransformSimple(float time, float startX, float startY, float endX, float endY, float radius, float width) {
        this.time = time; this.startX = startX; this.width = width; this.radius = radius; this.endX = endX; this.endY = endY; this.startY = startY; }
    
    public float acceleration;
}
