/*
 * Holds the game's shared lookup values: a few mutable tuning statics, a numeric curve table,
 * tests that sort integer type ids into groups, and many groups of animation, sound, screen and
 * bullet ids. Each id comes from passing a fixed name to GameUtils.idOfName while its class
 * initializes. The outer class resolves its own ids when it loads. Each nested class initializes
 * separately, the first time one of its own fields is used, so its idOfName calls run only then
 * and GameUtils must be usable by that point. UpgradeScreenIds is the one group whose fields stay
 * zero until registerScreenIds is called.
 */
package com.taltavik.newgameproject;

import util.AppStateChecker;
import util.GameUtils;

/**
 * Every member is static and no instance state exists. Static fields here initialize in textual
 * order when the class loads, and the id fields call GameUtils.idOfName during that step. A
 * failure inside idOfName at that moment would therefore surface as a class initialization error
 * the first time any code touches GameConstants.
 */
public class GameConstants {
    /**
     * The value comes from a method call rather than a literal, so it is not a compile-time
     * constant. It is set during class initialization, and only static initializers placed below
     * this line can see it already filled in.
     */
    public static final float sqrtConstant = computeSqrtConstant();

    /**
     * Returns the square root of 355625 narrowed to float, which is about 596.34 (596 squared is
     * 355216, 597 squared is 356409). Each call repeats the computation; sqrtConstant holds the
     * same result, computed once.
     */
    public static float computeSqrtConstant() {
        return (float) Math.sqrt(355625.0);
    }
    /**
     * Only the array reference is final; its elements are not. Any code can overwrite an entry,
     * and every reader sees the change because they all share this one array. Reads must use an
     * index below the array's length or they throw ArrayIndexOutOfBoundsException.
     */
    public static final float[] curveTable = new float[] {
            0,1,3,6,10,15,21,28,36,45,20,4,27,49,70,90,109,127,144,160,175,189,202,214,225,235,244,252,259,265,270,274,277,279,280,280,279,277,274,270,265,259,252,244,235,225,214,202,189,175,160,144,127,109,90,70,49,27,4
    };

    /**
     * This and the next three fields are non-final public statics, so they are global state that
     * any class can reassign at run time. A reader gets whatever value was last written, not
     * necessarily the initial one shown here.
     */
    public static int sizeLimit = 96;
    public static float defaultRange = 100f;
    /**
     * Starts as an empty string, not null, so calling String methods on it is fine until some code
     * assigns null.
     */
    public static String currentName = "";
    /**
     * The field holds only the key text; any class may reassign it, and code that reads it later
     * then uses the new key.
     */
    public static String chainingLevelsKey = "CHAINING_LEVELS";

    // Common state IDs resolved once through GameUtils.idOfName(...)
    public static final int testId = GameUtils.idOfName("test");
    public static final int test2Id = GameUtils.idOfName("test2");
    public static final int test3Id = GameUtils.idOfName("test3");
    public static final int offId = GameUtils.idOfName("off");
    public static final int onId = GameUtils.idOfName("on");
    public static final int leverOnIdleId = GameUtils.idOfName("lever_on_idle");
    public static final int leverOffIdleId = GameUtils.idOfName("lever_off_idle");
    public static final int leverOnToOffId = GameUtils.idOfName("lever_on_to_off");
    public static final int leverOffToOnId = GameUtils.idOfName("lever_off_to_on");
    public static final int springNormalId = GameUtils.idOfName("springNormal");
    public static final int springId = GameUtils.idOfName("spring");
    public static final int evilNormalId = GameUtils.idOfName("evilnormal");
    /**
     * The string is looked up exactly as spelled here, so any change to its spelling asks idOfName
     * for a different name.
     */
    public static final int evilAttackId = GameUtils.idOfName("evilAttck");
    public static final int scareId = GameUtils.idOfName("scare");
    public static final int scareBlastId = GameUtils.idOfName("scareBlast");
    public static final int inId = GameUtils.idOfName("in");
    public static final int outId = GameUtils.idOfName("out");
    /**
     * This id is looked up by the one-letter name shown and nothing else.
     */
    public static final int defaultAnimId = GameUtils.idOfName("a");
    public static final int aLandingId = GameUtils.idOfName("a_landing");
    public static final int landId = GameUtils.idOfName("land");
    /**
     * The same name "stand" is also passed in WalkerStateIds, ShootStandIds and
     * PlayerAnimationIds. Each of those fields gets its own idOfName call, made when its class
     * initializes.
     */
    public static final int standId = GameUtils.idOfName("stand");
    public static final int l2RId = GameUtils.idOfName("l2R");
    public static final int parachuteIdleId = GameUtils.idOfName("parachute_idle");
    /**
     * The name "idle" is also passed by ControlStateIds.idleId, ExplosionStateIds.idleId and
     * BombStateIds.idleId. Inside each of those nested classes, an unqualified idleId means the
     * nested field, not this one.
     */
    public static final int idleId = GameUtils.idOfName("idle");
    public static final int parachuteLandingId = GameUtils.idOfName("parachute_landing");
    public static final int landingId = GameUtils.idOfName("landing");

    public static int gameYear = 2008;

    /**
     * Like the other non-final statics, a write here is seen by every later reader in the process.
     */
    public static int chainDepth = 4;

    /**
     * 65536 is 2 to the 16th power, which a float holds exactly, so arithmetic with it adds no
     * rounding error from the constant itself.
     */
    public static float fixedPointScale = 65536;

    // Type id group checks
    public static boolean isType19To23OrRelated(int id) {
        // Returns true for 19 through 23 (through isType19To23) and for 34, 49, 316, 317, 318,
        // 319, 344, 2001, 2002, 2003 and 4004. For example, 21 and 4004 give true and 24 gives
        // false. Several of these ids also pass other checks here: 49 passes isType45To49, 316
        // passes isType36To39Or316, 318 passes isType53To62OrRelated, and 4004 passes
        // isType4001To4004Or7000. Callers therefore cannot treat the groups as exclusive.
        return isType19To23(id) || id == 34 || id == 344 || id == 317 || id == 318 || id == 319 || id == 2001 || id == 2002
                || id == 2003 || id == 4004 || id == 49 || id == 316;
    }

    public static boolean isType4001To4004Or7000(int id) {
        // True for exactly 4001, 4002, 4003, 4004 and 7000; checking 7000 a second time changes
        // nothing. For example, 4000 and 5001 return false.
        return id == 7000 || id == 4003 || id == 4004 || id == 4001 || id == 7000 || id == 4002;
    }

    /**
     * The five equality tests match the inclusive range 19 to 23. For example, 18 and 24 both
     * return false.
     */
    public static boolean isType19To23(int id) {
        return id == 19 || id == 20 || id == 21 || id == 22 || id == 23;
    }

    /**
     * && binds tighter than ||, so this reads as (36 to 39 inclusive) or 316. For example, 36, 39
     * and 316 return true, while 35, 40 and 315 return false.
     */
    public static boolean isType36To39Or316(int id) {
        return id >= 36 && id <= 39 || id == 316;
    }

    /**
     * Both ends are inclusive, which covers nine ids. For example, 300 and 308 return true, and
     * 299 and 309 return false.
     */
    public static boolean isType300To308(int id) {
        return id >= 300 && id <= 308;
    }

    /**
     * The accepted set is 53, 54, 61, 62, 84, 318 and 346. Ids from 55 to 60 return false, because
     * the set lists individual values rather than a range.
     */
    public static boolean isType53To62OrRelated(int id) {
        return id == 62 || id == 318 || id == 53 || id == 346 || id == 61 || id == 84 || id == 54;
    }

    /**
     * Equivalent to the inclusive range 45 to 49. Id 49 also satisfies isType19To23OrRelated.
     */
    public static boolean isType45To49(int id) {
        return id == 45 || id == 46 || id == 47 || id == 48 || id == 49;
    }

    /**
     * The order of the tests does not affect the result: exactly 5001, 5002, 5003 and 5004 return
     * true.
     */
    public static boolean isType5001To5004(int id) {
        return id == 5001 || id == 5003 || id == 5002 || id == 5004;
    }

    // GUI control, settings and shop state IDs
    public static class ControlStateIds {
        public static final int controlInId = GameUtils.idOfName("control_in");
        public static final int controlOutId = GameUtils.idOfName("control_out");
        public static final int controlIdleId = GameUtils.idOfName("controlIdle");
        public static final int controlPauseInId = GameUtils.idOfName("control_pause_in");
        public static final int controlPauseOutId = GameUtils.idOfName("control_pause_out");
        public static final int controlButton1PressId = GameUtils.idOfName("controlbutton1Press");
        public static final int controlButton2PressId = GameUtils.idOfName("controlbutton2Press");
        public static final int controlChangePositionPressId = GameUtils.idOfName("control_changePositionPress");
        public static final int leaderButtonIdleId = GameUtils.idOfName("leaderButtonIdle");
        public static final int leaderButtonIdleAchivementPressId = GameUtils.idOfName("leaderButtonIdle_achivement_press");
        public static final int leaderButtonIdleLeaderBoardPressId = GameUtils.idOfName("leaderButtonIdle_leaderBoard_press");
        public static final int leaderButtonOffId = GameUtils.idOfName("leaderButton_off");
        public static final int leaderButtonOnId = GameUtils.idOfName("leaderButton_on");
        public static final int entryId = GameUtils.idOfName("entry");
        public static final int exitId = GameUtils.idOfName("exit");
        /**
         * This shadows the outer GameConstants.idleId inside this class. Both fields pass the name
         * "idle", and each does its own lookup.
         */
        public static final int idleId = GameUtils.idOfName("idle");
        /**
         * LevelScreenIds.resumeClickId passes the same name, "resumeClick", through its own call.
         */
        public static final int resumeClickId = GameUtils.idOfName("resumeClick");
        public static final int countdownId = GameUtils.idOfName("countdown");
        public static final int restartClickId = GameUtils.idOfName("restartClick");
        public static final int homeClickId = GameUtils.idOfName("homeClick");
        public static final int settingControlsPressId = GameUtils.idOfName("settingIdle_controls_press");
        public static final int settingFacebookPressId = GameUtils.idOfName("settingIdle_facebook_press");
        public static final int settingFeedbackPressId = GameUtils.idOfName("settingIdle_feedback_press");
        public static final int musicOffId = GameUtils.idOfName("music_off");
        public static final int musicOnId = GameUtils.idOfName("music_on");
        public static final int soundOffId = GameUtils.idOfName("sound_off");
        public static final int soundOnId = GameUtils.idOfName("sound_on");
        public static final int vibrationOffId = GameUtils.idOfName("vibration_off");
        public static final int vibrationOnId = GameUtils.idOfName("vibration_on");
        public static final int settingOffId = GameUtils.idOfName("setting_off");
        public static final int settingOnId = GameUtils.idOfName("setting_on");
        public static final int settingIdleId = GameUtils.idOfName("settingIdle");
        public static final int shopBulletPressId = GameUtils.idOfName("shopIdle_bullet_press");
        public static final int shopLivePressId = GameUtils.idOfName("shopIdle_live_press");
        public static final int shopOnId = GameUtils.idOfName("shop_on");
        public static final int shopIdleId = GameUtils.idOfName("shopIdle");
        public static final int shopOffId = GameUtils.idOfName("shop_off");
        public static final int controlClickId = GameUtils.idOfName("controlClick");
    }

    /**
     * This class initializes on its own first use, independently of ControlStateIds, even though
     * both look up "resumeClick".
     */
    public static class LevelScreenIds {

        public static final int levelSelectClickId = GameUtils.idOfName("levelSelectClick");
        public static final int levelFailedIdleId = GameUtils.idOfName("levelFailedIdle");

        public static final int bgId = GameUtils.idOfName("bg");
        public static final int resumeClickId = GameUtils.idOfName("resumeClick");
    }

    /**
     * The three drone kinds each have a fly field and a shoot field. Every kind's destroyed field
     * passes the same name, "destroyed".
     */
    public static class DroneStateIds{
        public static final int machineGunDroneFlyId = GameUtils.idOfName("machineGunDroneFly");
        public static final int machineGunDroneShootId = GameUtils.idOfName("machineGunDroneShoot");
        public static final int destroyedId = GameUtils.idOfName("destroyed");
        public static final int heavyDroneFlyId = GameUtils.idOfName("heavyDroneFly");
        public static final int heavyDroneShootId = GameUtils.idOfName("heavyDroneShoot");
        /**
         * This field passes the same name as destroyedId, and destroyedThirdId does too. All three
         * hold whatever idOfName gives for "destroyed", fetched in three separate calls.
         */
        public static final int destroyedAltId = GameUtils.idOfName("destroyed");
        public static final int healerDroneFlyId = GameUtils.idOfName("healerDroneFly");
        public static final int healerDroneShootId = GameUtils.idOfName("healerDroneShoot");
        public static final int healerDroneShoot2Id = GameUtils.idOfName("healerDroneShoot2");
        public static final int destroyedThirdId = GameUtils.idOfName("destroyed");
    }

    /** The name app/drones' chaser drones read the drone animation ids by: the same ids. */
    public static class DroneAnimations extends DroneStateIds {
    }

    /**
     * Three ids looked up when MasterSlaveIds is first used.
     */
    public static class MasterSlaveIds{
        public static final int slaveId = GameUtils.idOfName("slave");
        public static final int masterAnticipationId = GameUtils.idOfName("master_anticipation");
        public static final int masterId = GameUtils.idOfName("master");
    }

    /**
     * These names, "walkForward", "destroyed" and "stand", are also looked up by other groups in
     * this file. The fields here are separate copies filled at this class's own initialization.
     */
    public static class WalkerStateIds{
        public static final int walkForwardId = GameUtils.idOfName("walkForward");
        public static final int destroyedId = GameUtils.idOfName("destroyed");
        public static final int standId = GameUtils.idOfName("stand");
    }

    /**
     * Names beginning with "_hawk" and "_hunter" set these apart from the generic ids. hurtId uses
     * "_hurt", the same name as EnemyStateIds.hurtId and IdleShootStateIds.hurtId.
     */
    public static class HawkStateIds{
        public static final int hawkId = GameUtils.idOfName("_hawk");
        public static final int hawkDestroyedId = GameUtils.idOfName("_hawkDestroyed");
        public static final int hawkFlipId = GameUtils.idOfName("_hawkFlip");
        public static final int hawkStandToPlayerRideEnemyId = GameUtils.idOfName("_hawkStandToPlayerRide_enemy");
        public static final int hawkPlayerRideId = GameUtils.idOfName("_hawkPlayerRide");
        public static final int hawkPlayerRideToStandId = GameUtils.idOfName("_hawkPlayerRideToStand");
        public static final int hawkStandToPlayerRideId = GameUtils.idOfName("_hawkStandToPlayerRide");
        public static final int hawkShootId = GameUtils.idOfName("_hawkShoot");
        public static final int hunterId = GameUtils.idOfName("_hunter");
        public static final int hunterDestroyedId = GameUtils.idOfName("_hunterdestroyed");
        public static final int hurtId = GameUtils.idOfName("_hurt");
    }

    // Shoot / stand state IDs
    public static class ShootStandIds {
        /**
         * MachineGunStateIds extends this class without adding fields. A read through that name
         * still resolves to, and initializes, only ShootStandIds, because a static field access
         * initializes only the class that declares the field.
         */
        public static final int shootId = GameUtils.idOfName("shoot");
        public static final int standId = GameUtils.idOfName("stand");
    }

    /** Bullet animations: LASER is the laser bullet's default animation (app.bullet.LaserBullet). */
    public static class BulletAnimation {
        public static final int LASER = GameUtils.idOfName("laser");
    }

    /** The ride machine guns' shoot/stand ids under PlayerTank's name (PlayerSubmarine reads ShootStandIds). */
    public static class MachineGunStateIds extends ShootStandIds {
    }

    // IDs for enemy weapon
    public static class WeaponStateIds {
        /**
         * The weapon names carry a leading underscore, while the jump and rollJump names do not.
         */
        public static final int bazookaId = GameUtils.idOfName("_bazooka");
        public static final int heavyId = GameUtils.idOfName("_heavy");
        public static final int multiId = GameUtils.idOfName("_multi");
        public static final int gunId = GameUtils.idOfName("_gun");
        public static final int gunShieldId = GameUtils.idOfName("_gunShield");
        public static final int knifeShieldId = GameUtils.idOfName("_knifeShield");
        public static final int knifeId = GameUtils.idOfName("_knife");

        // 3 states for jump
        public static final int jumpStartId = GameUtils.idOfName("jumpStart");
        public static final int jumpLoopId = GameUtils.idOfName("jumpLoop");
        public static final int jumpEndId = GameUtils.idOfName("jumpEnd");

        // 3 states for rollJump
        public static final int rollJumpStartId  = GameUtils.idOfName("rollJumpStart");
        public static final int rollJumpLoopId = GameUtils.idOfName("rollJumpLoop");
        public static final int rollJumpEndId = GameUtils.idOfName("rollJumpEnd");

        // same key as jumpLoopId
        public static final int jumpLoopAltId = GameUtils.idOfName("jumpLoop");
    }





    // Flight mode IDs
    public static class FlightModeIds {
        /**
         * "Manual" is capitalized and "auto" is not; the lookup uses each string exactly as
         * written. flyId passes the same name as FlyStateIds.flyId.
         */
        public static final int manualId = GameUtils.idOfName("Manual");
        public static final int autoId = GameUtils.idOfName("auto");
        public static final int flyId = GameUtils.idOfName("fly");
    }

    // Enemy generic state IDs
    public static class EnemyStateIds {
        /**
         * Most of these names start with an underscore, so "_stand" is a different name from the
         * plain "stand" used by the outer standId.
         */
        public static final int shootId = GameUtils.idOfName("_shoot");
        public static final int destroyedId = GameUtils.idOfName("_destroyed");
        public static final int standId = GameUtils.idOfName("_stand");
        public static final int walkId = GameUtils.idOfName("_walk");
        public static final int hurtId = GameUtils.idOfName("_hurt");
        public static final int playerRideId = GameUtils.idOfName("_playerRide");
        public static final int standToPlayerRideEnemyId = GameUtils.idOfName("_standToPlayerRide_enemy");
        public static final int playerRideToStandId = GameUtils.idOfName("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.idOfName("_standToPlayerRide");
        public static final int walkBackwardId = GameUtils.idOfName("_walkBackward");
        public static final int flipId = GameUtils.idOfName("_flip");

        /**
         * brake and brake2 have no underscore, unlike the other names in this group.
         */
        public static final int brakeId = GameUtils.idOfName("brake");
        public static final int brake2Id = GameUtils.idOfName("brake2");
    }

    // Enemy with idle/shoot/... states
    public static class IdleShootStateIds {
        /**
         * This class and RideEnemyStateIds declare the same nine fields with the same names. They
         * are unrelated classes, so each performs its own nine lookups on first use.
         */
        public static final int idleId = GameUtils.idOfName("_idle");
        public static final int shootId = GameUtils.idOfName("_shoot");
        public static final int destroyedId = GameUtils.idOfName("_destroyed");
        public static final int standToPlayerRideEnemyId = GameUtils.idOfName("_standToPlayerRide_enemy");
        public static final int playerRideId = GameUtils.idOfName("_playerRide");
        public static final int hurtId = GameUtils.idOfName("_hurt");
        public static final int playerRideToStandId = GameUtils.idOfName("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.idOfName("_standToPlayerRide");
        public static final int flipId = GameUtils.idOfName("_flip");
    }

    // Rideable enemy state ids
    public static class RideEnemyStateIds {
        /**
         * Same names and field names as IdleShootStateIds, in the same order.
         */
        public static final int idleId = GameUtils.idOfName("_idle");
        public static final int shootId = GameUtils.idOfName("_shoot");
        public static final int destroyedId = GameUtils.idOfName("_destroyed");
        public static final int standToPlayerRideEnemyId = GameUtils.idOfName("_standToPlayerRide_enemy");
        public static final int playerRideId = GameUtils.idOfName("_playerRide");
        public static final int hurtId = GameUtils.idOfName("_hurt");
        public static final int playerRideToStandId = GameUtils.idOfName("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.idOfName("_standToPlayerRide");
        public static final int flipId = GameUtils.idOfName("_flip");
    }

    // Tiered state ids (T1-T5)
    public static class TieredTankStateIds {
        /**
         * The tiers do not share one layout. T1, T3 and T4 have run, stand, shoot, hurt, ride and
         * flip ids. T2 has only run forward, stand, shoot and flip. T5 has machine-gun start, loop
         * and stop plus chaser and air-target shots.
         */
        public static final int t1RunForwardId = GameUtils.idOfName("T1_runForward");
        public static final int t1RunBackwardId = GameUtils.idOfName("T1_runBackward");
        public static final int t1StandId = GameUtils.idOfName("T1_stand");
        public static final int t1ShootId = GameUtils.idOfName("T1_shoot");
        public static final int t1HurtId = GameUtils.idOfName("T1_hurt");
        public static final int t1StandToPlayerRideEnemyId = GameUtils.idOfName("T1_standToPlayerRide_enemy");
        public static final int t1PlayerRideId = GameUtils.idOfName("T1_playerRide");
        public static final int t1PlayerRideToStandId = GameUtils.idOfName("T1_playerRideToStand");
        public static final int t1StandToPlayerRideId = GameUtils.idOfName("T1_standToPlayerRide");
        public static final int t1FlipId = GameUtils.idOfName("T1_flip");

        public static final int t2RunForwardId = GameUtils.idOfName("T2_runForward");
        public static final int t2StandId = GameUtils.idOfName("T2_stand");
        public static final int t2ShootId = GameUtils.idOfName("T2_shoot");
        public static final int t2FlipId = GameUtils.idOfName("T2_flip");

        public static final int t3RunForwardId = GameUtils.idOfName("T3_runForward");
        public static final int t3RunBackwardId = GameUtils.idOfName("T3_runBackward");
        public static final int t3StandId = GameUtils.idOfName("T3_stand");
        public static final int t3ShootId = GameUtils.idOfName("T3_shoot");
        public static final int t3HurtId = GameUtils.idOfName("T3_hurt");
        public static final int t3PlayerRideId = GameUtils.idOfName("T3_playerRide");
        public static final int t3StandToPlayerRideEnemyId = GameUtils.idOfName("T3_standToPlayerRide_enemy");
        public static final int t3PlayerRideToStandId = GameUtils.idOfName("T3_playerRideToStand");
        public static final int t3StandToPlayerRideId = GameUtils.idOfName("T3_standToPlayerRide");
        public static final int t3FlipId = GameUtils.idOfName("T3_flip");

        public static final int t4RunForwardId = GameUtils.idOfName("T4_runForward");
        public static final int t4RunBackwardId = GameUtils.idOfName("T4_runBackward");
        public static final int t4StandId = GameUtils.idOfName("T4_stand");
        public static final int t4HurtId = GameUtils.idOfName("T4_hurt");
        public static final int t4ShootId = GameUtils.idOfName("T4_shoot");
        public static final int t4PlayerRideId = GameUtils.idOfName("T4_playerRide");
        public static final int t4StandToPlayerRideEnemyId = GameUtils.idOfName("T4_standToPlayerRide_enemy");
        public static final int t4PlayerRideToStandId = GameUtils.idOfName("T4_playerRideToStand");
        public static final int t4StandToPlayerRideId = GameUtils.idOfName("T4_standToPlayerRide");
        public static final int t4FlipId = GameUtils.idOfName("T4_flip");

        public static final int t5RunForwardId = GameUtils.idOfName("T5_runForward");
        public static final int t5StandId = GameUtils.idOfName("T5_stand");
        public static final int t5ShootMachineGunStartId = GameUtils.idOfName("T5_shoot_machineGun_start");
        public static final int t5ShootMachineGunId = GameUtils.idOfName("T5_shoot_machineGun");
        public static final int t5ShootMachineGunStopId = GameUtils.idOfName("T5_shoot_machineGun_stop");
        public static final int t5ShootChaserId = GameUtils.idOfName("T5_shoot_chaser");
        public static final int t5FlipId = GameUtils.idOfName("T5_flip");

        /**
         * This name has no tier prefix, so it is the same "destroyed" name used by DroneStateIds,
         * WalkerStateIds and BombStateIds.
         */
        public static final int destroyedId = GameUtils.idOfName("destroyed");
        public static final int t5ShootAirTargetId = GameUtils.idOfName("T5_shoot_airTarget");
    }

    // Appreciation sound IDs
    public static class AppreciationSoundIds {
        /**
         * The names are full slash-separated paths, looked up as whole strings.
         */
        public static final int awesomeSoundId = GameUtils.idOfName("audio/gui/appreciation/awesome");
        public static final int epicSoundId = GameUtils.idOfName("audio/gui/appreciation/epic");
        public static final int flawlessSoundId = GameUtils.idOfName("audio/gui/appreciation/flawless");
        public static final int perfectSoundId = GameUtils.idOfName("audio/gui/appreciation/perfect");
        public static final int incredibleSoundId = GameUtils.idOfName("audio/gui/appreciation/incredible");
        public static final int welldoneSoundId = GameUtils.idOfName("audio/gui/appreciation/welldone");
        /**
         * soundCodeA and soundCodeB are plain mutable ints. SoundIds copies their values once,
         * when SoundIds first initializes.
         */
        public static int soundCodeA = 333;
        public static int soundCodeB = 5555;
    }

    /**
     * SoundManager's names of the two sound codes: the victory jingle (whose looping DieState and
     * RecoverState stop on the victory pose) and the fade in/out swoosh (ImageRotateAnimation's
     * fade transition stops its looping).
     */
    public static class SoundIds {
        /**
         * Reading this field first initializes AppreciationSoundIds if it has not been initialized
         * yet, which also runs that class's six idOfName calls. Because victory is a final int, it
         * holds the value soundCodeA had at that moment; later writes to soundCodeA do not reach
         * it.
         */
        public static final int victory = AppreciationSoundIds.soundCodeA;
        /**
         * Copied the same way as victory: a later change to soundCodeB leaves fadeInOut unchanged.
         */
        public static final int fadeInOut = AppreciationSoundIds.soundCodeB;
    }

    // Bullet / effect type IDs
    public static class BulletEffectIds {
        /**
         * This is the largest group. Touching any one of its fields runs every idOfName call below
         * at once.
         */
        public static final int enemyChaserId = GameUtils.idOfName("enemyChaser");
        public static final int enemyGrenadeId = GameUtils.idOfName("enemyGrenade");
        public static final int enemyBullet02Id = GameUtils.idOfName("enemyBullet02");
        public static final int energyBall110Id = GameUtils.idOfName("energyBall110");
        public static final int cannonBallId = GameUtils.idOfName("cannonBall");
        public static final int hoverBoardId = GameUtils.idOfName("hoverBoard");
        /**
         * Names containing dots, hyphens or spaces, such as this one, "machineGun-bullet" and
         * "mother tank_bullet", are passed exactly as written.
         */
        public static final int airStrike11Id = GameUtils.idOfName("airStrike1.1");
        public static final int airStrike12Id = GameUtils.idOfName("airStrike1.2");
        public static final int airStrike13Id = GameUtils.idOfName("airStrike1.3");
        public static final int playerBouncingBulletIdleId = GameUtils.idOfName("playerBouncingBullet_idle");
        public static final int playerBouncingBulletId = GameUtils.idOfName("playerBouncingBullet");
        public static final int playerBouncingBulletIdleCrId = GameUtils.idOfName("playerBouncingBullet_idle_CR");
        public static final int playerBouncingBulletCrId = GameUtils.idOfName("playerBouncingBullet_CR");
        public static final int airStrikeLandId = GameUtils.idOfName("airStrikeLand");
        public static final int airStrike2CrId = GameUtils.idOfName("airStrike2_CR");
        public static final int targetLockId = GameUtils.idOfName("targetLock");
        public static final int targetMarkerStartId = GameUtils.idOfName("targetMarker_start");
        public static final int targetMarkerLoopId = GameUtils.idOfName("targetMarker_loop");
        public static final int weakSpotId = GameUtils.idOfName("weakSpot");
        public static final int weakSpotIdleId = GameUtils.idOfName("weakSpotIdle");
        public static final int airStrike23Id = GameUtils.idOfName("airStrike2.3");
        public static final int scifiBullet61Id = GameUtils.idOfName("scifiBullet6_1");

        /**
         * "enemyBullet02.1" and "enemyBullet02" are different strings, each with its own lookup.
         */
        public static final int enemyBullet021Id = GameUtils.idOfName("enemyBullet02.1");

        public static final int helicopterBulletId = GameUtils.idOfName("helicopter1_bullet");
        public static final int enemyGrenade4Id = GameUtils.idOfName("enemyGrenade4");
        public static final int giantRoboFireBallId = GameUtils.idOfName("giantRobo_fireBall");
        public static final int enemyGrenade2Id = GameUtils.idOfName("enemyGrenade2");
        public static final int enemyGrenadeHelicopterId = GameUtils.idOfName("enemyGrenadeHelicopter");
        public static final int enemyGrenade3Id = GameUtils.idOfName("enemyGrenade3");
        public static final int scifiBullet19Id = GameUtils.idOfName("scifiBullet19");
        public static final int rocket2Id = GameUtils.idOfName("rocket2");
        public static final int wreakBallId = GameUtils.idOfName("wreakBall");
        public static final int spikyBallId = GameUtils.idOfName("spikyBall");
        public static final int playerMgDroneId = GameUtils.idOfName("playerMgDrone");

        public static final int scifiBullet91Id = GameUtils.idOfName("scifiBullet9_1");
        public static final int scifiBullet92Id = GameUtils.idOfName("scifiBullet9_2");

        public static final int scifiBullet101Id = GameUtils.idOfName("scifiBullet10.1");

        public static final int scifiBullet111Id = GameUtils.idOfName("scifiBullet11_1");

        public static final int rocket3Id = GameUtils.idOfName("rocket3");
        public static final int rocketT5Id = GameUtils.idOfName("rocket_T5");
        public static final int rocket4Id = GameUtils.idOfName("rocket4");
        public static final int rocket5Id = GameUtils.idOfName("rocket5");
        public static final int rocket6Id = GameUtils.idOfName("rocket6");
        public static final int rocket7Id = GameUtils.idOfName("rocket7");
        public static final int rocket8Id = GameUtils.idOfName("rocket8");
        public static final int rocket10Id = GameUtils.idOfName("rocket10");
        public static final int rocket12Id = GameUtils.idOfName("rocket12");
        public static final int rocket15Id = GameUtils.idOfName("rocket15");
        public static final int rocket16Id = GameUtils.idOfName("rocket16");
        public static final int comodoId = GameUtils.idOfName("CE_comodo");
        public static final int humanTurretBulletId = GameUtils.idOfName("humanTurret_bullet");
        public static final int submarine1BulletId = GameUtils.idOfName("submarine1_bullet");
        public static final int submarine2BulletId = GameUtils.idOfName("submarine2_bullet");
        public static final int scifiBullet21Id = GameUtils.idOfName("scifiBullet21");
        public static final int playerMachineGun11Id = GameUtils.idOfName("playerMachineGun11");
        /**
         * The space inside the name is part of the key passed to idOfName.
         */
        public static final int motherTankBulletId = GameUtils.idOfName("mother tank_bullet");
        public static final int rocket14Id = GameUtils.idOfName("rocket14");
        public static final int rocket11NinjaId = GameUtils.idOfName("rocket11_ninja");
        public static final int smallGuyEnemyBullet5Id = GameUtils.idOfName("smallGuy_enemyBullet5");
        public static final int energyBall116Id = GameUtils.idOfName("energyBall116");
        public static final int energyBall118Id = GameUtils.idOfName("energyBall118");
        public static final int energyBall117Id = GameUtils.idOfName("energyBall117");
        public static final int spaceGrabberBulletDropId = GameUtils.idOfName("spaceGrabberBullet_drop");
        public static final int spaceGrabberBulletId = GameUtils.idOfName("spaceGrabberBullet");
        public static final int shipBossBulletId = GameUtils.idOfName("shipBoss_bullet");
        public static final int rocket8BazookaId = GameUtils.idOfName("rocket8_bazooka");
        /**
         * The hyphen is part of the name.
         */
        public static final int machineGunBulletId = GameUtils.idOfName("machineGun-bullet");
        public static final int playerMachineGunId = GameUtils.idOfName("playerMachineGun");
        public static final int playerMachineGun3Id = GameUtils.idOfName("playerMachineGun3");
        public static final int droneMachineGunId = GameUtils.idOfName("droneMachineGun");
        public static final int playerMachineGunImpact3Id = GameUtils.idOfName("playerMachineGun_impact3");
        public static final int playerHammerGunBulletId = GameUtils.idOfName("playerHammerGunBullet");
        public static final int rocket16WaterId = GameUtils.idOfName("rocket16_water");
        public static final int waveSmallId = GameUtils.idOfName("wave_small");
        public static final int waveMediumId = GameUtils.idOfName("wave_medium");
        public static final int waveBigId = GameUtils.idOfName("wave_big");


    }

    // Start/loop/end and action IDs
    public static class PlayerActionIds {
        /**
         * start, loop and end are generic names, not tied to any one action in this group.
         */
        public static final int startId = GameUtils.idOfName("start");
        public static final int loopId = GameUtils.idOfName("loop");
        public static final int endId = GameUtils.idOfName("end");
        public static final int airStrikeId = GameUtils.idOfName("airStrike");
        public static final int customControlId = GameUtils.idOfName("customControl");
        public static final int gunSwitchingId = GameUtils.idOfName("gun_switching");
        public static final int jumpToLowerPlatformId = GameUtils.idOfName("jumpToLowerPlatform");
        public static final int switchActivationId = GameUtils.idOfName("switchActivation");
        public static final int tankEntryId = GameUtils.idOfName("tankEntry");
        public static final int tankExitId = GameUtils.idOfName("tankExit");
        public static final int explosiveId = GameUtils.idOfName("explosive");
        public static final int droneId = GameUtils.idOfName("drone");

    }

    // Explosion state IDs
    public static class ExplosionStateIds {
        /**
         * idleId passes "idle", like GameConstants.idleId and BombStateIds.idleId.
         */
        public static final int idleId = GameUtils.idOfName("idle");
        public static final int blastId = GameUtils.idOfName("blast");
        public static final int afterDieId = GameUtils.idOfName("afterDie");
    }

    public static class FlyStateIds {
        /**
         * Passes "fly", the same name as FlightModeIds.flyId.
         */
        public static final int flyId = GameUtils.idOfName("fly");
    }

    public static class SizeStateIds {
        /**
         * Three names looked up on first use of this class.
         */
        public static final int smallId = GameUtils.idOfName("small");
        public static final int bigId = GameUtils.idOfName("big");
        public static final int bigLeftId = GameUtils.idOfName("bigLeft");
    }

    public static class BombStateIds{
        /**
         * BOMB_SITE_STATES extends this class without adding fields. A read through that name
         * still resolves to, and initializes, only BombStateIds.
         */
        public static final int blinkId = GameUtils.idOfName("blink");
        public static final int blinkLoopId = GameUtils.idOfName("blink_loop");
        public static final int destroyedId = GameUtils.idOfName("destroyed");
        public static final int idleId = GameUtils.idOfName("idle");
        public static final int bombDefusedId = GameUtils.idOfName("bombDefused");
    }

    /** BombSite's name of BombStateIds (same five ids; statics inherited). */
    public static class BOMB_SITE_STATES extends BombStateIds {
    }

    public static class BruteStateIds {
        /**
         * Most actions come in two forms: a plain name and the same action with a "weapon_"
         * prefix, each with its own lookup.
         */
        public static final int attackId = GameUtils.idOfName("attack");
        public static final int weaponAttackId = GameUtils.idOfName("weapon_attack");
        public static final int chargeId = GameUtils.idOfName("charge");
        public static final int weaponChargeId = GameUtils.idOfName("weapon_charge");
        public static final int dieFallId = GameUtils.idOfName("die_fall");

        public static final int getUpBackId = GameUtils.idOfName("getUpBack");
        public static final int getUpFrontId = GameUtils.idOfName("getUpFront");

        public static final int weaponGetUpBackId = GameUtils.idOfName("weapon_getUpBack");
        public static final int weaponGetUpFrontId = GameUtils.idOfName("weapon_getUpFront");

        public static final int grabbedId = GameUtils.idOfName("grabbed");
        public static final int weaponGrabbedId = GameUtils.idOfName("weapon_grabbed");

        /**
         * These use underscored names such as "jump_start", which differ from WeaponStateIds'
         * "jumpStart" and PlayerAnimationIds' "jump_start1".
         */
        public static final int jumpStartId = GameUtils.idOfName("jump_start");
        public static final int jumpInAirId = GameUtils.idOfName("jump_inAir");
        public static final int jumpLandId = GameUtils.idOfName("jump_land");
        public static final int stand1Id = GameUtils.idOfName("stand1");

        public static final int weaponJumpStartId = GameUtils.idOfName("weapon_jump_start");
        public static final int weaponJumpInAirId = GameUtils.idOfName("weapon_jump_inAir");
        public static final int weaponJumpLandId = GameUtils.idOfName("weapon_jump_land");
        public static final int weaponStand1Id = GameUtils.idOfName("weapon_stand1");

        public static final int rollStartId = GameUtils.idOfName("rollStart");
        public static final int rollLoopId = GameUtils.idOfName("rollLoop");
        public static final int rollEndId = GameUtils.idOfName("rollEnd");
    }

    // Player animation state IDs
    public static class PlayerAnimationIds {
        /**
         * Besides the fixed ids, this class has methods that choose between variants at run time.
         */
        public static final int standId = GameUtils.idOfName("stand");
        public static final int runId = GameUtils.idOfName("run");
        public static final int jumpStart1Id = GameUtils.idOfName("jump_start1");
        public static final int jumpInAir1Id = GameUtils.idOfName("jump_inAir1");
        public static final int jumpStart2Id = GameUtils.idOfName("jump_start2");
        public static final int jumpInAir2Id = GameUtils.idOfName("jump_inAir2");
        public static final int jumpLandStandId = GameUtils.idOfName("jump_landStand");
        public static final int jumpLandRunId = GameUtils.idOfName("jump_landRun");
        public static final int specialAttack1StartId = GameUtils.idOfName("specialAttack1Start");
        public static final int specialAttack1LoopId = GameUtils.idOfName("specialAttack1Loop");
        public static final int specialAttack1EndId = GameUtils.idOfName("specialAttack1End");
        public static final int grabId = GameUtils.idOfName("grab");
        public static final int grabThrow1Id = GameUtils.idOfName("grabThrow1");
        public static final int grabThrow2Id = GameUtils.idOfName("grabThrow2");
        public static final int hurtBack1Id = GameUtils.idOfName("hurtBack1");
        /**
         * Passes the same name as hurtBack1Id through a separate call. hurtFront1AltId does the
         * same with hurtFront1Id.
         */
        public static final int hurtBack1AltId = GameUtils.idOfName("hurtBack1");
        public static final int hurtFront1Id = GameUtils.idOfName("hurtFront1");
        public static final int hurtFront1AltId = GameUtils.idOfName("hurtFront1");
        public static final int hurtFallId = GameUtils.idOfName("hurt_fall");
        public static final int dieId = GameUtils.idOfName("die");
        public static final int grabThrowFrontId = GameUtils.idOfName("grabThrowFront");
        public static final int grabThrowBackId = GameUtils.idOfName("grabThrowBack");
        public static final int downKickId = GameUtils.idOfName("downKick");
        public static final int downKickKnockBackId = GameUtils.idOfName("downKickKnockBack");
        public static final int upKickId = GameUtils.idOfName("upKick");
        public static final int upKick1Id = GameUtils.idOfName("upKick1");
        public static final int hurtBigStartId = GameUtils.idOfName("hurtBigStart");
        public static final int hurtBigInAirId = GameUtils.idOfName("hurtBigInAir");
        public static final int hurtBigLandId = GameUtils.idOfName("hurtBigLand");
        public static final int getUpId = GameUtils.idOfName("getUp");
        public static final int shootHeavyGunId = GameUtils.idOfName("shoot_heavyGun");
        public static final int shootMachineGunId = GameUtils.idOfName("shoot_machineGun");
        public static final int shootKnifeId = GameUtils.idOfName("shoot_knife");
        public static final int shootBazookaGunId = GameUtils.idOfName("shoot_bazookaGun");
        public static final int shootGatlingGunId = GameUtils.idOfName("shoot_gatlingGun");
        public static final int shootHeavyGunInAirId = GameUtils.idOfName("shoot_heavyGunInAir");
        public static final int shootMachineGunInAirId = GameUtils.idOfName("shoot_machineGunInAir");
        public static final int shootKnifeInAirId = GameUtils.idOfName("shoot_knifeInAir");
        public static final int shootBazookaGunInAirId = GameUtils.idOfName("shoot_bazookaGunInAir");
        public static final int shootGatlingGunInAirId = GameUtils.idOfName("shoot_gatlingGunInAir");
        public static final int victoryId = GameUtils.idOfName("victory");
        public static final int weaponPickUpId = GameUtils.idOfName("weaponPickUp");
        public static final int weaponStandId = GameUtils.idOfName("weaponStand");
        public static final int weaponRunId = GameUtils.idOfName("weaponRun");
        /**
         * "weaponJump_start" here differs from BruteStateIds' "weapon_jump_start", so the two
         * fields are lookups for different names.
         */
        public static final int weaponJumpStartAltId = GameUtils.idOfName("weaponJump_start");
        public static final int weaponJumpInAirAltId = GameUtils.idOfName("weaponJump_inAir");
        public static final int weaponJumpLandStandId = GameUtils.idOfName("weaponJump_landStand");
        public static final int weaponJumpLandRunId = GameUtils.idOfName("weaponJump_landRun");
        public static final int weaponUpKickId = GameUtils.idOfName("weaponUpKick");
        public static final int weaponDownKickId = GameUtils.idOfName("weaponDownKick");
        public static final int weaponDownKickKnockBackId = GameUtils.idOfName("weaponDownKickKnockBack");
        public static final int weaponDieId = GameUtils.idOfName("weaponDie");
        public static final int weaponGetUpId = GameUtils.idOfName("weaponGetUp");


        /**
         * For example, a draw of 4 gives the name "hurtSmall4".
         */
        public static int randomHurtSmallId() {
            // The key is built on each call, so unlike the fields this lookup repeats every time
            // instead of once at class init. The key suffix is whatever GameUtils.randomIntInRange returns.
            return GameUtils.idOfName("hurtSmall" + GameUtils.randomIntInRange(1, 6));
        }

        /**
         * Same scheme as randomHurtSmallId with the prefix "hurtSmallLaser": a draw of 3 gives
         * "hurtSmallLaser3". A new lookup runs on every call.
         */
        public static int randomHurtSmallLaserId() {
            return GameUtils.idOfName("hurtSmallLaser" + GameUtils.randomIntInRange(1, 6));
        }

        /**
         * Returns one of two fields already resolved at class initialization, so no idOfName call
         * happens here.
         */
        public static int randomJumpInAirId() {
            // Only a 0 from GameUtils.randomIntInRange(0, 2) picks variant 1; every other value falls
            // through to variant 2.
            if (GameUtils.randomIntInRange(0, 2) == 0)
                return jumpInAir1Id;
            return jumpInAir2Id;
        }

        /**
         * Uses the same split as randomJumpInAirId, but each method makes its own draw. A caller
         * that uses both cannot count on getting matching start and in-air variants.
         */
        public static int randomJumpStartId() {
            if (GameUtils.randomIntInRange(0, 2) == 0)
                return jumpStart1Id;
            return jumpStart2Id;
        }
    }

    // Upgrade screen IDs
    public static class UpgradeScreenIds {
        /**
         * All four ids stay 0, the default for static ints, until registerScreenIds runs. Code
         * that reads them earlier gets 0.
         */
        public static int levelCompleteScreenId;
        public static int levelOverScreenId;
        public static int menuScreenId;
        public static int boosterScreenId;

        /**
         * Resolves each screen name through AppStateChecker.stringToId, not GameUtils.idOfName.
         * menuScreenId is assigned before it is copied into Constants.CustomSpots.UPGRADE_SCREEN,
         * so that copy receives the resolved value rather than 0. Calling this method again
         * repeats every lookup and overwrites all five fields.
         */
        public static void registerScreenIds() {
            levelCompleteScreenId = AppStateChecker.stringToId("upgrade_screen_level_complete");
            levelOverScreenId = AppStateChecker.stringToId("upgrade_screen_level_over");
            menuScreenId = AppStateChecker.stringToId("upgrade_screen_menu");
            // The copy holds whatever menuScreenId is at this moment. A later write to either
            // field does not update the other.
            Constants.CustomSpots.UPGRADE_SCREEN = menuScreenId;
            boosterScreenId = AppStateChecker.stringToId("screen_booster");
        }
    }

    public static int magicNumber = 12357;

    public static String payloadA = "YOUR_PLAY_GAMES_ID_1";

    public static String payloadB = "YOUR_PLAY_GAMES_ID_2";
}
