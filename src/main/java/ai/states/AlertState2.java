/*
 * Plays a get-up animation when entered, then holds until that animation ends before choosing
 * where to go next. onEnter clears the active flag and picks the animation. onAnimationEnd sets
 * the flag. update calls getNextState every frame, which returns null, meaning stay, until the
 * flag is set. After that it returns the first state whose range check passes.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import com.taltavik.newgameproject.GameConstants.BruteStateIds;

public class AlertState2 extends AiState {
   public boolean active = false;

   public AlertState2(SkeletonEnemy entity, AnimationStateMachine stateMachine, int stateId) {
      super(entity, stateMachine, stateId);
   }

   @Override
   public void onAnimationEnd(int animationId) {
      this.active = true;
   }

   @Override
   public void onEvent(int eventId, float value, String name) {
   }

   @Override
   public void onEnter(AiState previous) {
      // Cleared on every entry so a flag left over from an earlier visit cannot skip the new
      // get-up animation.
      this.active = false;
      // Previous priority 9 uses the back get-up; any other entry uses the front one. Weapon
      // holders get weapon variants.
      if (previous.priority == 9) {
         if (this.entity.heldWeapon != null) {
            this.entity.animation.setAnimation(BruteStateIds.weaponGetUpBackId, false, 1);
         } else {
            this.entity.animation.setAnimation(BruteStateIds.getUpBackId, false, 1);
         }
      } else if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(BruteStateIds.weaponGetUpFrontId, false, 1);
      } else {
         this.entity.animation.setAnimation(BruteStateIds.getUpFrontId, false, 1);
      }

   }

   @Override
   public void onExit(AiState next) {
   }

   @Override
   public AiState update() {
      return this.getNextState();
   }

   public AiState getNextState() {
      // Checks run in a fixed order and the first match wins: shoot range with mode 2, attack
      // range with mode 0, then charge range with mode 1.
      if (!this.active) {
         return null;
      } else if (this.entity.canAttack(this.entity.shootRange, 2)) {
         return context.getActiveState();
      } else if (this.entity.canAttack(this.entity.attackRange, 0)) {
         return this.entity.nextAttackState();
      } else {
         // Outside charge range this goes to state 5, inside it to state 1.
         return !this.entity.canAttack(this.entity.chargeRange, 1) ? context.getState(5) : context.getState(1);
      }
   }
}
