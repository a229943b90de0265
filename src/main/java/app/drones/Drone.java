/*
 * The abstract base for drones attached to a ChildEntity owner. The constructor stores the owner
 * and position, calls the subclass's createAnimation(), and creates velocity and movement state.
 * Subclasses use the helpers here to face the owner or a target, read integer config values, build
 * a bone explosion from a ConfigFile and draw an ammo HUD beside the drone. addToWorld links a new
 * drone into its owner's children, sets its draw order and registers it with the scene.
 */
package app.drones;

import util.GameUtils;

import app.camera.Camera2;
import app.gameplay.ChildEntity;
import app.hud.HudManager;
import app.trail.EntityState;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.gamemanager.BitmapFont;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.BoneExplosionSpawner;
import com.taltavik.newgameproject.ConfigFile;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.Bitmap;

public abstract class Drone extends CombatEntity {

    public EntityState movement;
    public ChildEntity owner;
    public BoneExplosionSpawner explosion;
    public boolean deallocating = false;
    public int maxAmmo;
    public int ammo;

    public Drone(ChildEntity p, int ID, float x, float y) {
        super(ID);
        this.owner = p;
        this.position = new Vector22(x,y);
        // This runs before subclass field initialisers. createAnimation may therefore rely only on
        // statics and fields already set here.
        createAnimation();
        isDrone = true;
        velocity = new Vector22();
        movement = new EntityState();
    }

    public static void addToWorld(ChildEntity h, Drone dr, String nameID) {
        h.addChild(dr);
        // The draw order is set one past the owner's before the scene refreshes the drone's bounds
        // and registers it under nameID.
        dr.drawOrder = h.drawOrder + 1;
        GameScene.getInstance().refreshEntityBounds(dr);
        EntityCreatorAlphaGuns2.addToList(GameScene.getInstance(), dr, nameID, null);
    }

    public void moveHorizontally(float speedPixel) {
        // The move is scaled by deltaTime. For example, 300 over a 0.016 step moves 4.8.
        this.position.x += speedPixel * deltaTime;
    }

    public abstract void playIdle();

    public abstract void playStand();

    public abstract void createAnimation();

    public void paintHud(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        // The HUD sits at y minus 100 and x minus 30. The text starts 5 past the right edge of the
        // ammo background.
        final float hudY = this.position.y - 100;
        float hudX = this.position.x - 30;
        Bitmap.drawBitmap(polygonSpriteBatch, GameAssets.ammoBackground, hudX - point.x, hudY - point.y - GameAssets.ammoBackground.getHeight()/2);
        paintAmmoText(polygonSpriteBatch, point, hudY, hudX + GameAssets.ammoBackground.getWidth() + 5);
    }

    public void paintAmmoText(PolygonSpriteBatch polygonSpriteBatch, Vector22 point, float hudY, float hudX) {
        BitmapFont bitmapFont = HudManager.fontStore;
        // Zero or negative ammo shows EMPTY instead of a number.
        final String ammoText = ammo > 0 ? ""+ammo : "EMPTY";
        bitmapFont.drawText(ammoText,polygonSpriteBatch,hudX - point.x,hudY-point.y-HudManager.fontStore.height/2- 5,255,255,255,255,1.5f);
    }

    public void faceOwner() {
        this.facingDirection = owner.facingDirection;
    }

    public void faceTarget(GameEntity target) {
        // Equal x counts as facing 1.
        this.facingDirection = target.position.x < this.position.x ? -1 : 1;
    }

    public boolean isOwnerDead() {
        return Camera2.isPlayerDead();
    }

    public int readIntConfig(ConfigFile config, String key) {
        // Config values are stored as strings. A missing key yields null, and parseInt then throws
        // NumberFormatException.
        return Integer.parseInt((String) config.values.get(key));
    }

    public void setupExplosion(ConfigFile config) {
        Array array = animation.spine.skeleton.getBones();

        // Without a config no explosion is built, and explosion stays null.
        if (config != null) {
            String[] soundIds;
            if (config.sounds != null) {
                // Sound names are comma-separated and are mapped to ids one by one below.
                soundIds = GeometryUtils.splitString(config.sounds, ",");
            } else {
                soundIds = new String[]{"smallBlast", "inAirExplosionBIG"};
            }

            int[] soundIdsMapped = new int[soundIds.length];

            for (int i = 0; i < soundIdsMapped.length; i++) {
                soundIdsMapped[i] = GameUtils.idOf(soundIds[i]);
            }
            int vfxId = config.blastName != null ? GameUtils.idOf(config.blastName) : VFX.SMALL_BLAST;
            // A blastScale of 0 is treated as unset and falls back to 0.2.
            float scale = config.blastScale == 0 ? 0.2f : config.blastScale;

            explosion = new BoneExplosionSpawner(this, soundIdsMapped, vfxId, scale, array);
        }
    }

    @Override
    public void _deallocateClass() {
        // Stops a nested call while teardown is running. The flag is cleared at the end, so a
        // later call runs again.
        if (deallocating) return;

        deallocating = true;

        if (explosion != null) explosion.dispose();
        explosion = null;

        if (owner != null) owner._deallocateClass();
        owner = null;

        if (movement != null) movement.dispose();
        movement = null;

        super._deallocateClass();

        deallocating = false;
    }

    public void resetAmmo() {
        ammo = maxAmmo;
    }

    public void setOwner(ChildEntity p) {
        this.owner = p;
    }

    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
    }
}
