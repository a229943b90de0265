/*
 * Draws a health bar for a game entity: either a big bar fixed to one side of the screen, or a
 * small bar that follows a skeleton bone. The constructor loads the bar bitmaps and parses the
 * size string. setup must run next to choose the bone or screen position and to seed displayedHP
 * from the owner. Each update eases displayedHP toward the owner's current HP, and paint draws
 * background, fill and frame layers, adding a boss icon for large bars. Animated bars stay
 * invisible until HP changes, then flash and fade out.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Color2;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GameEntity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.SpineSkeletonWrapper;
import debug.Logger;
import util.GameUtils;

public class HealthBar {
    public GameEntity owner;
    public int barAlpha;
    public float targetAlpha;
    public boolean disposing = false;
    public float displayedHP; // currently displayed health
    public float barScale;
    public Vector22 position;
    public SpineSkeletonWrapper barNode;
    public Bone hpBone;
    public Bone rotationBone;
    public boolean visible;
    public boolean large;
    public ColorSegments healthFill;
    /**
     * Size id parsed from the constructor's string, which setup, update and paint compare against
     * GameConstants.SizeStateIds.
     */
    public int barType;
    /**
     * Opacity passed to every draw in paint; updateFlash drives it for animated bars.
     */
    public int alpha;
    /**
     * Rotation offset passed to each draw in paint, fixed once in setup from the bone.
     */
    public float boneOffset;
    public boolean animated;
    /**
     * Level that alpha eases toward: 255 after a hit, 0 once the flash timer completes.
     */
    public int flashAlpha;
    public FrameTimer flashTimer;
    /**
     * HP seen on the previous updateFlash, compared against the current HP to detect a hit.
     */
    public float lastHP;

    public HealthBar(GameEntity owner, String barType, Vector22 position) {
        this(owner, barType, position, null);
    }

    public HealthBar(GameEntity owner, String barType, Vector22 position, Bone hpBone) {
        GameAssets.loadHealthBarBitmaps(); //loads health bar bitmaps

        this.barType = GameUtils.parseSizeState(barType);
        this.position = new Vector22(position);
        this.owner = owner;
        this.hpBone = hpBone;
        alpha = 255;
        this.flashTimer = new FrameTimer(1f);
    }

    public void dispose() {
        // A nested call made during this teardown returns at once; the flag is cleared at the end,
        // and any later call finds every reference already null.
        if (disposing)
            return;
        disposing = true;

        if (owner != null)
            owner._deallocateClass();
        owner = null;

        if (position != null)
            position.deallocate();
        position = null;

        if (barNode != null)
            barNode.dispose();
        barNode = null;

        if (healthFill != null)
            healthFill.clear();
        healthFill = null;

        rotationBone = null;

        hpBone = null;

        disposing = false;
    }

    public final void updateFlash() {
        // Any HP change, up or down, restarts the flash timer and makes the bar fully opaque.
        if (lastHP != owner.currentHP) { //hp changed
            flashTimer.restart();
            alpha = 255;
            flashAlpha = 255;
        }
        // alpha eases toward flashAlpha with a factor of 0.1 times the owner's deltaTime, so once
        // flashAlpha drops to 0 the bar fades out gradually.
        alpha = (int) GeometryUtils.lerp(alpha, flashAlpha, owner.deltaTime * 0.1f);
        if(flashTimer.advance(owner.deltaTime)) { // if completed
            flashAlpha = 0;
        }
        lastHP = owner.currentHP;
    }

    public void paint(PolygonSpriteBatch g, Vector22 cameraPosition) {
        // A small bar is hidden while it has no bone. A dead owner's bar keeps drawing until
        // displayedHP drains to 0.1 or below.
        if ((hpBone == null && barType == GameConstants.SizeStateIds.smallId) || (displayedHP <= 0.1f && owner.currentHP <= 0)) //hide hp bar when enemy is dead
            return;

        g.setBlendFunction(g.getBlendSrcFunc(), 771);

        float xPos = position.x - cameraPosition.x;
        float yPos = position.y - cameraPosition.y;
        // For example, displayedHP 30 of maxHP 120 gives 0.25, so the fill draws a quarter of its
        // bitmap width.
        float hpRatio = displayedHP / owner.maxHP;
        float originOffset = boneOffset;
        float scaleX = hpBone == null ? 1 : hpBone.getScaleX();
        float scaleY = hpBone == null ? 1 : hpBone.getScaleY();
        Bitmap bitmap;

        bitmap = large ? GameAssets.healthBarBackgroundBitmap : GameAssets.smallHealthBarBitmap; //background
        // All layers share the same centre origin, rotation offset and bone scale. The background
        // and frame pass -1 for the source rectangle, while the fill passes full height and a
        // width scaled by hpRatio.
        Bitmap.drawBitmapFull(g, bitmap, xPos - bitmap.getWidth() / 2, yPos - bitmap.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, originOffset, scaleX, scaleY);

        bitmap = large ? GameAssets.healthBarFillBitmap : GameAssets.smallHealthFillBitmap; // fill
        Bitmap.drawBitmapFull(g, bitmap, xPos - bitmap.getWidth() / 2, yPos - bitmap.getHeight() / 2, 0, 0, bitmap.getWidth() * hpRatio, bitmap.getHeight(), 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, originOffset, scaleX, scaleY);

        bitmap = large ? GameAssets.healthBarFrameBitmap : GameAssets.smallHealthBarOutlineBitmap; // frame
        Bitmap.drawBitmapFull(g, bitmap, xPos - bitmap.getWidth() / 2, yPos - bitmap.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, originOffset, scaleX, scaleY);

        if (large) {
            // For example, with scale 1, a background 200 wide and an icon 40 wide, xOffs is xPos
            // minus 120. The icon, centred there, ends at the background's left edge.
            float xOffs = xPos - GameAssets.healthBarBackgroundBitmap.getWidth() * scaleX * 0.5f - GameAssets.bossHealthIconBitmap.getWidth() * scaleX * 0.5f;
            bitmap = GameAssets.bossHealthIconBitmap;
            Bitmap.drawBitmapFull(g, bitmap, xOffs - bitmap.getWidth() / 2, yPos - bitmap.getHeight() / 2, -1, -1, -1, -1, 255, 255, 255, alpha, bitmap.getWidth() / 2, bitmap.getHeight() / 2, originOffset, scaleX, scaleY);
        }

        if (Logger.debugDraw) {
            Bitmap.drawPixelRelativeColored(g, this.position.x, this.position.y, cameraPosition, Color2.GREEN);
        }
    }

    public void paintDebug(PolygonSpriteBatch g) {
        // Uses healthFill, which setup creates only for big bars, and offsets by
        // GameManager.xOffset rather than by a camera.
        float yPos = this.position.y - GameAssets.healthBarFrameBitmap.getHeight() / 2;
        float yPosAdj = 14;

        /* health bar for debugging */
        float hpHeight = -(barScale * healthFill.getFraction(displayedHP));
        Bitmap bitMap = GameAssets.healthBarFillBitmap;
        Bitmap.drawBitmapTinted(g, bitMap, position.x - bitMap.getWidth() / 2 + 2 - GameManager.xOffset, position.y + GameAssets.healthBarFrameBitmap.getHeight() / 2.0f - yPosAdj, 0, 0, 0, 1, hpHeight, 255, 0, 0, 255);
        Bitmap.drawBitmap(g, GameAssets.healthBarFrameBitmap, position.x - GameManager.xOffset - GameAssets.healthBarFrameBitmap.getWidth() / 2, yPos);
        Bitmap.drawBitmap(g, GameAssets.debugBarTop, position.x - GameManager.xOffset - GameAssets.debugBarTop.getWidth() / 2, yPos - 5);


        if (Logger.debugDraw) { // origin point
            Bitmap.drawPixel(g, position.x, position.y, Color2.BLUE);
        }
    }
    //add segments according to the hp
    public void setup() {
        // Big bars use no bone: barScale is the background-to-fill height ratio, and healthFill is
        // built from maxHP.
        if ((barType == GameConstants.SizeStateIds.bigId) || (barType == GameConstants.SizeStateIds.bigLeftId)) {
            boolean leftSide = barType == GameConstants.SizeStateIds.bigLeftId;
            // Big bars are placed at 0.04 or 0.93 of GameManager.screenWidth horizontally and at
            // 0.5 of screenHeight vertically.
            position.x = (leftSide ? 0.04f : 0.93f) * GameManager.screenWidth;
            position.y = 0.5f * GameManager.screenHeight;

            barScale = GameAssets.healthBarBackgroundBitmap.getHeight() / GameAssets.healthBarFillBitmap.getHeight();
            barAlpha = 255;
            targetAlpha = 255;
            displayedHP = owner.currentHP; // initialised health

            healthFill = new ColorSegments(owner.maxHP);
        } else if (barType == GameConstants.SizeStateIds.smallId) {
            barScale = 1;
            // The bone is chosen in order: the one passed in, then "hpBarBone", then the enemy's
            // main (body) bone.
            hpBone = hpBone != null ? hpBone : owner.gameObject.animation.spineAnimation.skeleton.findBone("hpBarBone");
            hpBone = hpBone != null ? hpBone : owner.gameObject.enemy.mainBone;

            displayedHP = owner.currentHP; // initialised health
            // Read once from the bone's world rotation at setup, so later bone rotation does not
            // change it.
            boneOffset = -hpBone.getWorldRotationX();
            lastHP = owner.currentHP;
            // Animated small bars start transparent. Because lastHP was just seeded, they stay
            // hidden until the owner's HP first changes.
            if(animated){
                alpha = 0;
            }
        }
    }

    /* update the attached bone */
    public void update() {
        // Small bars copy the bone's world position on each update, while big bars keep the screen
        // position set in setup.
        if (barType == GameConstants.SizeStateIds.smallId) {
            if (hpBone != null) {
                position.x = hpBone.getWorldX();
                position.y = hpBone.getWorldY();
            }
        }
        // This path uses barNode, rotationBone and healthFill, so all three must be set before
        // visible is turned on.
        if (visible) {
            float yCoord = position.y + GameAssets.healthBarBackgroundBitmap.getHeight() / 2 - GameAssets.healthBarFillBitmap.getHeight() * (barScale * healthFill.getFraction(displayedHP));

            barNode.skeleton.setY(yCoord);
            barNode.skeleton.setX(position.x);
            rotationBone.setRotation(90);
            barNode.update();
        }

        float lerpSpeed = 0.05f; //smooth transition of health bar
        // For example, at deltaTime 1 the displayed value eases with factor 0.05, which doubles to
        // 0.1 once the owner is at or below zero HP, so the bar empties faster after death.
        if (owner.currentHP <= 0)
            lerpSpeed = 0.1f; // faster transition when going to 0 health

        displayedHP = GeometryUtils.lerp(displayedHP, owner.currentHP, lerpSpeed * owner.deltaTime);
        //alpha is proportional to the owners current health
        barAlpha = (int) GeometryUtils.lerp((float) barAlpha,
                targetAlpha * owner.currentHP / owner.maxHP, 0.01f * owner.deltaTime);
        if(animated){
            updateFlash();
        }
    }
}
