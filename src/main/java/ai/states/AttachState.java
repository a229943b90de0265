/*
 * Pins the entity to the player's hold point while it is grabbed. Entry plays a looping grabbed
 * animation, with or without a weapon. Each update turns the entity toward the player, copies the
 * hold point's position and rotation, and returns null, so this state never picks a successor
 * itself. Exit resets the rotation to 0 so the tilt does not carry into the next state.
 */
package ai.states;

import app.booster.AnimationStateMachine;
import app.booster.SkeletonEnemy;
import app.credits.GameplayView;
import com.taltavik.newgameproject.GameConstants.BruteStateIds;

public class AttachState extends AiState {
   public AttachState(SkeletonEnemy entity, AnimationStateMachine stateMachine, int stateId) {
      super(entity, stateMachine, stateId);
   }

   @Override
   public void onAnimationEnd(int animationId) {
   }

   @Override
   public void onEvent(int eventId, float value, String name) {
   }

   @Override
   public void onEnter(AiState previous) {
      if (this.entity.heldWeapon != null) {
         this.entity.animation.setAnimation(BruteStateIds.weaponGrabbedId, false, -1);
      } else {
         this.entity.animation.setAnimation(BruteStateIds.grabbedId, false, -1);
      }

   }

   @Override
   public void onExit(AiState next) {
      this.entity.rotation = 0.0F;
   }

   @Override
   public AiState update() {
      this.entity.faceTowardPlayer();
      this.entity.position.x = GameplayView.levelWorld.getPlayer().holdPoint.getX();
      this.entity.position.y = GameplayView.levelWorld.getPlayer().holdPoint.getY();
      // When the player faces -1 the rotation is mirrored. For example, a hold point rotation of
      // 30 becomes 180 - 30 = 150.
      this.entity.rotation = GameplayView.levelWorld.getPlayer().facingDirection == -1 ? 180.0F - GameplayView.levelWorld.getPlayer().holdPoint.getRotation() : GameplayView.levelWorld.getPlayer().holdPoint.getRotation();
      return null;
   }
}
