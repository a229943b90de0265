/*
 * Drives an enemy that has been thrown, from launch until it settles on the ground. onEnter takes
 * the launch velocity as the target speed and moves the enemy onto the player collision layer.
 * Each update moves the enemy, handles landings with shrinking hops and halving speed, rebounds it
 * off walls and screen edges, and then asks getExitState for the next state. impactApplied makes
 * sure the 10-point landing damage is dealt once, either when the enemy settles or in onExit.
 * cameraShook limits the landing shake to the first ground contact.
 */
package com.taltavik.newgameproject.beatemup.enemyStates;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.beatemup.EnemyBeatEmUp;
import com.taltavik.newgameproject.beatemup.EnemyStateManager;
import com.taltavik.platform.PlatformService;

public class EnemyStateThrown extends EnemyStateMoveAbstract {
	/**
	 * Counts hops since the last reset, and sets each hop's vertical velocity as
	 * -8/(bounceCount+1), giving -8, then -4, then about -2.67.
	 */
	public int bounceCount;
	public boolean animationFinished = false;
	public boolean cameraShook;
	public boolean impactApplied;

	public EnemyStateThrown(EnemyBeatEmUp enemy, EnemyStateManager stateComponent, int id) {
		super(enemy, stateComponent, id);
	}

	@Override
	public void onAnimationComplete(int id) {
		// Only the end of the landing animation lets getExitState leave; any other animation that
		// ends while the enemy is airborne restarts the in-air pose.
		if (id == PlatformService.stringToId("hurtBackLand")) {
			animationFinished = true;
		} else if (!enemy.isOnGround) {
			enemy.animation.setAnimation(PlatformService.stringToId("hurtBackInAir"), false, -1);
		}
	}

	@Override public void onAnimationEvent(int trackIndex, float trackTime, String eventName) {}

	@Override
	public void onEnter(EnemyState previousState) {
		SoundManager.playEffect(229, false);
		impactApplied = false;
		cameraShook = false;
		animationFinished = false;
		// Facing and moving direction both take the sign of the launch velocity, and the same
		// velocity becomes the target speed so the throw keeps its momentum.
		enemy.facingDirection = enemy.movingDirection = Utility.getSign(enemy.velocity.x);
		setTargetSpeed(enemy.velocity.x);
		enemy.animation.setAnimation(PlatformService.stringToId("hurtBackInAir"), false, -1);
		enemy.collision.setLayer("playerLayer");
		bounceCount = 0;
	}

	@Override
	public void onExit(EnemyState nextState) {
		// Deals the landing damage here if the state ends before the enemy has settled, so a throw
		// never skips it or deals it twice.
		if (!impactApplied) {
			impactApplied = true;
			enemy.applyDamage(10.0f);
		}
		enemy.collision.setLayer("enemyLayer");
	}

	@Override
	public EnemyState update() {
		if (!enemy.atScreenEdge) {
			moveStep(false);
		} else {
			setTargetSpeed(0);
			enemy.stop();
		}
		if (enemy.isOnGround) {
			if (enemy.isWeaponDropping) {
				enemy.dropWeapon();
			}
			// When the enemy is grounded and blocked ahead but not at the screen edge, the hop
			// count restarts, so the hop is a full -8 again.
			if (!enemy.canWalkAhead && !enemy.atScreenEdge && enemy.velocity.x > 10.0f) {
				bounceCount = 0;
				enemy.velocity.y = -8.0f / (bounceCount + 1);
			} else if (enemy.velocity.x > 10.0f) {
				VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x, enemy.bottom, 1, 6.0f, enemy);
				enemy.velocity.y = -8.0f / (bounceCount + 1);
				bounceCount++;
			}
			// Each landing halves the target speed, so 40 becomes 20 and then 10. At 10 or less
			// the enemy settles: damage is applied, then the landing animation plays, or at 0 HP
			// or less the enemy stops and is marked finished at once.
			if (targetSpeed > 10.0f) {
				setTargetSpeed(enemy.movingDirection * (targetSpeed / 2.0f));
			} else {
				enemy.collision.setLayer("enemyLayer");
				if (!impactApplied) {
					VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x, enemy.bottom, 1, 6.0f, enemy);
					impactApplied = true;
					enemy.applyDamage(10.0f);
				}
				if (enemy.currentHP <= 0) {
					enemy.stop();
					animationFinished = true;
				} else {
					enemy.animation.setAnimation(PlatformService.stringToId("hurtBackLand"), false, 1);
				}
				setTargetSpeed(0);
			}
			if (!cameraShook) {
				cameraShook = true;
				CameraController.shakeScreen(100, 50.0f, 50);
			}
		}

		// Bounce off walls and screen edges while still moving fast
		if (targetSpeed > 10.0f && (!enemy.canMoveForward || enemy.atScreenEdge)) {
			CameraController.shakeScreen(100, 50.0f, 50);
			VFX.createVFX(PlatformService.stringToId("enemyLandVFX1"), enemy.position.x + enemy.movingDirection * enemy.collision.getWidth() / 2.0f, enemy.bottom, false, 1,
					enemy.movingDirection == 1 ? 270.0f : 90.0f, 6.0f, enemy);
			setTargetSpeed(-enemy.movingDirection * (targetSpeed / 2.0f));
			enemy.facingDirection = -enemy.facingDirection;
		}

		return getExitState();
	}

	@Override public float getDampedVelocity(float targetSpeed) {
		if (targetSpeed == 0)
			return Utility.dampToZero(enemy.velocity.x, 0.08f);
		return Utility.lerp(enemy.velocity.x, targetSpeed, 1.0f);
	}

	public EnemyState getExitState() {
		// Leaves only when the enemy is grounded, its vertical velocity is not negative, it has no
		// horizontal speed and it is marked finished. It goes to the state with flag 13 while HP
		// remains and otherwise to flag 11; null keeps this state.
		if (enemy.isOnGround && enemy.velocity.y >= 0 && enemy.velocity.x == 0 && animationFinished) {
			if (enemy.currentHP > 0) {
				return manager.getStateWithFlag(13);
			}
			return manager.getStateWithFlag(11);
		}
		return null;
	}
}
