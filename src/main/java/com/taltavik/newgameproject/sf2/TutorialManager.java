package com.taltavik.newgameproject.sf2;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector22;

/**
 * The beat-em-up generation's names for the tutorial pointer of app.effects.TutorialManager: the
 * same finger skeleton, targets and saved "shown" flags, and the same single instance (so the
 * base class's reset, release and isDestroyed act on it too). Each member is what the app twin
 * calls at the same spot (HudControls for DpadController, MenuView/UpgradeScreen/WeaponButton
 * for the menu, upgrades and level select views).
 */
public class TutorialManager extends app.effects.TutorialManager {

    /** Pointer animations of a hint or target. */
    public static final int HINT_NONE = blankStepId;
    public static final int HINT_TAP = tutorialIdleId;
    public static final int HINT_HOLD = tutorialStartId;
    public static final int HINT_RELEASE = tutorialReleaseId;
    public static final int ARROW_POINTER = tutorialIdleId;
    public static final int HAND_POINTER = blankStepId;

    /** Steps of the menu tutorial: the upgrades stand and the level to play. */
    public static final int stepUpgrades = tutorialUpgradeId;
    public static final int levelSelectTutorial = tutorialIdleId;

    public static TutorialManager getInstance() {
        if (!(instance instanceof TutorialManager)) {
            instance = new TutorialManager();
        }
        return (TutorialManager) instance;
    }

    /** Starts over: the next getInstance builds a new manager with the saved flags. */
    public static void initialize() {
        release();
    }

    public static boolean isFinished() {
        return isDestroyed();
    }

    /** True while the pointer shows a step. */
    public boolean isRunning() {
        return hasTarget();
    }

    public boolean isActive() {
        return hasTarget();
    }

    public boolean isTutorialActive() {
        return hasTarget();
    }

    /** The upgrade step is done (an upgrade was bought during the tutorial). */
    public boolean hasBeenPlayed() {
        return isPurchaseTutorialShown();
    }

    public boolean isComplete() {
        return isPurchaseTutorialShown();
    }

    /** After the upgrade the tutorial waits for the player to leave the upgrades view. */
    public boolean isAwaitingExit() {
        return isPurchaseTutorialShown();
    }

    public void onUpgrade() {
        if (hasTarget()) markPurchaseTutorialShown();
    }

    public void pointTo(Bone bone, int step) {
        setBoneTarget(bone, step);
    }

    public void startTutorial(Bone bone, int step) {
        setBoneTarget(bone, step);
    }

    public void setTarget(Bone bone, int pointer) {
        setBoneTarget(bone, pointer);
    }

    public void setHint(Bone bone, int hint) {
        setBoneTarget(bone, hint);
    }

    public void showHint(Vector22 position, int hint) {
        setObjectTarget(position, hint);
    }

    /** The special attack step's pointer paused on its click prompt. */
    public boolean isAttackClickShown() {
        return isPaused();
    }

    public boolean isJumpDone() {
        return isJumpTutorialShown();
    }

    public boolean isAttackDone() {
        return isAttackTutorialShown();
    }

    public boolean isThrowDone() {
        return isShootTutorialShown();
    }

    public void completeJump() {
        markJumpTutorialShown();
    }

    public void completeAttack() {
        markAttackTutorialShown();
    }

    public void completeThrow() {
        markShootTutorialShown();
    }

    public void completeSpecialAttack() {
        markSpecialAttackTutorialShown();
    }

    public void paint(PolygonSpriteBatch batch) {
        render(batch);
    }

    public void update() {
        updatePointerPosition();
    }
}
