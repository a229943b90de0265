/*
 * A switch entity that starts idle, adds itself to the static objectList and draws one below the
 * player's draw order. While idle, each update looks for a nearby player with HP above zero. If
 * one is found, it sets LevelWaveManager.fightActive and calls exit(), which fades the parent,
 * plays the exit animation and leaves the list. A finished exit animation marks the switch for
 * removal. Separately, a player collision while idle ends the level waves once, guarded by
 * triggered. initStatics() must run before construction, because the constructor adds to
 * objectList.
 */
package app.gameplay;

import util.GameUtils;
import app.collections.ObjectList;

import app.credits.GameplayView;

import collision.ButtonGroup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.CombatEntity;
import com.taltavik.gamemanager.GameScene;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.MathHelper;
import com.taltavik.gamemanager.SkeletonEntity;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.newgameproject.LevelWaveManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;

public class Switch extends CombatEntity {

    /**
     * exit() calls fadeOut on this, so it must be set before the switch leaves idle.
     */
    public FallingParticles parent;
    public static ObjectList objectList;
    public static int idleAnimId = GameUtils.idOf("idle");
    public static int exitAnimId = GameUtils.idOf("exit");
    public boolean triggered;
    public float targetY;

    public Switch(float x, float y)  {
        super(-1);
        this.position.set(x, y);
        GameAssets.loadLevelClearFlagSkeleton();
        animation = new SkeletonEntity(this, GameAssets.switchSkeleton);
        animation.onStateChanged(idleAnimId, false, -1);
        collision = new ButtonGroup(animation.spine.skeleton);
        collision.setName("switch");
        objectList.add(this);
        drawOrder = GameplayView.levelWorld.getPlayer().drawOrder - 1;
        // The starting target is the middle of the screen height, converted through
        // MathHelper.cameraY.
        targetY = MathHelper.cameraY(GameManager.screenHeight/2);
    }

    public static void initStatics() {
        objectList = new ObjectList();
    }

    @Override
    public void animationEvent(int eventIndex, float eventValue, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackEntryIndex) {
        if (trackEntryIndex == exitAnimId) setRemove(true);
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public boolean onCollision(CombatEntity otherGameObject) {
        // triggered makes this fire once. Only the idle animation accepts the hit, so a switch
        // that is already exiting ignores collisions.
        if (animation.animationId == idleAnimId && !triggered) {
            // Compares IDs, so any entity that shares the player's ID also counts.
            if (otherGameObject.ID == GameplayView.levelWorld.getPlayer().ID) {
                triggered = true;
                LevelWaveManager.endLevelWaves();
            }
        }
        return false;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Vector22 point) {
        SpineSkeletonWrapper.renderWithSettings(polygonSpriteBatch, animation.spine.skeleton, point);
        collision.render(polygonSpriteBatch, point);
        Bitmap.drawTextCentered(polygonSpriteBatch, GameUtils.getAnimationName(animation.animationId), position.x, position.y, point);
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public boolean stopUpdateDuringWaveAnimation() {
        return false;
    }

    public void exit() {
        parent.fadeOut();
        animation.onStateChanged(exitAnimId, false, 1);
        // Removes the switch from the list right away, while the exit animation keeps playing
        // until animationStateComplete removes it.
        objectList.remove(this);
    }

    @Override
    public void update() {
        if (animation.animationId == idleAnimId) {
            ObjectList list = GameScene.getInstance().collectNearbyPlayers();
            boolean targetFound = false;

            for (int i = 0; i < list.size(); i++) {
                CombatEntity object = (CombatEntity) list.get(i);
                // One living player is enough. The flag is never cleared inside the loop.
                if (object.currentHP > 0)
                    targetFound = true;
            }

            if (targetFound) {
                LevelWaveManager.fightActive = true;
                exit();
            }
        }

        if (GameplayView.levelWorld.getPlayer().isOnGround)
            targetY = GameplayView.levelWorld.getPlayer().position.y - 200;

        // Eases by a fixed 0.01 factor each update. The step is not scaled by deltaTime, so its
        // speed follows the frame rate.
        position.y = GeometryUtils.lerp(position.y, targetY, 0.01f);

        animation.update();
        collision.update();
    }
}
