package com.taltavik.newgameproject;

import util.AppStateChecker;
import util.GameUtils;

public class GameConstants {
    /**
     * Static fields initialize in declaration order, so this runs before curveTable and every id
     * lookup below. The value is about 596.34, since 596 squared is 355216 and 597 squared is
     * 356409.
     */
    public static final float sqrtConstant = computeSqrtConstant();

    /**
     * Recomputes the root on every call; sqrtConstant holds the value computed once. The cast
     * narrows the double result to float precision.
     */
    public static float computeSqrtConstant() {
        return (float) Math.sqrt(355625.0);
    }
    /**
     * final fixes only the array reference, so any caller can still overwrite entries. Valid
     * indices are 0 to 58. The largest entry, 280, sits at indices 34 and 35. Entries 36 to 58
     * repeat entries 33 down to 11 in reverse order.
     */
    public static final float[] curveTable = new float[] {
            0,1,3,6,10,15,21,28,36,45,20,4,27,49,70,90,109,127,144,160,175,189,202,214,225,235,244,252,259,265,270,274,277,279,280,280,279,277,274,270,265,259,252,244,235,225,214,202,189,175,160,144,127,109,90,70,49,27,4
    };

    /**
     * Not final: this and the settings below can be reassigned from anywhere, so a copy cached
     * elsewhere can go stale.
     */
    public static int sizeLimit = 96;
    public static float defaultRange = 100f;
    public static String currentName = "";
    public static String chainingLevelsKey = "CHAINING_LEVELS";

    // Common state IDs resolved once through GameUtils.o(...)
    public static final int testId = GameUtils.o("test");
    public static final int test2Id = GameUtils.o("test2");
    public static final int test3Id = GameUtils.o("test3");
    public static final int offId = GameUtils.o("off");
    public static final int onId = GameUtils.o("on");
    public static final int leverOnIdleId = GameUtils.o("lever_on_idle");
    public static final int leverOffIdleId = GameUtils.o("lever_off_idle");
    public static final int leverOnToOffId = GameUtils.o("lever_on_to_off");
    public static final int leverOffToOnId = GameUtils.o("lever_off_to_on");
    public static final int springNormalId = GameUtils.o("springNormal");
    public static final int springId = GameUtils.o("spring");
    public static final int evilNormalId = GameUtils.o("evilnormal");
    public static final int evilAttackId = GameUtils.o("evilAttck");
    public static final int scareId = GameUtils.o("scare");
    public static final int scareBlastId = GameUtils.o("scareBlast");
    public static final int inId = GameUtils.o("in");
    public static final int outId = GameUtils.o("out");
    public static final int defaultAnimId = GameUtils.o("a");
    public static final int aLandingId = GameUtils.o("a_landing");
    public static final int landId = GameUtils.o("land");
    public static final int standId = GameUtils.o("stand");
    public static final int l2RId = GameUtils.o("l2R");
    public static final int parachuteIdleId = GameUtils.o("parachute_idle");
    public static final int idleId = GameUtils.o("idle");
    public static final int parachuteLandingId = GameUtils.o("parachute_landing");
    public static final int landingId = GameUtils.o("landing");

    public static int gameYear = 2008;

    public static int chainDepth = 4;

    /**
     * 65536 is 2 to the 16th, so 1.5 scales to 98304 and one scaled unit equals 1/65536. This is
     * not final, so any code can change the scale at runtime.
     */
    public static float fixedPointScale = 65536;

    // Type id group checks
    public static boolean isType19To23OrRelated(int id) {
        // These groups overlap. 49 also passes isType45To49, 316 passes isType36To39Or316, 318
        // passes isType53To62OrRelated, and 4004 passes isType4001To4004Or7000. The order in which
        // checks are tested therefore decides which one such an id matches first.
        return isType19To23(id) || id == 34 || id == 344 || id == 317 || id == 318 || id == 319 || id == 2001 || id == 2002
                || id == 2003 || id == 4004 || id == 49 || id == 316;
    }

    public static boolean isType4001To4004Or7000(int id) {
        // True for exactly 4001, 4002, 4003, 4004 and 7000. 4004 also passes
        // isType19To23OrRelated.
        return id == 7000 || id == 4003 || id == 4004 || id == 4001 || id == 7000 || id == 4002;
    }

    public static boolean isType19To23(int id) {
        return id == 19 || id == 20 || id == 21 || id == 22 || id == 23;
    }

    public static boolean isType36To39Or316(int id) {
        // && binds tighter than ||, so this reads as (36 to 39 inclusive) or 316.
        return id >= 36 && id <= 39 || id == 316;
    }

    public static boolean isType300To308(int id) {
        // Both bounds are inclusive, giving nine ids, 300 through 308.
        return id >= 300 && id <= 308;
    }

    public static boolean isType53To62OrRelated(int id) {
        // Despite the name, 55 to 60 return false. Only 53, 54, 61 and 62 from that range pass,
        // plus 84, 318 and 346.
        return id == 62 || id == 318 || id == 53 || id == 346 || id == 61 || id == 84 || id == 54;
    }

    public static boolean isType45To49(int id) {
        // 49 also passes isType19To23OrRelated, so this group is not disjoint from it.
        return id == 45 || id == 46 || id == 47 || id == 48 || id == 49;
    }

    public static boolean isType5001To5004(int id) {
        // Exactly the four ids 5001 to 5004; the order of the tests does not change the result.
        return id == 5001 || id == 5003 || id == 5002 || id == 5004;
    }

    // GUI control, settings and shop state IDs
    public static class ControlStateIds {
        /**
         * A nested class initializes on its own first use, not together with GameConstants. Its
         * lookups run only when one of its fields is first read.
         */
        public static final int controlInId = GameUtils.o("control_in");
        public static final int controlOutId = GameUtils.o("control_out");
        public static final int controlIdleId = GameUtils.o("controlIdle");
        public static final int controlPauseInId = GameUtils.o("control_pause_in");
        public static final int controlPauseOutId = GameUtils.o("control_pause_out");
        public static final int controlButton1PressId = GameUtils.o("controlbutton1Press");
        public static final int controlButton2PressId = GameUtils.o("controlbutton2Press");
        public static final int controlChangePositionPressId = GameUtils.o("control_changePositionPress");
        public static final int leaderButtonIdleId = GameUtils.o("leaderButtonIdle");
        public static final int leaderButtonIdleAchivementPressId = GameUtils.o("leaderButtonIdle_achivement_press");
        public static final int leaderButtonIdleLeaderBoardPressId = GameUtils.o("leaderButtonIdle_leaderBoard_press");
        public static final int leaderButtonOffId = GameUtils.o("leaderButton_off");
        public static final int leaderButtonOnId = GameUtils.o("leaderButton_on");
        public static final int entryId = GameUtils.o("entry");
        public static final int exitId = GameUtils.o("exit");
        /**
         * Same key as the top-level idleId, ExplosionStateIds.idleId and BombStateIds.idleId.
         */
        public static final int idleId = GameUtils.o("idle");
        public static final int resumeClickId = GameUtils.o("resumeClick");
        public static final int countdownId = GameUtils.o("countdown");
        public static final int restartClickId = GameUtils.o("restartClick");
        public static final int homeClickId = GameUtils.o("homeClick");
        public static final int settingControlsPressId = GameUtils.o("settingIdle_controls_press");
        public static final int settingFacebookPressId = GameUtils.o("settingIdle_facebook_press");
        public static final int settingFeedbackPressId = GameUtils.o("settingIdle_feedback_press");
        public static final int musicOffId = GameUtils.o("music_off");
        public static final int musicOnId = GameUtils.o("music_on");
        public static final int soundOffId = GameUtils.o("sound_off");
        public static final int soundOnId = GameUtils.o("sound_on");
        public static final int vibrationOffId = GameUtils.o("vibration_off");
        public static final int vibrationOnId = GameUtils.o("vibration_on");
        public static final int settingOffId = GameUtils.o("setting_off");
        public static final int settingOnId = GameUtils.o("setting_on");
        public static final int settingIdleId = GameUtils.o("settingIdle");
        public static final int shopBulletPressId = GameUtils.o("shopIdle_bullet_press");
        public static final int shopLivePressId = GameUtils.o("shopIdle_live_press");
        public static final int shopOnId = GameUtils.o("shop_on");
        public static final int shopIdleId = GameUtils.o("shopIdle");
        public static final int shopOffId = GameUtils.o("shop_off");
        public static final int controlClickId = GameUtils.o("controlClick");
    }

    public static class LevelScreenIds {

        public static final int levelSelectClickId = GameUtils.o("levelSelectClick");
        public static final int levelFailedIdleId = GameUtils.o("levelFailedIdle");

        public static final int bgId = GameUtils.o("bg");
        /**
         * Same key as ControlStateIds.resumeClickId.
         */
        public static final int resumeClickId = GameUtils.o("resumeClick");
    }

    public static class DroneStateIds{
        public static final int machineGunDroneFlyId = GameUtils.o("machineGunDroneFly");
        public static final int machineGunDroneShootId = GameUtils.o("machineGunDroneShoot");
        public static final int destroyedId = GameUtils.o("destroyed");
        public static final int heavyDroneFlyId = GameUtils.o("heavyDroneFly");
        public static final int heavyDroneShootId = GameUtils.o("heavyDroneShoot");
        /**
         * Passes the same key as destroyedId and destroyedThirdId here. It also matches
         * BombStateIds.destroyedId, WalkerStateIds.destroyedId and TieredTankStateIds.destroyedId.
         */
        public static final int destroyedAltId = GameUtils.o("destroyed");
        public static final int healerDroneFlyId = GameUtils.o("healerDroneFly");
        public static final int healerDroneShootId = GameUtils.o("healerDroneShoot");
        public static final int healerDroneShoot2Id = GameUtils.o("healerDroneShoot2");
        public static final int destroyedThirdId = GameUtils.o("destroyed");
    }

    /** The name app/drones' chaser drones read the drone animation ids by: the same ids. */
    public static class DroneAnimations extends DroneStateIds {
    }

    public static class MasterSlaveIds{
        public static final int slaveId = GameUtils.o("slave");
        public static final int masterAnticipationId = GameUtils.o("master_anticipation");
        public static final int masterId = GameUtils.o("master");
    }

    public static class WalkerStateIds{
        public static final int walkForwardId = GameUtils.o("walkForward");
        public static final int destroyedId = GameUtils.o("destroyed");
        /**
         * Same key as the top-level standId, ShootStandIds.standId and PlayerAnimationIds.standId.
         */
        public static final int standId = GameUtils.o("stand");
    }

    public static class HawkStateIds{
        public static final int hawkId = GameUtils.o("_hawk");
        public static final int hawkDestroyedId = GameUtils.o("_hawkDestroyed");
        public static final int hawkFlipId = GameUtils.o("_hawkFlip");
        public static final int hawkStandToPlayerRideEnemyId = GameUtils.o("_hawkStandToPlayerRide_enemy");
        public static final int hawkPlayerRideId = GameUtils.o("_hawkPlayerRide");
        public static final int hawkPlayerRideToStandId = GameUtils.o("_hawkPlayerRideToStand");
        public static final int hawkStandToPlayerRideId = GameUtils.o("_hawkStandToPlayerRide");
        public static final int hawkShootId = GameUtils.o("_hawkShoot");
        public static final int hunterId = GameUtils.o("_hunter");
        public static final int hunterDestroyedId = GameUtils.o("_hunterdestroyed");
        public static final int hurtId = GameUtils.o("_hurt");
    }

    // Shoot / stand state IDs
    public static class ShootStandIds {
        /**
         * No leading underscore, unlike EnemyStateIds.shootId and EnemyStateIds.standId.
         */
        public static final int shootId = GameUtils.o("shoot");
        public static final int standId = GameUtils.o("stand");
    }

    /** Bullet animations: LASER is the laser bullet's default animation (app.bullet.LaserBullet). */
    public static class BulletAnimation {
        public static final int LASER = GameUtils.o("laser");
    }

    /** The ride machine guns' shoot/stand ids under PlayerTank's name (PlayerSubmarine reads ShootStandIds). */
    public static class MachineGunStateIds extends ShootStandIds {
    }

    // IDs for enemy weapon
    public static class WeaponStateIds {
        public static final int bazookaId = GameUtils.o("_bazooka");
        public static final int heavyId = GameUtils.o("_heavy");
        public static final int multiId = GameUtils.o("_multi");
        public static final int gunId = GameUtils.o("_gun");
        public static final int gunShieldId = GameUtils.o("_gunShield");
        public static final int knifeShieldId = GameUtils.o("_knifeShield");
        public static final int knifeId = GameUtils.o("_knife");

        // 3 states for jump
        public static final int jumpStartId = GameUtils.o("jumpStart");
        public static final int jumpLoopId = GameUtils.o("jumpLoop");
        public static final int jumpEndId = GameUtils.o("jumpEnd");

        // 3 states for rollJump
        public static final int rollJumpStartId  = GameUtils.o("rollJumpStart");
        public static final int rollJumpLoopId = GameUtils.o("rollJumpLoop");
        public static final int rollJumpEndId = GameUtils.o("rollJumpEnd");

        // same key as jumpLoopId
        public static final int jumpLoopAltId = GameUtils.o("jumpLoop");
    }





    // Flight mode IDs
    public static class FlightModeIds {
        /**
         * The only key in this class that starts with a capital letter.
         */
        public static final int manualId = GameUtils.o("Manual");
        public static final int autoId = GameUtils.o("auto");
        public static final int flyId = GameUtils.o("fly");
    }

    // Enemy generic state IDs
    public static class EnemyStateIds {
        public static final int shootId = GameUtils.o("_shoot");
        public static final int destroyedId = GameUtils.o("_destroyed");
        /**
         * The underscore makes this a different key from the top-level standId and
         * ShootStandIds.standId.
         */
        public static final int standId = GameUtils.o("_stand");
        public static final int walkId = GameUtils.o("_walk");
        public static final int hurtId = GameUtils.o("_hurt");
        public static final int playerRideId = GameUtils.o("_playerRide");
        public static final int standToPlayerRideEnemyId = GameUtils.o("_standToPlayerRide_enemy");
        public static final int playerRideToStandId = GameUtils.o("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.o("_standToPlayerRide");
        public static final int walkBackwardId = GameUtils.o("_walkBackward");
        public static final int flipId = GameUtils.o("_flip");

        /**
         * These two keys lack the leading underscore that every other key in this class carries.
         */
        public static final int brakeId = GameUtils.o("brake");
        public static final int brake2Id = GameUtils.o("brake2");
    }

    // Enemy with idle/shoot/... states
    public static class IdleShootStateIds {
        public static final int idleId = GameUtils.o("_idle");
        public static final int shootId = GameUtils.o("_shoot");
        public static final int destroyedId = GameUtils.o("_destroyed");
        public static final int standToPlayerRideEnemyId = GameUtils.o("_standToPlayerRide_enemy");
        public static final int playerRideId = GameUtils.o("_playerRide");
        public static final int hurtId = GameUtils.o("_hurt");
        public static final int playerRideToStandId = GameUtils.o("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.o("_standToPlayerRide");
        public static final int flipId = GameUtils.o("_flip");
    }

    // Rideable enemy state ids
    public static class RideEnemyStateIds {
        /**
         * Field for field, the same keys as IdleShootStateIds.
         */
        public static final int idleId = GameUtils.o("_idle");
        public static final int shootId = GameUtils.o("_shoot");
        public static final int destroyedId = GameUtils.o("_destroyed");
        public static final int standToPlayerRideEnemyId = GameUtils.o("_standToPlayerRide_enemy");
        public static final int playerRideId = GameUtils.o("_playerRide");
        public static final int hurtId = GameUtils.o("_hurt");
        public static final int playerRideToStandId = GameUtils.o("_playerRideToStand");
        public static final int standToPlayerRideId = GameUtils.o("_standToPlayerRide");
        public static final int flipId = GameUtils.o("_flip");
    }

    // Tiered state ids (T1-T5)
    public static class TieredTankStateIds {
        public static final int t1RunForwardId = GameUtils.o("T1_runForward");
        public static final int t1RunBackwardId = GameUtils.o("T1_runBackward");
        public static final int t1StandId = GameUtils.o("T1_stand");
        public static final int t1ShootId = GameUtils.o("T1_shoot");
        public static final int t1HurtId = GameUtils.o("T1_hurt");
        public static final int t1StandToPlayerRideEnemyId = GameUtils.o("T1_standToPlayerRide_enemy");
        public static final int t1PlayerRideId = GameUtils.o("T1_playerRide");
        public static final int t1PlayerRideToStandId = GameUtils.o("T1_playerRideToStand");
        public static final int t1StandToPlayerRideId = GameUtils.o("T1_standToPlayerRide");
        public static final int t1FlipId = GameUtils.o("T1_flip");

        public static final int t2RunForwardId = GameUtils.o("T2_runForward");
        public static final int t2StandId = GameUtils.o("T2_stand");
        public static final int t2ShootId = GameUtils.o("T2_shoot");
        public static final int t2FlipId = GameUtils.o("T2_flip");

        public static final int t3RunForwardId = GameUtils.o("T3_runForward");
        public static final int t3RunBackwardId = GameUtils.o("T3_runBackward");
        public static final int t3StandId = GameUtils.o("T3_stand");
        public static final int t3ShootId = GameUtils.o("T3_shoot");
        public static final int t3HurtId = GameUtils.o("T3_hurt");
        public static final int t3PlayerRideId = GameUtils.o("T3_playerRide");
        public static final int t3StandToPlayerRideEnemyId = GameUtils.o("T3_standToPlayerRide_enemy");
        public static final int t3PlayerRideToStandId = GameUtils.o("T3_playerRideToStand");
        public static final int t3StandToPlayerRideId = GameUtils.o("T3_standToPlayerRide");
        public static final int t3FlipId = GameUtils.o("T3_flip");

        public static final int t4RunForwardId = GameUtils.o("T4_runForward");
        public static final int t4RunBackwardId = GameUtils.o("T4_runBackward");
        public static final int t4StandId = GameUtils.o("T4_stand");
        public static final int t4HurtId = GameUtils.o("T4_hurt");
        public static final int t4ShootId = GameUtils.o("T4_shoot");
        public static final int t4PlayerRideId = GameUtils.o("T4_playerRide");
        public static final int t4StandToPlayerRideEnemyId = GameUtils.o("T4_standToPlayerRide_enemy");
        public static final int t4PlayerRideToStandId = GameUtils.o("T4_playerRideToStand");
        public static final int t4StandToPlayerRideId = GameUtils.o("T4_standToPlayerRide");
        public static final int t4FlipId = GameUtils.o("T4_flip");

        public static final int t5RunForwardId = GameUtils.o("T5_runForward");
        public static final int t5StandId = GameUtils.o("T5_stand");
        public static final int t5ShootMachineGunStartId = GameUtils.o("T5_shoot_machineGun_start");
        public static final int t5ShootMachineGunId = GameUtils.o("T5_shoot_machineGun");
        public static final int t5ShootMachineGunStopId = GameUtils.o("T5_shoot_machineGun_stop");
        public static final int t5ShootChaserId = GameUtils.o("T5_shoot_chaser");
        public static final int t5FlipId = GameUtils.o("T5_flip");

        /**
         * The only key in this class without a tier prefix. T2 and T5 define no hurt or ride
         * states.
         */
        public static final int destroyedId = GameUtils.o("destroyed");
        public static final int t5ShootAirTargetId = GameUtils.o("T5_shoot_airTarget");
    }

    // Appreciation sound IDs
    public static class AppreciationSoundIds {
        /**
         * These keys are asset-style paths rather than state names. This class also holds two
         * mutable ints beside the final ids.
         */
        public static final int awesomeSoundId = GameUtils.o("audio/gui/appreciation/awesome");
        public static final int epicSoundId = GameUtils.o("audio/gui/appreciation/epic");
        public static final int flawlessSoundId = GameUtils.o("audio/gui/appreciation/flawless");
        public static final int perfectSoundId = GameUtils.o("audio/gui/appreciation/perfect");
        public static final int incredibleSoundId = GameUtils.o("audio/gui/appreciation/incredible");
        public static final int welldoneSoundId = GameUtils.o("audio/gui/appreciation/welldone");
        public static int soundCodeA = 333;
        public static int soundCodeB = 5555;
    }

    /**
     * SoundManager's names of the two sound codes: the victory jingle (whose looping DieState and
     * RecoverState stop on the victory pose) and the fade in/out swoosh (ImageRotateAnimation's
     * fade transition stops its looping).
     */
    public static class SoundIds {
        public static final int victory = AppreciationSoundIds.soundCodeA;
        public static final int fadeInOut = AppreciationSoundIds.soundCodeB;
    }

    // Bullet / effect type IDs
    public static class BulletEffectIds {
        public static final int enemyChaserId = GameUtils.o("enemyChaser");
        public static final int enemyGrenadeId = GameUtils.o("enemyGrenade");
        public static final int enemyBullet02Id = GameUtils.o("enemyBullet02");
        public static final int energyBall110Id = GameUtils.o("energyBall110");
        public static final int cannonBallId = GameUtils.o("cannonBall");
        public static final int hoverBoardId = GameUtils.o("hoverBoard");
        public static final int airStrike11Id = GameUtils.o("airStrike1.1");
        public static final int airStrike12Id = GameUtils.o("airStrike1.2");
        public static final int airStrike13Id = GameUtils.o("airStrike1.3");
        public static final int playerBouncingBulletIdleId = GameUtils.o("playerBouncingBullet_idle");
        public static final int playerBouncingBulletId = GameUtils.o("playerBouncingBullet");
        public static final int playerBouncingBulletIdleCrId = GameUtils.o("playerBouncingBullet_idle_CR");
        public static final int playerBouncingBulletCrId = GameUtils.o("playerBouncingBullet_CR");
        public static final int airStrikeLandId = GameUtils.o("airStrikeLand");
        public static final int airStrike2CrId = GameUtils.o("airStrike2_CR");
        public static final int targetLockId = GameUtils.o("targetLock");
        public static final int targetMarkerStartId = GameUtils.o("targetMarker_start");
        public static final int targetMarkerLoopId = GameUtils.o("targetMarker_loop");
        public static final int weakSpotId = GameUtils.o("weakSpot");
        public static final int weakSpotIdleId = GameUtils.o("weakSpotIdle");
        public static final int airStrike23Id = GameUtils.o("airStrike2.3");
        public static final int scifiBullet61Id = GameUtils.o("scifiBullet6_1");

        public static final int enemyBullet021Id = GameUtils.o("enemyBullet02.1");

        public static final int helicopterBulletId = GameUtils.o("helicopter1_bullet");
        public static final int enemyGrenade4Id = GameUtils.o("enemyGrenade4");
        public static final int giantRoboFireBallId = GameUtils.o("giantRobo_fireBall");
        public static final int enemyGrenade2Id = GameUtils.o("enemyGrenade2");
        public static final int enemyGrenadeHelicopterId = GameUtils.o("enemyGrenadeHelicopter");
        public static final int enemyGrenade3Id = GameUtils.o("enemyGrenade3");
        public static final int scifiBullet19Id = GameUtils.o("scifiBullet19");
        public static final int rocket2Id = GameUtils.o("rocket2");
        public static final int wreakBallId = GameUtils.o("wreakBall");
        public static final int spikyBallId = GameUtils.o("spikyBall");
        public static final int playerMgDroneId = GameUtils.o("playerMgDrone");

        public static final int scifiBullet91Id = GameUtils.o("scifiBullet9_1");
        public static final int scifiBullet92Id = GameUtils.o("scifiBullet9_2");

        public static final int scifiBullet101Id = GameUtils.o("scifiBullet10.1");

        public static final int scifiBullet111Id = GameUtils.o("scifiBullet11_1");

        public static final int rocket3Id = GameUtils.o("rocket3");
        public static final int rocketT5Id = GameUtils.o("rocket_T5");
        public static final int rocket4Id = GameUtils.o("rocket4");
        public static final int rocket5Id = GameUtils.o("rocket5");
        public static final int rocket6Id = GameUtils.o("rocket6");
        public static final int rocket7Id = GameUtils.o("rocket7");
        public static final int rocket8Id = GameUtils.o("rocket8");
        public static final int rocket10Id = GameUtils.o("rocket10");
        public static final int rocket12Id = GameUtils.o("rocket12");
        public static final int rocket15Id = GameUtils.o("rocket15");
        public static final int rocket16Id = GameUtils.o("rocket16");
        public static final int comodoId = GameUtils.o("CE_comodo");
        public static final int humanTurretBulletId = GameUtils.o("humanTurret_bullet");
        public static final int submarine1BulletId = GameUtils.o("submarine1_bullet");
        public static final int submarine2BulletId = GameUtils.o("submarine2_bullet");
        public static final int scifiBullet21Id = GameUtils.o("scifiBullet21");
        public static final int playerMachineGun11Id = GameUtils.o("playerMachineGun11");
        /**
         * The space here, the hyphen in machineGunBulletId and the dots in other keys are part of
         * the key text, which is passed exactly as written.
         */
        public static final int motherTankBulletId = GameUtils.o("mother tank_bullet");
        public static final int rocket14Id = GameUtils.o("rocket14");
        public static final int rocket11NinjaId = GameUtils.o("rocket11_ninja");
        public static final int smallGuyEnemyBullet5Id = GameUtils.o("smallGuy_enemyBullet5");
        public static final int energyBall116Id = GameUtils.o("energyBall116");
        public static final int energyBall118Id = GameUtils.o("energyBall118");
        public static final int energyBall117Id = GameUtils.o("energyBall117");
        public static final int spaceGrabberBulletDropId = GameUtils.o("spaceGrabberBullet_drop");
        public static final int spaceGrabberBulletId = GameUtils.o("spaceGrabberBullet");
        public static final int shipBossBulletId = GameUtils.o("shipBoss_bullet");
        public static final int rocket8BazookaId = GameUtils.o("rocket8_bazooka");
        public static final int machineGunBulletId = GameUtils.o("machineGun-bullet");
        public static final int playerMachineGunId = GameUtils.o("playerMachineGun");
        public static final int playerMachineGun3Id = GameUtils.o("playerMachineGun3");
        public static final int droneMachineGunId = GameUtils.o("droneMachineGun");
        public static final int playerMachineGunImpact3Id = GameUtils.o("playerMachineGun_impact3");
        public static final int playerHammerGunBulletId = GameUtils.o("playerHammerGunBullet");
        public static final int rocket16WaterId = GameUtils.o("rocket16_water");
        public static final int waveSmallId = GameUtils.o("wave_small");
        public static final int waveMediumId = GameUtils.o("wave_medium");
        public static final int waveBigId = GameUtils.o("wave_big");


    }

    // Start/loop/end and action IDs
    public static class PlayerActionIds {
        public static final int startId = GameUtils.o("start");
        public static final int loopId = GameUtils.o("loop");
        public static final int endId = GameUtils.o("end");
        public static final int airStrikeId = GameUtils.o("airStrike");
        public static final int customControlId = GameUtils.o("customControl");
        public static final int gunSwitchingId = GameUtils.o("gun_switching");
        public static final int jumpToLowerPlatformId = GameUtils.o("jumpToLowerPlatform");
        public static final int switchActivationId = GameUtils.o("switchActivation");
        public static final int tankEntryId = GameUtils.o("tankEntry");
        public static final int tankExitId = GameUtils.o("tankExit");
        public static final int explosiveId = GameUtils.o("explosive");
        public static final int droneId = GameUtils.o("drone");

    }

    // Explosion state IDs
    public static class ExplosionStateIds {
        /**
         * Same key as the top-level idleId, ControlStateIds.idleId and BombStateIds.idleId.
         */
        public static final int idleId = GameUtils.o("idle");
        public static final int blastId = GameUtils.o("blast");
        public static final int afterDieId = GameUtils.o("afterDie");
    }

    public static class FlyStateIds {
        /**
         * Same key as FlightModeIds.flyId.
         */
        public static final int flyId = GameUtils.o("fly");
    }

    public static class SizeStateIds {
        public static final int smallId = GameUtils.o("small");
        public static final int bigId = GameUtils.o("big");
        public static final int bigLeftId = GameUtils.o("bigLeft");
    }

    public static class BombStateIds{
        public static final int blinkId = GameUtils.o("blink");
        public static final int blinkLoopId = GameUtils.o("blink_loop");
        public static final int destroyedId = GameUtils.o("destroyed");
        public static final int idleId = GameUtils.o("idle");
        public static final int bombDefusedId = GameUtils.o("bombDefused");
    }

    /** BombSite's name of BombStateIds (same five ids; statics inherited). */
    public static class BOMB_SITE_STATES extends BombStateIds {
    }

    public static class BruteStateIds {
        public static final int attackId = GameUtils.o("attack");
        public static final int weaponAttackId = GameUtils.o("weapon_attack");
        public static final int chargeId = GameUtils.o("charge");
        public static final int weaponChargeId = GameUtils.o("weapon_charge");
        public static final int dieFallId = GameUtils.o("die_fall");

        public static final int getUpBackId = GameUtils.o("getUpBack");
        public static final int getUpFrontId = GameUtils.o("getUpFront");

        public static final int weaponGetUpBackId = GameUtils.o("weapon_getUpBack");
        public static final int weaponGetUpFrontId = GameUtils.o("weapon_getUpFront");

        public static final int grabbedId = GameUtils.o("grabbed");
        public static final int weaponGrabbedId = GameUtils.o("weapon_grabbed");

        public static final int jumpStartId = GameUtils.o("jump_start");
        public static final int jumpInAirId = GameUtils.o("jump_inAir");
        public static final int jumpLandId = GameUtils.o("jump_land");
        public static final int stand1Id = GameUtils.o("stand1");

        public static final int weaponJumpStartId = GameUtils.o("weapon_jump_start");
        public static final int weaponJumpInAirId = GameUtils.o("weapon_jump_inAir");
        public static final int weaponJumpLandId = GameUtils.o("weapon_jump_land");
        public static final int weaponStand1Id = GameUtils.o("weapon_stand1");

        public static final int rollStartId = GameUtils.o("rollStart");
        public static final int rollLoopId = GameUtils.o("rollLoop");
        public static final int rollEndId = GameUtils.o("rollEnd");
    }

    // Player animation state IDs
    public static class PlayerAnimationIds {
        public static final int standId = GameUtils.o("stand");
        public static final int runId = GameUtils.o("run");
        public static final int jumpStart1Id = GameUtils.o("jump_start1");
        public static final int jumpInAir1Id = GameUtils.o("jump_inAir1");
        public static final int jumpStart2Id = GameUtils.o("jump_start2");
        public static final int jumpInAir2Id = GameUtils.o("jump_inAir2");
        public static final int jumpLandStandId = GameUtils.o("jump_landStand");
        public static final int jumpLandRunId = GameUtils.o("jump_landRun");
        public static final int specialAttack1StartId = GameUtils.o("specialAttack1Start");
        public static final int specialAttack1LoopId = GameUtils.o("specialAttack1Loop");
        public static final int specialAttack1EndId = GameUtils.o("specialAttack1End");
        public static final int grabId = GameUtils.o("grab");
        public static final int grabThrow1Id = GameUtils.o("grabThrow1");
        public static final int grabThrow2Id = GameUtils.o("grabThrow2");
        public static final int hurtBack1Id = GameUtils.o("hurtBack1");
        /**
         * Passes the same key as hurtBack1Id. hurtFront1AltId likewise repeats hurtFront1Id.
         */
        public static final int hurtBack1AltId = GameUtils.o("hurtBack1");
        public static final int hurtFront1Id = GameUtils.o("hurtFront1");
        public static final int hurtFront1AltId = GameUtils.o("hurtFront1");
        public static final int hurtFallId = GameUtils.o("hurt_fall");
        public static final int dieId = GameUtils.o("die");
        public static final int grabThrowFrontId = GameUtils.o("grabThrowFront");
        public static final int grabThrowBackId = GameUtils.o("grabThrowBack");
        public static final int downKickId = GameUtils.o("downKick");
        public static final int downKickKnockBackId = GameUtils.o("downKickKnockBack");
        public static final int upKickId = GameUtils.o("upKick");
        public static final int upKick1Id = GameUtils.o("upKick1");
        public static final int hurtBigStartId = GameUtils.o("hurtBigStart");
        public static final int hurtBigInAirId = GameUtils.o("hurtBigInAir");
        public static final int hurtBigLandId = GameUtils.o("hurtBigLand");
        public static final int getUpId = GameUtils.o("getUp");
        public static final int shootHeavyGunId = GameUtils.o("shoot_heavyGun");
        public static final int shootMachineGunId = GameUtils.o("shoot_machineGun");
        public static final int shootKnifeId = GameUtils.o("shoot_knife");
        public static final int shootBazookaGunId = GameUtils.o("shoot_bazookaGun");
        public static final int shootGatlingGunId = GameUtils.o("shoot_gatlingGun");
        public static final int shootHeavyGunInAirId = GameUtils.o("shoot_heavyGunInAir");
        public static final int shootMachineGunInAirId = GameUtils.o("shoot_machineGunInAir");
        public static final int shootKnifeInAirId = GameUtils.o("shoot_knifeInAir");
        public static final int shootBazookaGunInAirId = GameUtils.o("shoot_bazookaGunInAir");
        public static final int shootGatlingGunInAirId = GameUtils.o("shoot_gatlingGunInAir");
        public static final int victoryId = GameUtils.o("victory");
        public static final int weaponPickUpId = GameUtils.o("weaponPickUp");
        public static final int weaponStandId = GameUtils.o("weaponStand");
        public static final int weaponRunId = GameUtils.o("weaponRun");
        public static final int weaponJumpStartAltId = GameUtils.o("weaponJump_start");
        public static final int weaponJumpInAirAltId = GameUtils.o("weaponJump_inAir");
        public static final int weaponJumpLandStandId = GameUtils.o("weaponJump_landStand");
        public static final int weaponJumpLandRunId = GameUtils.o("weaponJump_landRun");
        public static final int weaponUpKickId = GameUtils.o("weaponUpKick");
        public static final int weaponDownKickId = GameUtils.o("weaponDownKick");
        public static final int weaponDownKickKnockBackId = GameUtils.o("weaponDownKickKnockBack");
        public static final int weaponDieId = GameUtils.o("weaponDie");
        public static final int weaponGetUpId = GameUtils.o("weaponGetUp");


        public static int randomHurtSmallId() {
            // The key is built on each call, so unlike the fields this lookup repeats every time
            // instead of once at class init. The key suffix is whatever GameUtils.randomIntInRange returns.
            return GameUtils.o("hurtSmall" + GameUtils.randomIntInRange(1, 6));
        }

        public static int randomHurtSmallLaserId() {
            // Same pattern as randomHurtSmallId, using the hurtSmallLaser prefix.
            return GameUtils.o("hurtSmallLaser" + GameUtils.randomIntInRange(1, 6));
        }

        public static int randomJumpInAirId() {
            // Only a 0 from GameUtils.randomIntInRange(0, 2) picks variant 1; every other value falls
            // through to variant 2.
            if (GameUtils.randomIntInRange(0, 2) == 0)
                return jumpInAir1Id;
            return jumpInAir2Id;
        }

        public static int randomJumpStartId() {
            // Chosen separately from randomJumpInAirId, so a start id and an in-air id from two
            // calls can belong to different variants.
            if (GameUtils.randomIntInRange(0, 2) == 0)
                return jumpStart1Id;
            return jumpStart2Id;
        }
    }

    // Upgrade screen IDs
    public static class UpgradeScreenIds {
        /**
         * These four fields stay 0 until registerScreenIds runs. Each further call reassigns all
         * of them.
         */
        public static int levelCompleteScreenId;
        public static int levelOverScreenId;
        public static int menuScreenId;
        public static int boosterScreenId;

        public static void registerScreenIds() {
            // Read none of the fields above before this method has run, or they still hold 0.
            levelCompleteScreenId = AppStateChecker.stringToId("upgrade_screen_level_complete");
            levelOverScreenId = AppStateChecker.stringToId("upgrade_screen_level_over");
            menuScreenId = AppStateChecker.stringToId("upgrade_screen_menu");
            Constants.CustomSpots.UPGRADE_SCREEN = menuScreenId;
            boosterScreenId = AppStateChecker.stringToId("screen_booster");
        }
    }

    public static int magicNumber = 12357;

    public static String payloadA = "YOUR_PLAY_GAMES_ID_1";

    public static String payloadB = "YOUR_PLAY_GAMES_ID_2";
}
