/*
 * Plays one of five small hurt animations and pushes the entity a short way when the player is
 * close. Once the hurt animation ends, the pose is frozen by resetting the skeleton time to a
 * saved value each update. Event 21, or the timer firing, releases the freeze. getNextState stays
 * put until the animation has ended and the timer is no longer running. It then picks a state by
 * shoot, attack and charge range, falling back to state 1.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.gamemanager.FrameTimer;
import com.taltavik.gamemanager.GeometryUtils;
import com.taltavik.gamemanager.SelectionList;
import registry.GameStringRegistry;

public class HurtState2 extends MovementState {
   public float hurtStartX;
   public boolean hurtPlaying;
   public FrameTimer hurtTimer;
   public int lastVariant;
   public float pushDistance;
   public SelectionList variantPicker;
   public boolean hurtStarted;
   public float savedAnimTime;

   public HurtState2(SkeletonEnemy entity, AnimationStateMachine stateMachine, int stateId) {
      super(entity, stateMachine, stateId);
      this.lastVariant = 0;
      this.hurtStartX = 0.0F;
      // The variant numbers become the suffix of the hurtSmall animation names.
      this.variantPicker = new SelectionList(new Integer[]{1, 2, 3, 4, 5});
      this.hurtTimer = new FrameTimer(0.5F);
   }

   @Override
   public void onAnimationEnd(int animationId) {
      this.hurtStarted = true;
      // The animation time at its end is saved, and update pins the skeleton to it while
      // hurtPlaying is true.
      this.savedAnimTime = this.entity.animation.spineSkeleton.getTime();
      this.hurtPlaying = true;
   }

   @Override
   public void onEvent(int eventId, float value, String name) {
      // Event 21 lifts the pose freeze before the timer runs out.
      if (eventId == 21) {
         this.hurtPlaying = false;
      }

   }

   @Override
   public void onEnter(AiState previous) {
      // The timer is restarted on each entry. Until it stops, getNextState keeps the entity in
      // this state.
      this.hurtTimer.restart();
      this.hurtPlaying = false;
      // With the player in state 13, the entity faces against the player's moving direction
      // instead of toward the player.
      if (GameplayView.levelWorld.getPlayer().stateMachine.isState(13)) {
         this.entity.facingDirection = -GameplayView.levelWorld.getPlayer().movingDirection;
      } else {
         this.entity.faceTowardPlayer();
      }

      this.hurtStarted = false;
      // Avoid repeating the previous hurt animation when possible
      int variant;
      if ((variant = (Integer)this.variantPicker.next()) == this.lastVariant) {
         variant = (Integer)this.variantPicker.next();
      }

      this.lastVariant = variant;
      if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(GameStringRegistry.getId("weapon_hurtSmall" + variant), false, 1);
      } else {
         this.entity.animation.setAnimation(GameStringRegistry.getId("hurtSmall" + variant), false, 1);
      }

      // All motion is cleared first, so the only movement comes from the push set below.
      this.entity.stop();
      this.entity.velocity.y = 0.0F;
      this.setTargetSpeed(0.0F);
      this.pushDistance = 0.0F;
      this.hurtStartX = this.entity.position.x;
      // The push shrinks with distance. A gap of 30 gives push 90, a pushDistance of 30 and a
      // target speed of 30 / 15 = 2 in the player's facing direction. A gap of 0 gives push 120,
      // which fails the < 120 test, and gaps of 120 or more give none.
      float push = 120.0F - GeometryUtils.gapBetween(this.hurtStartX, GameplayView.levelWorld.getPlayer().position.x);
      if (push < 120.0F && push > 0.0F) {
         this.pushDistance = push / 3.0F;
         this.setTargetSpeed(GameplayView.levelWorld.getPlayer().facingDirection * this.pushDistance / 15.0F);
      }

      // The grunt sound uses the chosen variant and is skipped for flying entities.
      if (!this.entity.isFlying) {
         this.entity.playGruntSound(this.lastVariant);
      }
   }

   @Override
   public void onExit(AiState next) {
   }

   @Override
   public AiState update() {
      // When the timer fires it ends the freeze and stops itself, which lets getNextState move on.
      if (this.hurtTimer.tick()) {
         this.hurtPlaying = false;
         this.hurtTimer.stop();
      }

      // Motion stops once the entity has moved pushDistance from its start or is near a wall. With
      // a pushDistance of 0 this stops it on every update.
      if (GeometryUtils.gapBetween(this.hurtStartX, this.entity.position.x) >= this.pushDistance || this.entity.nearWall) {
         this.entity.stop();
         this.setTargetSpeed(0.0F);
      }

      // Uses MovementState's step, since this class does not override moveStep.
      super.moveStep(false);
      if (this.hurtPlaying) {
         this.entity.animation.spineSkeleton.setTime(this.savedAnimTime);
      }

      return this.getNextState();
   }

   public AiState getNextState() {
      if (this.hurtStarted && !this.hurtTimer.isRunning()) {
         if (this.entity.canAttack(this.entity.shootRange, 2)) {
            return context.getActiveState();
         } else if (this.entity.canAttack(this.entity.attackRange, 0)) {
            return this.entity.nextAttackState();
         } else if (this.entity.canAttack(this.entity.chargeRange, 1)) {
            return this.entity.nextChargeState();
         } else {
            return context.getState(1);
         }
      } else {
         return null;
      }
   }
}
