/*
 * Drives one tappable booster card on the level-clear screen through a Spine skeleton. Its idle,
 * click, selected and purchased animations are looked up from boosterId plus a suffix. The first
 * tap selects the card, and a second tap on a selected card plays the click animation. When the
 * click completes, the card starts a rewarded ad for a free booster, reports insufficient funds,
 * or pays or uses owned stock and activates through BoosterManager. A completed ad activates the
 * card in onRewardedAdComplete. updateLayout must run before painting, so the skeleton and its
 * collision follow anchorBone and the selector attachment is right.
 */
package com.taltavik.newgameproject.beatemup;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.EmptyEntity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.beatemup.gui.screens.ScreenLevelClearBeatEmUp;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class BoosterCard implements AnimationEventListener, AdEventListener {
    public final ScreenLevelClearBeatEmUp screen;
    public int idleAnimationId;
    public int purchasedAnimationId;
    public int selectedAnimationId;
    public int clickAnimationId;
    public Bone anchorBone;
    public String boosterId;
    public String itemName = null;
    public CollisionSpine collision;
    public SpineSkeleton skeleton;
    public boolean selected;
    public int price;
    public int totalCount;
    public int ownedCount;
    public Bone priceBone, infoBone, nameBone;

    public BoosterCard(ScreenLevelClearBeatEmUp screen, SkeletonResources r, String boosterId, int price, Bone anchorBone) {
        this.screen = screen;
        this.boosterId = boosterId;
        this.price = price;
        skeleton = new SpineSkeleton(this, r);
        collision = new CollisionSpine(skeleton.skeleton);
        this.anchorBone = anchorBone;
        // For example, boosterId "magnet" looks up "magnet_idle", "magnet_click",
        // "magnet_selected" and "magnet_purchased".
        idleAnimationId = PlatformService.stringToId(boosterId + "_idle");
        clickAnimationId = PlatformService.stringToId(boosterId + "_click");
        selectedAnimationId = PlatformService.stringToId(boosterId + "_selected");
        purchasedAnimationId = PlatformService.stringToId(boosterId + "_purchased");
        skeleton.setAnimationWithLoopCount(idleAnimationId, -1);
        priceBone = skeleton.skeleton.findBone("price");
        infoBone = skeleton.skeleton.findBone("info");
        nameBone = skeleton.skeleton.findBone("name");
        // Only the different-guns card gets an itemName, picked at random from the four gun ids.
        // updateLayout shows it as the "items" attachment, and an ad reward stores it in
        // BoosterManager.selectedGun.
        if (boosterId.equals(BoosterManager.DIFFERENT_GUNS)) {
            int ran = PlatformService.randomBetween(0, 4);
            String[] si = {BoosterManager.BAZOOKA, BoosterManager.GATLING_GUN, BoosterManager.MACHINE_GUN, BoosterManager.ROCKET_LAUNCHER};
            itemName = si[ran];
        }
        // Replaces the idle set above with the purchased animation if this booster is already
        // active in the run, and loads the stored counts.
        refreshState();
    }

    /**
     * Counts come from Storage through BoosterManager, and both are 0 when nothing is stored.
     * ownedCount decides below whether a purchase spends currency and whether render shows a
     * count.
     */
    public void loadCounts() {
        ownedCount = BoosterManager.getCurrentCount(boosterId);
        totalCount = BoosterManager.getTotalCount(boosterId);
    }

    @Override
    public void onAdShown() {
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String evt) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int newTrackIndex) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // Completion is reported by animation id, so only the end of the click animation starts
        // the purchase flow.
        if (trackIndex == clickAnimationId) {
            // A free card is activated only through the ad callback. If that has not happened by
            // now, the card falls back to its selected animation.
            if (price == 0) {
                Game.showRewardedAd(boosterId, this, "Booster_" + boosterId);
                if (!BoosterManager.isActivated(boosterId)) {
                    skeleton.setAnimation(selectedAnimationId, true);
                }
            } else if (price > PlayerWallet.getBalance(1) && ownedCount <= 0) {
                skeleton.setAnimation(selectedAnimationId, true);
                GameManager.currentView.onInsufficientFunds("Booster_" + boosterId);
            } else {
                int price = this.price;
                skeleton.setAnimation(purchasedAnimationId, true);
                // Currency is spent only when nothing is owned. Otherwise activate uses up one
                // stored unit through decrementCount. The log's level index is one-based, and the
                // sku gets a "LevelClear_" prefix when the current canvas view id is 500.
                if (ownedCount <= 0) {
                    String sku = "Booster_" + boosterId;
                    String skuIndex = "" + (LevelInfo.getCurrentLevelIndex() + 1);
                    if (GameManager.currentCanvas != null && GameManager.currentCanvas.getViewId() == 500) {
                        sku = "LevelClear_Booster_" + boosterId;
                    }
                    ScoreManager.logPurchase(sku, price, skuIndex);
                    PlayerWallet.spend(price, 1);
                }
                BoosterManager.activate(boosterId);
                SoundManager.playSound(157, false);
                AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(PlatformService.stringToId("purchased"),
                        anchorBone.getWorldX(), anchorBone.getWorldY(), false, 1, EmptyEntity.getInstance());
                if (vfx != null) {
                    // The effect is registered with both the map's entity manager and the screen.
                    PolygonMap.getInstance().entityManager.addEffect(vfx);
                    screen.addVfx(vfx);
                }
            }
        }
    }

    public void refreshState() {
        if (BoosterManager.isActivated(boosterId)) {
            skeleton.setAnimation(purchasedAnimationId, true);
        } else {
            skeleton.setAnimation(idleAnimationId, true);
        }
        loadCounts();
    }

    public void render(PolygonSpriteBatch pbb) {
        SpineSkeleton.paintWithoutOffset(pbb, skeleton.skeleton);
        if (Debug.enabled) {
            Bitmap.drawText(pbb, "" + boosterId, anchorBone.getWorldX(), anchorBone.getWorldY(), 0.4f);
        }
        // Activated and free cards show no text. A paid card with stock shows owned/total, for
        // example "2/5", and otherwise shows "~" followed by the price.
        if (!BoosterManager.isActivated(boosterId) && price > 0 && ownedCount > 0) {
            Game.smallBlackAndWhiteFont.drawAtBone(pbb, ownedCount + "/" + totalCount, priceBone);
        } else if (price > 0 && !BoosterManager.isActivated(boosterId)) {
            Game.smallBlackAndWhiteFont.drawAtBone(pbb, "~" + price, priceBone);
        }
    }

    /**
     * Only touches on the "boundingbox" attachment count, and touches during the click animation
     * are ignored. The method returns true only for the tap that selects the card. The confirming
     * tap starts the click animation and returns false.
     */
    public boolean onTouch(int x, int y) {
        if (collision.getCollidedName(x, y).equals("boundingbox")) {
            if (BoosterManager.isActivated(boosterId)) {
                return false;
            }
            if (skeleton.currentAnimation == selectedAnimationId && skeleton.currentAnimation != clickAnimationId) {
                skeleton.setAnimation(clickAnimationId, false);
                return false;
            } else if (skeleton.currentAnimation != clickAnimationId) {
                Game.playTapSound();
                skeleton.setAnimation(selectedAnimationId, false);
                return true;
            }
        }

        return false;
    }

    /**
     * After this call, skeleton is null, so the card must not be updated, rendered or touched
     * again.
     */
    public void deallocate() {
        if (skeleton != null) {
            skeleton.dispose();
            collision.deallocate();
        }
        skeleton = null;
    }

    /**
     * BoosterManager.reset calls this to return every card to idle.
     */
    public void playIdle() {
        skeleton.setAnimation(idleAnimationId, true);
    }

    // The level-clear screen's names for the steps above (twin BoosterButton: handleTouch,
    // refreshAnimation, applyVisuals, draw).
    public boolean contains(int x, int y) {
        return onTouch(x, y);
    }

    public void deselect() {
        showInitialState();
    }

    public void update() {
        updateLayout();
    }

    public void paint(PolygonSpriteBatch pbb) {
        render(pbb);
    }

    @Override
    public void onAdSkipped() {
    }

    @Override
    public void onRewardedAdComplete() {
        // Ad reward path for free cards. selected records whether every card in
        // BoosterManager.otherBoosterCards is now active, and updateLayout reads it.
        skeleton.setAnimation(purchasedAnimationId, true);
        BoosterManager.activate(boosterId);
        if (itemName != null) {
            BoosterManager.selectedGun = itemName;
        }
        selected = BoosterManager.allPurchased();
        AdditiveVFX vfx = AdditiveVFX.createAdditiveVFX(PlatformService.stringToId("purchased"),
                anchorBone.getWorldX(), anchorBone.getWorldY(), false, 1, EmptyEntity.getInstance());
        if (vfx != null) {
            PolygonMap.getInstance().entityManager.addEffect(vfx);
            screen.addVfx(vfx);
        }
    }

    /**
     * Same choice of animation as refreshState, but without reloading the stored counts.
     */
    public void showInitialState() {
        if (BoosterManager.isActivated(boosterId)) {
            skeleton.setAnimation(purchasedAnimationId, true);
        } else {
            skeleton.setAnimation(idleAnimationId, true);
        }
    }

    public void updateLayout() {
        // The root bone takes only the anchor's X scale, applied as a uniform scale. The frame is
        // updated before the collision, so the bounds match the new pose.
        skeleton.skeleton.getRootBone().setScale(anchorBone.getScaleX());
        skeleton.skeleton.setPosition(anchorBone.getWorldX(), anchorBone.getWorldY());
        skeleton.updateFrame();
        collision.update();
        // The selector shows only on the screen's selectedBooster. It never shows on a free card once
        // all secondary boosters are active.
        if (price == 0 && selected) {
            skeleton.skeleton.setAttachment("selector", null);
        } else {
            if (equals(screen.selectedBooster)) {
                skeleton.skeleton.setAttachment("selector", "selector");
            } else {
                skeleton.skeleton.setAttachment("selector", null);
            }
        }
        if (itemName != null) {
            // For example, itemName "bazooka" asks for the attachment "booster/bazooka" followed
            // by whatever suffix PowerUpManager returns for it.
            skeleton.skeleton.setAttachment("items", "booster/" + itemName + PowerUpManager.getAttachmentSuffix(itemName));
        }
    }
}
