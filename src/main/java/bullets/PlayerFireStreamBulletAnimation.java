/*
 * Defines a flame stream that stays on the target's muzzle bone, draws a particle emitter aimed
 * along the target's aim rotation, and spawns a RadialBurstBullet each time the stream timer fires
 * while the fire timer is still running. stopFiring restarts the fire timer. Once that timer runs
 * out, detachAnim releases the FireGun beam, stops emission and fades the looping sound to zero.
 * When the emitter finishes, particleEffectComplete stops the sound and marks the stream for
 * removal. initStream starts the timers, the emitter and the sound, and the shared CSV config
 * provides the two animation names.
 */
package bullets;

import engine.SoundChannel;

import app.trail.Bullet;
import app.trail.EntityState;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFXEffect;
import com.taltavik.newgameproject.VfxSpec;
import weapon.FireGun;
import app.collections.ObjectList;

public class PlayerFireStreamBulletAnimation extends Bullet {

    public VFXEffect emitter;
    /**
     * Three timers: fireTimer at 0.4 ends the stream when it elapses, streamTimer at 0.3 spaces
     * out bursts, and critTimer at 0.1 clears hitList so the same targets can be hit again.
     */
    public FrameTimer fireTimer, critTimer, streamTimer;
    public FireGun attachedAnim;
    /**
     * Normal and critical emitter animation names, read from the shared config by the first
     * constructor.
     */
    public static String animName;
    public static String criticalAnimName;
    public SoundChannel trail;
    /**
     * trailId is the playback id of the looping sound, trailAlpha its current volume, and
     * trailFrame the volume it eases toward: 1 while firing and 0 after detachAnim.
     */
    public long trailId;
    public float trailAlpha;
    public int trailFrame;

    /**
     * One EntityState is reused for every burst, so RadialBurstBullet.spawn reads it during the
     * call and must not keep it.
     */
    public EntityState hitInfo;

    public static ConfigFile config;
    public static ObjectPool pool;

    /**
     * Logs and returns null when the pool is empty. Otherwise initStream runs before the stream is
     * added to both scene lists.
     */
    public static PlayerFireStreamBulletAnimation spawn(EntityState spawnSt) {
        PlayerFireStreamBulletAnimation b = (PlayerFireStreamBulletAnimation) pool.obtain(PlayerFireStreamBulletAnimation.class);

        if (b == null) {
            logPoolEmpty("PlayerFireStreamBulletAnimation");
            return null;
        }

        b.initStream(spawnSt);
        GameScene.getInstance().addEntity(b);
        GameScene.getInstance().gameObjectList.add(b);
        return b;
    }

    public PlayerFireStreamBulletAnimation() {
        super(116, 1);
        isAdditiveAnim = false;
        loadAssets();
        loadVfxConfig(config);
        gunId = 13;

        fireTimer = new FrameTimer(0.4f);
        critTimer = new FrameTimer(0.1f);
        streamTimer = new FrameTimer(0.3f);
        hitInfo = new EntityState();
    }

    @Override
    public void updateLogic() {
        Bone bone;
        // Follows whichever muzzle the target reports as active, so the stream keeps moving with
        // the weapon from frame to frame.
        if (target.useSecondaryMuzzle()) {
            bone = target.getSecondaryMuzzleBone();
        } else {
            bone = target.getMuzzleBone();
        }

        position.x = bone.getWorldX();
        position.y = bone.getWorldY();
        rotation = target.getAimRotation();
        emitter.setBone(bone);
        // Converts the aim rotation to the emitter's angle: rotation 0 gives 90, and rotation 90
        // gives 0.
        emitter.setAnimationTime(-rotation + 90);
        emitter.update();

        // When the fire window elapses, the beam is released and the timer is stopped so this
        // branch does not run again.
        if (fireTimer.advance(deltaTime)) {
            detachAnim();
            fireTimer.stop();
        }

        if (streamTimer.advance(deltaTime)) {
            // For rotation 0 the direction is (1, -0), and for rotation 90 it is about (0, -1).
            float direction = GeometryUtils.cosDegrees(rotation);
            float normalOfDirection = -GeometryUtils.sinDegrees(rotation);
            // hitInfo's fields carry the burst parameters: time and startX are the position, width
            // and height the direction, alpha the health, radius the damage, and flipped the
            // critical flag.
            hitInfo.time = position.x;
            hitInfo.startX = position.y;
            hitInfo.width = direction;
            hitInfo.height = normalOfDirection;
            hitInfo.alpha = maxHP;
            // The burst is placed one draw-order step above the stream.
            hitInfo.duration = drawOrder + 1.0f;
            hitInfo.radius = damage;
            hitInfo.flipped = isCritical;

            // The stream timer keeps ticking after the fire window ends, but bursts are spawned
            // only while fireTimer runs.
            if (fireTimer.isRunning()) {
                RadialBurstBullet.spawn(hitInfo);
            }
        }

        if (critTimer.advance(deltaTime)) {
            hitList.clear();
        }

        // Audio fade update:
        if (trail != null) {
            // Eases volume 10% of the way toward trailFrame each frame. From 0.1 toward 1 it goes
            // 0.19, then 0.271, and so on; after detachAnim it fades toward 0.
            trailAlpha = GeometryUtils.lerp(trailAlpha, trailFrame, 0.1f);
            trail.setVolume(trailId, trailAlpha);
        }
    }

    @Override
    public void updateCollision() {
        // No collision update needed
    }

    @Override
    public void updateAnimation() {
        // No animation update here
    }

    @Override
    public void moveWithCollision() {
        // No movement
    }

    @Override
    public void checkForRemove() {
        // Leaving the active rectangle stops the looping sound before the stream is destroyed, so
        // the sound does not outlive it.
        if (!GeometryUtils.rectIntersects(this, GameScene.activeRect)) {
            if(trail != null){
                trail.stop(trailId);
            }
            outOfBounds = true;
            destroyBullet(false);
        }
    }

    public final SoundChannel getTrailEffect(boolean isCritical) {
        SoundChannel audio;
        if (isCritical) {
            audio = SoundManager.getSound(2191);
        } else {
            audio = SoundManager.getSound(219);
        }
        return audio;
    }

    /**
     * Starts playback of the critical or normal sound and returns its id; initStream treats -1 as
     * no sound started.
     */
    public final long getTrailId(boolean isCritical) {
        long audioId;
        if (isCritical) {
            audioId = SoundManager.playAndGetId(2191, true);
        } else {
            audioId = SoundManager.playAndGetId(219, true);
        }
        return audioId;
    }


    public void initStream(EntityState spawnSt) {
        initialize();
        target = spawnSt.particle;
        // Writes the muzzle's world position into the caller's spawn state, so applyConfig places
        // the stream at the muzzle.
        spawnSt.time = target.getMuzzleBone().getWorldX();
        spawnSt.startX = target.getMuzzleBone().getWorldY();
        applyConfig(spawnSt);
        int vfxId = isCritical ? spawnSt.loopCount : spawnSt.maxFrames;
        additiveVfxId = vfxId;
        // The animation choice follows flipped, while the sound choice below follows isCritical.
        String animToLoad = spawnSt.flipped ? criticalAnimName : animName;

        // The emitter is anchored to the muzzle bone and to this stream, and is created fresh on
        // every init.
        emitter = VFXEffect.create(animToLoad, spawnSt.time, spawnSt.startX, true, 1, 0, 1.0f, false, 255, 255, 255, 255, target.getMuzzleBone(), this, false, false, false);
        emitter.setAnimationTime(-rotation + 90);

        currentHP = maxHP = config.hp;
        movementSpeed = config.speed;
        setRemove(false);

        // A 20 by 20 box centred on the position; updateObjectBounds keeps the same box.
        left = position.x - 10.0f;
        right = position.x + 10.0f;
        top = position.y - 10.0f;
        bottom = position.y + 10.0f;

        hitList.clear();
        updateObjectBounds();
        // Restarting both timers opens a new fire window and clears any hit-list timing left from
        // an earlier use.
        fireTimer.restart();
        critTimer.restart();

        streamTimer.start(true);

        setupVisuals(spawnSt);

        // Start audio:
        trail = null;
        // trail stays null unless playback returned a real id, and updateLogic skips the volume
        // fade while it is null.
        trailId = getTrailId(isCritical);
        if (trailId != -1) {
            trail = getTrailEffect(isCritical);
            trailAlpha = 0.1f;
            trailFrame = 1;
            trail.setVolume(trailId, trailAlpha);
        }
    }

    private void loadAssets() {
        // Reads the config and both animation names once, shared by all instances, and prepares
        // both animation specs.
        if (config == null) {
            config = new ConfigFile("Configs/GameObjects/Bullets/PlayerBullets/FireGun.csv");
            animName = (String) config.properties.get("anim");
            criticalAnimName = (String) config.properties.get("criticalAnim");
            VfxSpec.parseWithType(animName, 3);
            VfxSpec.parseWithType(criticalAnimName, 3);
        }
    }

    /**
     * Each call opens a new fire window, and starts the stream timer again if it had stopped.
     */
    public void stopFiring() {
        fireTimer.restart();
        if (!streamTimer.isRunning()) {
            streamTimer.restart();
        }
    }

    public void setAttachedAnim(FireGun anim) {
        attachedAnim = anim;
    }

    public void detachAnim() {
        // Does nothing once already detached; otherwise it releases the FireGun beam, lets the
        // emitter finish, and starts the fade-out.
        if (attachedAnim != null) {
            attachedAnim.setActiveBeam(null);
            setAttachedAnim(null);
            emitter.stopEmission();
            emitter.finishOnComplete();
            trailFrame = 0;
        }
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String event) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    @Override
    public void onRemoveBullet() {

    }

    @Override
    public void onHitObject(CombatEntity e) {

    }

    @Override
    public void onHitApplied(CombatEntity e) {

    }

    @Override
    public void onDestroy() {
        // The stream goes back to the pool first; a fire window still open is then closed so the
        // FireGun does not keep a beam reference.
        pool.free(this);
        if (fireTimer.isRunning()) {
            detachAnim();
            fireTimer.stop();
        }
    }

    @Override
    public void paintBody(PolygonSpriteBatch spriteBatch, Vector22 offset) {
        emitter.paint(spriteBatch, offset);
    }

    @Override
    public void particleEffectComplete(ParticleEffect particleEffect) {
        // The emitter has finished, so the sound is stopped and the stream is marked for removal.
        if(trail != null){
            trail.stop(trailId);
        }
        setRemove(true);
    }

    @Override
    public void playImpactVFX() {
        // An additiveVfxId of 0 means no impact effect. Otherwise the effect is drawn at 0.4 of
        // the stream's X scale, along its rotation.
        if (additiveVfxId != 0) {
            AdditiveVFX.createAdditiveVFX(additiveVfxId, getEffectPosition(), false, 1, rotation, getScaleX() * 0.4f, false, this);
        }
    }

    @Override
    public void updateObjectBounds() {
        left = position.x - 10.0f;
        right = position.x + 10.0f;
        top = position.y - 10.0f;
        bottom = position.y + 10.0f;
    }

    public boolean deallocating19 = false;

    @Override
    public void _deallocateClass() {
        if(deallocating19) return;
        deallocating19 = true;
        super._deallocateClass();
        deallocating19 = false;
    }

    public static void _deallocateStatic() {
        if (config != null)
            config.dispose();
        config = null;

        if (pool != null) {
            Object[] items = pool.lists.toArray();
            for (int i = 0; i < pool.lists.size(); i++) {
                ObjectList listArr = (ObjectList) items[i];
                for (int listIter = 0; listIter < listArr.size(); listIter++) {
                    if (listArr.get(listIter) != null)
                        ((PlayerFireStreamBulletAnimation) listArr.get(listIter))._deallocateClass();

                }
                listArr.clear();
            }
            pool.dispose();
        }
        pool = null;
    }

    public static void _initStatic(){
        config      = null;
        pool        = null;
    }

}
