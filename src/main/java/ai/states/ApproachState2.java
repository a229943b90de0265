/*
 * Walks the entity in a straight line from where it stood on entry to its walkTarget, after a
 * standing animation finishes. onEnter records the start and target points, sets the facing from
 * the x difference and works out the per-update step. onAnimationEnd sets moving and loops a walk
 * animation. From then on, update moves the interpolation progress forward and turns the
 * interpolated point into velocity. getNextState runs every frame, even before moving starts, so
 * range checks can cut the walk short.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import registry.GameStringRegistry;

public class ApproachState2 extends MovementState {
   public Vector22 targetPosition;
   public boolean moving = false;
   public float progress;
   public float stepRatio;
   public float damping = 0.05F;
   public Vector22 startPosition;

   public ApproachState2(SkeletonEnemy entity, AnimationStateMachine stateMachine, int stateId) {
      super(entity, stateMachine, stateId);
   }

   private float getStepRatio() {
      // Simplifies to chargeSpeed / distance, the share of the path covered in one update. For
      // example, a distance of 400 and a chargeSpeed of 8 give 0.02, so about 50 updates. At zero
      // distance the float division gives infinity, and update clamps progress to 1 on the first
      // step.
      return 1.0F / (GeometryUtils.distance(this.entity.position, this.targetPosition) / this.entity.chargeSpeed);
   }

   @Override
   public void onAnimationEnd(int animationId) {
      this.moving = true;
      if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(GameStringRegistry.getId("weapon_walk_foward"), false, -1);
      } else {
         this.entity.animation.setAnimation(GameStringRegistry.getId("walk_foward"), false, -1);
      }

   }

   @Override
   public void onEvent(int eventId, float value, String name) {
   }

   @Override
   public void onEnter(AiState previous) {
      this.progress = 0.0F;
      this.moving = false;
      // A vertical gap of more than 250 between the entity and the player selects the
      // question-mark stand animation instead of the plain one.
      if (GeometryUtils.gapBetween(this.entity.position.y, GameplayView.levelWorld.getPlayer().position.y) > 250.0F) {
         if (this.entity.heldWeapon != null) {
            this.entity.animation.setAnimation(GameStringRegistry.getId("weapon_stand_questionMark1"), true, 1);
         } else {
            this.entity.animation.setAnimation(GameStringRegistry.getId("stand_questionMark1"), true, 1);
         }
      } else if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(GameStringRegistry.getId("weapon_stand"), true, 1);
      } else {
         // Without a weapon, the stand animation id comes from the entity's standAnimations list
         // instead of a fixed name.
         this.entity.animation.setAnimation((Integer)this.entity.standAnimations.next(), true, 1);
      }

      // Sign of the x difference to walkTarget: -1, 0 or 1.
      this.entity.facingDirection = (int)Math.signum(this.entity.walkTarget.x - this.entity.position.x);
      this.startPosition = new Vector22(this.entity.position.x, this.entity.position.y);
      // The target is copied, so later changes to walkTarget do not move this walk's end point.
      this.targetPosition = new Vector22(this.entity.walkTarget.x, this.entity.walkTarget.y);
      this.setTargetSpeed(this.entity.facingDirection * this.entity.chargeSpeed);
      this.stepRatio = this.getStepRatio();
   }

   @Override
   public void onExit(AiState next) {
   }

   @Override
   public AiState update() {
      if (this.moving) {
         // Progress stops at 1.0, so the entity halts exactly on targetPosition and does not
         // overshoot.
         if (this.progress <= 1.0F) {
            this.progress += this.stepRatio;
         }

         if (this.progress > 1.0F) {
            this.progress = 1.0F;
         }

         // Velocity is the gap between the current position and the interpolated point. moveStep
         // multiplies the x part by deltaTime, but the y part is added directly below.
         this.entity.velocity.x = GeometryUtils.lerp(this.startPosition.x, this.targetPosition.x, this.progress) - this.entity.position.x;
         this.entity.velocity.y = GeometryUtils.lerp(this.startPosition.y, this.targetPosition.y, this.progress) - this.entity.position.y;
         this.moveStep(false);
         this.entity.position.y += this.entity.velocity.y;
      }

      return this.getNextState();
   }

   @Override
   public float computeVelocity(float targetSpeed) {
      // A zero target speed decays velocity.x toward zero. Otherwise velocity.x eases toward the
      // target with damping 0.05.
      return targetSpeed == 0.0F ? GeometryUtils.decayToZero(this.entity.velocity.x, this.damping) : GeometryUtils.lerp(this.entity.velocity.x, targetSpeed, this.damping);
   }

   @Override
   public void moveStep(boolean checkCollision) {
      this.entity.position.x += this.entity.velocity.x * this.entity.deltaTime;
      this.entity.movingDirection = GeometryUtils.signOrDefault(this.entity.velocity.x, this.entity.movingDirection);
   }

   public AiState getNextState() {
      // Checks run in order. A blocked path goes to state 7. Being within 10 units of walkTarget.x
      // goes to state 1. Then come the shoot, charge and attack range checks. Null keeps walking.
      if (!this.entity.canMoveForward) {
         return context.getState(7);
      } else if (Math.abs(this.entity.position.x - this.entity.walkTarget.x) < 10.0F) {
         return context.getState(1);
      } else if (this.entity.canAttack(this.entity.shootRange, 2)) {
         return context.getActiveState();
      } else if (this.entity.canAttack(this.entity.chargeRange, 1)) {
         return this.entity.nextChargeState();
      } else {
         return this.entity.canAttack(this.entity.attackRange, 0) ? this.entity.nextAttackState() : null;
      }
   }
}
