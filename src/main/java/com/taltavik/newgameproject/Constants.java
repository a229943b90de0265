package com.taltavik.newgameproject;

/**
 * The beat-'em-up generation's names for the game constants. The values are GameConstants' own
 * (the same ids, event values and limits its twins in app/player/state, ai/states and
 * screens/PauseScreen read), so both generations agree; only the names differ.
 */
public class Constants extends GameConstants {

    /** Per-frame step of a path node's highlight timer (NavNode adds GameConstants.defaultRange). */
    public static float deltaTime = defaultRange;

    /** Edges longer than this cost Float.MAX_VALUE in path finding (PathFinder's limit). */
    public static final float MAX_PATH_EDGE_LENGTH = sqrtConstant;

    /** Animation event value of a die animation at which the rewards drop (ThrownState's death event). */
    public static int DROP_REWARDS_EVENT = sizeLimit;

    /** Animation event value at which a breakable object drops its loot (the same drop event). */
    public static int lootEventId = DROP_REWARDS_EVENT;

    /** Hit-shake animation of a big hurt shake (SpineEnemy passes test2Id where shakeOnHurtBig is set). */
    public static final int SHAKE_INTENSITY_BIG = test2Id;

    /** Id of the "Quit?" dialog the gameplay view shows on a back key during plain gameplay. */
    public static final int QUIT_DIALOG_ID = 2005;

    /** Ids every class of bullet is built with: player bullets 101-123 and enemy bullets 600-619. */
    public static final int[] BULLET_IDS = {
            101, 102, 103, 104, 105, 106, 107, 108, 109, 110, 114, 116, 117, 118, 119, 120, 121, 123,
            600, 601, 603, 604, 605, 606, 607, 608, 609, 610, 612, 613, 614, 615, 616, 617, 618, 619
    };

    /**
     * True for an entity id that belongs to a bullet (so bullets hitting bullets can be told apart).
     */
    public static boolean isBulletID(int id) {
        for (int bulletId : BULLET_IDS) {
            if (bulletId == id) {
                return true;
            }
        }
        return false;
    }

    /** The animation an enemy switches to after its die animation when it leaves an explosive object. */
    public static class EXPLOSIVE_OBJECT {
        public static final int id = ExplosionStateIds.afterDieId;
    }

    public static class SOUND {
        /** Sound whose looping stops when the victory pose starts (RecoverState/DieState's soundCodeA). */
        public static final int VICTORY = AppreciationSoundIds.soundCodeA;
    }

    /** Offer spots of the views; a view's spot is its view id. */
    public static class CustomSpots {
        /** The upgrade screen's view id; set with UpgradeScreenIds.menuScreenId by registerScreenIds. */
        public static int UPGRADE_SCREEN;
    }

    public static class BulletState {
        public static final int TANK_MACHINE_GUN_BULLET = BulletEffectIds.machineGunBulletId;
    }

    public static class BulletEffectIds extends GameConstants.BulletEffectIds {
        public static final int AIR_STRIKE_23 = airStrike23Id;
    }

    /** The beat-'em-up player's animation ids. */
    public static class playerConstants {
        public static final int STAND = PlayerAnimationIds.standId;
        public static final int STAND_WITH_WEAPON = PlayerAnimationIds.weaponStandId;
        public static final int runAnim = PlayerAnimationIds.runId;
        public static final int runWeaponAnim = PlayerAnimationIds.weaponRunId;

        public static final int jumpWeaponStartAnim = PlayerAnimationIds.weaponJumpStartAltId;
        public static final int jumpWeaponLoopAnim = PlayerAnimationIds.weaponJumpInAirAltId;
        public static final int fallWeapon = PlayerAnimationIds.weaponJumpInAirAltId;

        public static final int landAnim = PlayerAnimationIds.jumpLandStandId;
        public static final int landRunAnim = PlayerAnimationIds.jumpLandRunId;
        public static final int landWeaponAnim = PlayerAnimationIds.weaponJumpLandStandId;
        public static final int landWeaponRunAnim = PlayerAnimationIds.weaponJumpLandRunId;

        public static final int UP_KICK = PlayerAnimationIds.upKickId;
        public static final int UP_KICK_ALTERNATE = PlayerAnimationIds.upKick1Id;
        public static final int UP_KICK_WITH_WEAPON = PlayerAnimationIds.weaponUpKickId;
        public static final int downKick = PlayerAnimationIds.downKickId;
        public static final int downKickWeapon = PlayerAnimationIds.weaponDownKickId;
        public static final int downKickKnockBack = PlayerAnimationIds.downKickKnockBackId;
        public static final int downKickKnockBackWeapon = PlayerAnimationIds.weaponDownKickKnockBackId;

        public static final int grabStartAnim = PlayerAnimationIds.grabId;
        public static final int THROW_FORWARD = PlayerAnimationIds.grabThrowFrontId;
        public static final int THROW_BACKWARD = PlayerAnimationIds.grabThrowBackId;

        public static final int knockbackStartAnim = PlayerAnimationIds.hurtBigStartId;
        public static final int knockbackRecoverAnim = PlayerAnimationIds.hurtBigInAirId;
        public static final int knockbackLandAnim = PlayerAnimationIds.hurtBigLandId;
        public static final int hurtWaterAnim = PlayerAnimationIds.hurtFallId;
        public static final int getUp = PlayerAnimationIds.getUpId;
        public static final int getUpWeapon = PlayerAnimationIds.weaponGetUpId;
        public static final int die = PlayerAnimationIds.dieId;
        public static final int dieWeapon = PlayerAnimationIds.weaponDieId;

        public static final int GUN_SHOOT = PlayerAnimationIds.shootHeavyGunId;
        public static final int GUN_SHOOT_AIR = PlayerAnimationIds.shootHeavyGunInAirId;
        public static final int MACHINE_GUN_SHOOT = PlayerAnimationIds.shootMachineGunId;
        public static final int MACHINE_GUN_SHOOT_AIR = PlayerAnimationIds.shootMachineGunInAirId;
        public static final int THROWING_KNIVES_THROW = PlayerAnimationIds.shootKnifeId;
        public static final int THROWING_KNIVES_THROW_AIR = PlayerAnimationIds.shootKnifeInAirId;
        public static final int BAZOOKA_SHOOT = PlayerAnimationIds.shootBazookaGunId;
        public static final int BAZOOKA_SHOOT_AIR = PlayerAnimationIds.shootBazookaGunInAirId;
        public static final int GATLING_GUN_SHOOT = PlayerAnimationIds.shootGatlingGunId;
        public static final int GATLING_GUN_SHOOT_AIR = PlayerAnimationIds.shootGatlingGunInAirId;

        public static final int VICTORY = PlayerAnimationIds.victoryId;
        public static final int WEAPON_PICKUP = PlayerAnimationIds.weaponPickUpId;

        /** One of the two unarmed jump starts, at random. */
        public static int jumpStartAnim() {
            return PlayerAnimationIds.randomJumpStartId();
        }

        /** One of the two unarmed in-air loops, at random. */
        public static int jumpLoopAnim() {
            return PlayerAnimationIds.randomJumpInAirId();
        }

        /** The unarmed fall is the in-air loop of a jump. */
        public static int getFallAnimation() {
            return PlayerAnimationIds.randomJumpInAirId();
        }

        /** The hurt by a laser (source ID 374, type 5): one of the laser hurt animations. */
        public static int hurtBigAnim() {
            return PlayerAnimationIds.randomHurtSmallLaserId();
        }

        public static int hurtAnim() {
            return PlayerAnimationIds.randomHurtSmallId();
        }
    }

    /** The beat-'em-up enemies' animation ids (the brute's, as ai/states read them). */
    public static class enemyConstants {
        public static final int idle = BruteStateIds.stand1Id;
        public static final int weaponIdle = BruteStateIds.weaponStand1Id;
        public static final int walk = BruteStateIds.chargeId;
        public static final int weaponWalk = BruteStateIds.weaponChargeId;
        public static final int attackAnim = BruteStateIds.attackId;
        public static final int weaponAttackAnim = BruteStateIds.weaponAttackId;
        public static final int chargeAnim = BruteStateIds.chargeId;
        public static final int weaponChargeAnim = BruteStateIds.weaponChargeId;
        public static final int dieAnim = BruteStateIds.dieFallId;

        public static final int getUp = BruteStateIds.getUpFrontId;
        public static final int weaponGetUp = BruteStateIds.weaponGetUpFrontId;
        public static final int getUpAlt = BruteStateIds.getUpBackId;
        public static final int weaponGetUpAlt = BruteStateIds.weaponGetUpBackId;

        public static final int grabbed = BruteStateIds.grabbedId;
        public static final int weaponGrabbed = BruteStateIds.weaponGrabbedId;

        public static final int jumpStart = BruteStateIds.jumpStartId;
        public static final int jumpInAir = BruteStateIds.jumpInAirId;
        public static final int jumpLand = BruteStateIds.jumpLandId;
        public static final int weaponJumpStart = BruteStateIds.weaponJumpStartId;
        public static final int weaponJumpInAir = BruteStateIds.weaponJumpInAirId;
        public static final int weaponJumpLand = BruteStateIds.weaponJumpLandId;

        public static final int rollStart = BruteStateIds.rollStartId;
        public static final int roll = BruteStateIds.rollLoopId;
        public static final int rollEnd = BruteStateIds.rollEndId;
    }

    /** The pause overlay's animation ids (screens/PauseScreen reads the same ControlStateIds). */
    public static class pauseAnimConstants {
        public static final int enter = ControlStateIds.entryId;
        public static final int idle = ControlStateIds.idleId;
        public static final int settingsIdle = ControlStateIds.settingIdleId;
        public static final int hideMenu = ControlStateIds.exitId;
        public static final int resume = ControlStateIds.resumeClickId;
        public static final int resumeComplete = ControlStateIds.countdownId;
        public static final int controls = ControlStateIds.controlClickId;
        public static final int restart = ControlStateIds.restartClickId;
        public static final int exit = ControlStateIds.homeClickId;
        public static final int musicOff = ControlStateIds.musicOffId;
        public static final int musicOn = ControlStateIds.musicOnId;
        public static final int soundOff = ControlStateIds.soundOffId;
        public static final int soundOn = ControlStateIds.soundOnId;
        public static final int vibrationOff = ControlStateIds.vibrationOffId;
        public static final int vibrationOn = ControlStateIds.vibrationOnId;
    }
}
