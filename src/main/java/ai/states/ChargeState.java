/*
 * Flies the entity to a slot beside the player and re-targets every update. Entry from a state
 * with priority 1 or 12 first plays an exclamation animation, and charging begins when it ends.
 * Any other entry charges at once. While charging, each update picks a left or right offset and
 * reserves that slot. The reservation writes flags on both the player and the entity, and other
 * entities read the player's flags. The update then sets a target point and moves one interpolated
 * step. getNextState waits until the entity reaches the slot before choosing an attack.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.PlayerCharacter;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.Vector22;
import registry.GameStringRegistry;

public class ChargeState extends MovementState {
   public float lerpProgress;
   public Vector22 startPosition;
   public Vector22 targetPosition;
   public float stepRatio;
   public boolean charging = false;
   public float lastGroundY;
   public float damping = 0.05F;
   public int offsetX;

   public ChargeState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int stateId) {
      super(entity, stateMachine, stateId);
   }

   private boolean isPlayerNear() {
      // Measures closeness to targetPosition, the slot beside the player, not to the player
      // itself, with a limit of 25 units.
      return GeometryUtils.distance(this.entity.position, this.targetPosition) < 25.0F;
   }

   @Override
   public void onAnimationEnd(int animationId) {
      this.charging = true;
      this.entity.animation.setAnimation(GameStringRegistry.getId("charge"), false, -1);
   }

   @Override
   public void onEvent(int eventId, float value, String name) {
   }

   @Override
   public void onEnter(AiState previous) {
      this.lerpProgress = 0.0F;
      this.charging = false;
      int priority = previous.priority;
      // Only these two earlier priorities get the exclamation lead-in. onAnimationEnd then sets
      // charging and switches to the charge animation.
      if (priority != 1 && priority != 12) {
         this.charging = true;
         this.entity.animation.setAnimation(GameStringRegistry.getId("charge"), false, -1);
      } else if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(GameStringRegistry.getId("weapon_stand_exclamationMark1"), false, 1);
      } else {
         this.entity.animation.setAnimation(GameStringRegistry.getId("stand_exclamationMark1"), false, 1);
      }

      this.startPosition = new Vector22(this.entity.position.x, this.entity.position.y);
      // This first target is the player's position. While charging, update replaces it with the
      // slot point each frame.
      this.targetPosition = new Vector22(GameplayView.levelWorld.getPlayer().position.x, GameplayView.levelWorld.getPlayer().position.y);
      this.setTargetSpeed(this.entity.facingDirection * this.entity.chargeSpeed);
      this.stepRatio = this.getStepRatio();
      // The cap of 0.3 limits each step to 30% of the remaining path. For example, a distance of
      // 20 with a chargeSpeed of 8 gives 0.4, which is cut to 0.3.
      if (this.stepRatio > 0.3F) {
         this.stepRatio = 0.3F;
      }

   }

   @Override
   public void onExit(AiState next) {
   }

   @Override
   public AiState update() {
      this.entity.faceTowardPlayer();
      if (this.charging) {
         PlayerCharacter player = (PlayerCharacter)GameplayView.levelWorld.getPlayer();
         Vector22 position = this.entity.position;
         // Pick a horizontal offset beside the player to charge towards
         this.offsetX = 0;
         // Negative offsets come from leftFlyingSlotFree or holdsLeftSlot, positive ones
         // from rightFlyingSlotFree or holdsRightSlot. Mine droppers use 300 instead of
         // 200. Right of the player the positive flags win, left of it the negative ones. With no
         // flag set the offset stays 0, and getNextState then leaves for state 7.
         if (position.x > player.position.x) {
            if (!this.entity.dropExplosiveMine && !this.entity.dropFireSpawningMine) {
               if (!player.rightFlyingSlotFree && !this.entity.holdsRightSlot) {
                  if (player.leftFlyingSlotFree || this.entity.holdsLeftSlot) {
                     this.offsetX = -200;
                  }
               } else {
                  this.offsetX = 200;
               }
            } else if (!player.rightFlyingSlotFree && !this.entity.holdsRightSlot) {
               if (player.leftFlyingSlotFree || this.entity.holdsLeftSlot) {
                  this.offsetX = -300;
               }
            } else {
               this.offsetX = 300;
            }
         } else if (!this.entity.dropExplosiveMine && !this.entity.dropFireSpawningMine) {
            if (!player.leftFlyingSlotFree && !this.entity.holdsLeftSlot) {
               if (player.rightFlyingSlotFree || this.entity.holdsRightSlot) {
                  this.offsetX = 200;
               }
            } else {
               this.offsetX = -200;
            }
         } else if (!player.leftFlyingSlotFree && !this.entity.holdsLeftSlot) {
            if (player.rightFlyingSlotFree || this.entity.holdsRightSlot) {
               this.offsetX = 300;
            }
         } else {
            this.offsetX = -300;
         }

         // Reserves the chosen slot. The player's slot is marked not free and the entity is marked
         // as holding it. The ±200 offsets belong to the non-mine branch and the ±300 offsets to
         // the mine-dropper branch, matching how the offset was picked above.
         if (!this.entity.dropExplosiveMine && !this.entity.dropFireSpawningMine) {
            if (this.offsetX == -200) {
               player.leftFlyingSlotFree = false;
               this.entity.holdsLeftSlot = true;
            } else if (this.offsetX == 200) {
               player.rightFlyingSlotFree = false;
               this.entity.holdsRightSlot = true;
            }
         } else if (this.offsetX == -300) {
            player.leftFlyingSlotFree = false;
            this.entity.holdsLeftSlot = true;
         } else if (this.offsetX == 300) {
            player.rightFlyingSlotFree = false;
            this.entity.holdsRightSlot = true;
         }

         // The start point is reset to the current position every update, so each step
         // interpolates from where the entity is now, not from the entry point.
         this.startPosition.x = this.entity.position.x;
         this.startPosition.y = this.entity.position.y;
         this.targetPosition.x = GameplayView.levelWorld.getPlayer().position.x + this.offsetX;
         // When the player is airborne and targetPosition.y is exactly 0, the target is 300 less
         // in y than the player. Otherwise it keeps the last recorded ground target, or the
         // entity's own y if none has been recorded.
         if (!GameplayView.levelWorld.getPlayer().isOnGround && !GameplayView.levelWorld.getPlayer().isOnPlatform) {
            if (this.targetPosition.y == 0.0F) {
               if (!this.entity.dropExplosiveMine && !this.entity.dropFireSpawningMine) {
                  this.targetPosition.y = GameplayView.levelWorld.getPlayer().position.y - 300.0F;
               } else {
                  this.targetPosition.y = GameplayView.levelWorld.getPlayer().position.y - 300.0F;
               }
            } else if (this.lastGroundY == 0.0F) {
               this.targetPosition.y = this.entity.position.y;
            } else {
               this.targetPosition.y = this.lastGroundY;
            }
         } else {
            if (!this.entity.dropExplosiveMine && !this.entity.dropFireSpawningMine) {
               this.targetPosition.y = GameplayView.levelWorld.getPlayer().position.y - 300.0F;
            } else {
               this.targetPosition.y = GameplayView.levelWorld.getPlayer().position.y - 300.0F;
            }

            // lastGroundY is recorded only while the player is grounded or on a platform, so an
            // airborne player does not drag the target height along.
            this.lastGroundY = this.targetPosition.y;
         }

         this.setTargetSpeed(this.entity.facingDirection * this.entity.chargeSpeed);
         this.stepRatio = this.getStepRatio();
         // Progress restarts at zero every update, so after the step below it equals stepRatio.
         // The velocity is therefore that share of the remaining gap. For example, start x 1000,
         // target x 1200 and stepRatio 0.1 give a lerp of 1020, so velocity.x is 20 before
         // deltaTime scaling.
         this.lerpProgress = 0.0F;
         if (this.stepRatio > 0.3F) {
            this.stepRatio = 0.3F;
         }

         if (this.lerpProgress <= 1.0F) {
            this.lerpProgress += this.stepRatio;
         }

         if (this.lerpProgress > 1.0F) {
            this.lerpProgress = 1.0F;
         }

         this.entity.velocity.x = GeometryUtils.lerp(this.startPosition.x, this.targetPosition.x, this.lerpProgress) - this.entity.position.x;
         this.entity.velocity.y = GeometryUtils.lerp(this.startPosition.y, this.targetPosition.y, this.lerpProgress) - this.entity.position.y;
         this.moveStep(false);
         // Vertical movement is applied directly, without the deltaTime factor that moveStep uses
         // for x.
         this.entity.position.y += this.entity.velocity.y;
      }

      return this.getNextState();
   }

   @Override
   public float computeVelocity(float targetSpeed) {
      return targetSpeed == 0.0F ? GeometryUtils.decayToZero(this.entity.velocity.x, this.damping) : GeometryUtils.lerp(this.entity.velocity.x, targetSpeed, this.damping);
   }

   @Override
   public void moveStep(boolean checkCollision) {
      this.entity.position.x += this.entity.velocity.x * this.entity.deltaTime;
      this.entity.movingDirection = GeometryUtils.signOrDefault(this.entity.velocity.x, this.entity.movingDirection);
   }

   public AiState getNextState() {
      // Null is returned while the lead-in animation plays. Holding neither slot leads to state 7.
      // Shoot and attack are only chosen at the slot. At the slot but outside both ranges, charge
      // range gives another charge, otherwise state 7. Away from the slot it returns null and
      // keeps charging.
      if (!this.charging) {
         return null;
      } else if (!this.entity.holdsRightSlot && !this.entity.holdsLeftSlot) {
         return context.getState(7);
      } else if (this.entity.canAttack(this.entity.shootRange, 2) && this.isPlayerNear()) {
         return context.getActiveState();
      } else if (this.entity.canAttack(this.entity.attackRange, 0) && this.isPlayerNear()) {
         return this.entity.nextAttackState();
      } else {
         return this.isPlayerNear() ? (this.entity.canAttack(this.entity.chargeRange, 1) ? this.entity.nextChargeState() : context.getState(7)) : null;
      }
   }

   public final float getStepRatio() {
      // Same formula as the walk step: chargeSpeed divided by the distance to targetPosition.
      return 1.0F / (GeometryUtils.distance(this.entity.position, this.targetPosition) / this.entity.chargeSpeed);
   }
}
