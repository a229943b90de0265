/*
 * Drives a single on-screen Spine pointer skeleton that points at whichever bone or world position
 * is the current tutorial target, and remembers which tutorial steps the player has already
 * finished. The instance is created lazily by getInstance, and the skeleton, the instance and the
 * targets live in static fields that every caller shares. The setBoneTarget and setObjectTarget
 * methods choose what to follow and which animation to play. Each frame, updatePointerPosition
 * moves and advances the skeleton, and render draws it only while a target is set. Animation
 * events sent back through the listener can pause the pointer or chain the next animation step,
 * and most "shown" flags are saved in Prefs so they survive restarts.
 */
package app.effects;

import util.GameUtils;
import util.Prefs;
import util.SkeletonListener;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Vector22;
import com.taltavik.newgameproject.GameAssets;
import com.taltavik.platform.SpineSkeletonWrapper;
import app.collections.HashMapWrapper;
import app.valsavia.Analytics;

public class TutorialManager implements SkeletonListener {
    /**
     * Created in the constructor with this manager as its listener, and never cleared by reset or
     * release, so a later getInstance builds a new one.
     */
    public static SpineSkeletonWrapper tutorialPointer = null;
    public static TutorialManager instance = null;
    /**
     * Only one of targetBone and targetObject is set at a time, because each setter clears the
     * other one.
     */
    public static Bone targetBone = null;
    public static Vector22 targetObject = null;
    /**
     * Animation ids are resolved from their names once, when the class loads. blankStepId is the
     * fallback animation whenever no target is set.
     */
    public static final int blankStepId = GameUtils.getIdForName("blank");
    public static final int tutorialUpId = GameUtils.getIdForName("tutorial_up");
    public static final int tutorialDownId = GameUtils.getIdForName("tutorial_down");
    public static final int tutorialDown2Id = GameUtils.getIdForName("tutorial_down_2");
    public static final int tutorialShopId = GameUtils.getIdForName("tutorial_shop");
    public static final int tutorialIdleId = GameUtils.getIdForName("tutorial_idle");
    public static final int tutorialUpgradeId = GameUtils.getIdForName("tutorial_upgrade");
    public static final int tutorialStartId = GameUtils.getIdForName("tutorial_start");
    public static final int tutorialReleaseId = GameUtils.getIdForName("tutorial_release");
    /** The home tab's pointer (HomeScreen.showHomeNotification): the downward pointer no other step uses. */
    public static final int homeTutorialStep = tutorialDown2Id;
    /**
     * Set and cleared by animation events on tracks 41 and 42, and reset to false whenever a new
     * target is chosen.
     */
    public boolean isPaused;
    /**
     * Unlike most flags here, idleTutorialShown and freeGiftPending are never read from Prefs, so
     * every new instance starts with them false.
     */
    public boolean idleTutorialShown = false;
    public boolean purchaseTutorialShown = false;
    public boolean freeGiftPending = false;
    public boolean jumpTutorialShown = false;
    public boolean attackTutorialShown = false;
    public boolean shootTutorialShown = false;
    public boolean specialAttackTutorialShown = false;
    public boolean upgradeTutorialShown;
    public boolean freeGiftTutorialShown;

    /**
     * Loads the finger skeleton before wrapping it, then starts the looping blank animation so the
     * pointer shows nothing until a target is given.
     */
    public TutorialManager() {
        GameAssets.loadTutorialFingerSkeleton();
        tutorialPointer = new SpineSkeletonWrapper(this, GameAssets.tutorialFingerSkeleton);
        tutorialPointer.setAnimationLooped(blankStepId, true);
        // Each flag defaults to false when its key has never been saved. Any stored text other
        // than "true", ignoring case, also parses to false.
        purchaseTutorialShown = Boolean.parseBoolean(Prefs.getValue("purchaseTutShown", "false"));
        jumpTutorialShown = Boolean.parseBoolean(Prefs.getValue("jumpTutorialShown", "false"));
        attackTutorialShown = Boolean.parseBoolean(Prefs.getValue("isAttackTutorialShown", "false"));
        shootTutorialShown = Boolean.parseBoolean(Prefs.getValue("isShootTutorialShown", "false"));
        specialAttackTutorialShown = Boolean.parseBoolean(Prefs.getValue("specialAttackTutorialShown", "false"));
        upgradeTutorialShown = Boolean.parseBoolean(Prefs.getValue("upgradeTutorialShown", "false"));
        freeGiftTutorialShown = Boolean.parseBoolean(Prefs.getValue("freeGiftTutorialShown", "false"));
    }

    /**
     * Clears both targets and the instance, so the next getInstance builds a new manager that
     * reloads its flags from Prefs.
     */
    public static void reset() {
        targetObject = null;
        targetBone = null;
        instance = null;
    }

    public static TutorialManager getInstance() {
        if (instance == null) {
            instance = new TutorialManager();
        }
        return instance;
    }

    /**
     * Differs from reset in that targetObject is left as it is.
     */
    public static void release() {
        instance = null;
        targetBone = null;
    }

    public static boolean isDestroyed() {
        return instance == null;
    }

    // Event data has the form "animationName*loopCount"
    private void applyStep(String step) {
        // Splits a step such as "tutorial_up*2" into an animation name and an integer count. Text
        // without a "*", or with a non-integer count, throws here.
        String[] steps = step.split("\\*");
        tutorialPointer.setAnimationInternal(GameUtils.getIdForName(steps[0]), Integer.parseInt(steps[1]));
        // Steps whose text contains "entry" advance the skeleton two extra times right after the
        // animation is set.
        if (step.contains("entry")) {
            tutorialPointer.update();
            tutorialPointer.update();
        }
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {
        // Tracks 41 and 42 pause and resume the pointer. Events on track 6969 carry their next
        // step in the event name.
        if (trackIndex == 41) {
            isPaused = true;
        } else if (trackIndex == 42) {
            isPaused = false;
        }

        if (trackIndex == 6969) {
            applyStep(eventName);
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int animationId, int nextAnimationId) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
    }

    public boolean hasTarget() {
        return (targetBone != null || targetObject != null);
    }

    public boolean isAttackTutorialShown() {
        return attackTutorialShown;
    }

    public boolean isIdleTutorialShown() {
        return idleTutorialShown;
    }

    public boolean isFreeGiftPending() {
        return freeGiftPending;
    }

    public boolean isJumpTutorialShown() {
        return jumpTutorialShown;
    }

    public boolean isPurchaseTutorialShown() {
        return purchaseTutorialShown;
    }

    public boolean isShootTutorialShown() {
        return shootTutorialShown;
    }

    public void markAttackTutorialShown() {
        attackTutorialShown = true;
        Prefs.setValue("isAttackTutorialShown", "true");
    }

    /**
     * Only the in-memory flag is set, not a Prefs key, and the pointer is cleared by switching to
     * the blank animation.
     */
    public void markIdleTutorialShown() {
        idleTutorialShown = true;
        setBoneTarget(null, blankStepId);
    }

    public void markFreeGiftPending() {
        freeGiftPending = true;
        setBoneTarget(null, blankStepId);
    }

    public void markJumpTutorialShown() {
        jumpTutorialShown = true;
        Prefs.setValue("jumpTutorialShown", "true");
    }

    public void markPurchaseTutorialShown() {
        // Returns early so that a repeat call does not write Prefs again, clear the pointer again
        // or log the analytics event again.
        if (purchaseTutorialShown) {
            return;
        }
        purchaseTutorialShown = true;
        Prefs.setValue("purchaseTutShown", "true");
        // The menu's upgrade tutorial is done: from now on the splash opens the menu.
        upgradeTutorialShown = true;
        Prefs.setValue("upgradeTutorialShown", "true");
        setBoneTarget(null, blankStepId);
        // Gated by its own "TutorialShown" key, so "TutorialComplete" is logged at most once per
        // saved state. The key is still set when logging throws, because the exception is only
        // printed.
        if (Prefs.getValue("TutorialShown", "false").equals("false")) {
            try {
                Analytics.logEvent("TutorialComplete", new HashMapWrapper(), false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Prefs.setValue("TutorialShown", "true");
        }
    }

    public void markShootTutorialShown() {
        shootTutorialShown = true;
        Prefs.setValue("isShootTutorialShown", "true");
    }

    public void markSpecialAttackTutorialShown() {
        specialAttackTutorialShown = true;
        Prefs.setValue("specialAttackTutorialShown", "true");
    }

    /**
     * With no target the skeleton is still advanced by updatePointerPosition but is not drawn.
     */
    public void render(PolygonSpriteBatch gl) {
        if (hasTarget()) {
            SpineSkeletonWrapper.renderWithDefaults(gl, tutorialPointer.skeleton);
        }
    }

    /**
     * A null bone clears every target and switches to the blank animation, so hasTarget becomes
     * false.
     */
    public void setBoneTarget(Bone boneTarget, int animId) {
        isPaused = false;
        targetObject = null;
        targetBone = boneTarget;
        if (targetBone != null) {
            // The animation is restarted only when it differs from the current one, so calling
            // this every frame with the same id does not reset the pointer mid-animation.
            if (tutorialPointer.currentAnimId != animId) {
                tutorialPointer.setAnimationInternal(animId, -1);
            }
        } else {
            if (tutorialPointer.currentAnimId != blankStepId) {
                tutorialPointer.setAnimationInternal(blankStepId, -1);
            }
        }
    }

    /**
     * Mirrors setBoneTarget for a fixed world position. Because the same Vector22 is stored, the
     * pointer follows later changes to its x and y.
     */
    public void setObjectTarget(Vector22 objectTarget, int animId) {
        isPaused = false;
        targetBone = null;
        targetObject = objectTarget;
        if (targetObject != null) {
            if (tutorialPointer.currentAnimId != animId) {
                tutorialPointer.setAnimationInternal(animId, -1);
            }
        } else {
            if (tutorialPointer.currentAnimId != blankStepId) {
                tutorialPointer.setAnimationInternal(blankStepId, -1);
            }
        }
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void updatePointerPosition() {
        // A bone target is read from its world coordinates on each call, so the pointer tracks the
        // bone as it moves.
        if (targetBone != null) {
            tutorialPointer.skeleton.setPosition(targetBone.getWorldX(), targetBone.getWorldY());
        } else if (targetObject != null) {
            tutorialPointer.skeleton.setPosition(targetObject.x, targetObject.y);
        }
        // Runs even when there is no target, so animation events such as the pause tracks keep
        // arriving.
        tutorialPointer.update();
    }
}
