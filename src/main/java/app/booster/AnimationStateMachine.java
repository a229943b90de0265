/*
 * Builds and runs the AI state machine of one SkeletonEnemy. The constructor fills a PropertyMap
 * with AiState objects keyed by small integers, choosing different classes for some keys from the
 * owner's flags, and then enters a default state. Callers drive it each frame through
 * tickCurrentState, pass animation completions through onAnimationEnd, and force transitions with
 * the enter methods. Every transition goes through changeState, which calls exit on the old state
 * and enter on the new one. Each state is built with a reference back to this machine, so the two
 * hold each other.
 */
package app.booster;

import util.PropertyMap;

import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import app.credits.GameplayView;

import ai.states.AiState;
import ai.states.AlertState;
import ai.states.AlertState2;
import ai.states.ApproachState;
import ai.states.ApproachState2;
import ai.states.AttachState;
import ai.states.AttackState;
import ai.states.BarrelState;
import ai.states.BombState;
import ai.states.BoomerangState;
import ai.states.ChargeState;
import ai.states.HurtState;
import ai.states.HurtState2;
import ai.states.HurtState3;
import ai.states.IdleState;
import ai.states.JumpState;
import ai.states.JumpState2;
import ai.states.KnockBackState;
import ai.states.PacingState;
import ai.states.PathFollowState;
import ai.states.PatrolState;
import ai.states.ShieldDashState;
import ai.states.ShootState;
import ai.states.ShootState2;
import ai.states.TauntState;
import ai.states.ThrownState;

public class AnimationStateMachine {
   public SkeletonEnemy owner;
   /**
    * Keyed by integer slot, and each state receives its own key as third constructor argument.
    * Keys 22 and 23 are stored only when the owner's boomerang or bomb flag is set, and key 14
    * only with path following.
    */
   public PropertyMap states;
   /**
    * Assigned by initCurrentState during construction; changeState reads it as the previous state,
    * so it must be set before any transition.
    */
   public AiState currentState;
   public boolean isTransitioning = false;

   public AnimationStateMachine(SkeletonEnemy skeletonEnemy) {
      this.owner = skeletonEnemy;
      this.states = new PropertyMap();
      this.states.put(1, new PatrolState(skeletonEnemy, this, 1));
      this.states.put(4, new AttackState(skeletonEnemy, this, 4));
      this.states.put(5, new TauntState(skeletonEnemy, this, 5));
      this.states.put(7, new PacingState(skeletonEnemy, this, 7));
      this.states.put(10, new HurtState2(skeletonEnemy, this, 10));
      this.states.put(11, new ThrownState(skeletonEnemy, this, 11));
      // Optional states are simply not stored when their flag is off.
      if (skeletonEnemy.hasBombState) {
         this.states.put(23, new BombState(skeletonEnemy, this, 23));
      }
      this.states.put(12, new BarrelState(skeletonEnemy, this, 12));
      this.states.put(8, new AttachState(skeletonEnemy, this, 8));
      this.states.put(9, new HurtState(skeletonEnemy, this, 9));
      // Key 16 holds either a jump or a shoot state; getActiveState hands it out as the
      // non-alternate choice.
      if (skeletonEnemy.useJumpState) {
         this.states.put(16, new JumpState2(skeletonEnemy, this, 16));
      } else {
         this.states.put(16, new ShootState2(skeletonEnemy, this, 16));
      }
      this.states.put(19, new JumpState(skeletonEnemy, this, 19));
      this.states.put(17, new KnockBackState(skeletonEnemy, this, 17));
      this.states.put(21, new ShootState(skeletonEnemy, this, 21));
      // Keys 6 and 3 depend on the movement style, tested in order: path following wins over
      // charging, and the fallback pairs the plain approach with an alert state.
      if (skeletonEnemy.usesPathFollowing) {
         this.states.put(6, new ApproachState(skeletonEnemy, this, 6));
         this.states.put(3, new PathFollowState(skeletonEnemy, this, 3));
         this.states.put(14, new PathFollowState(skeletonEnemy, this, 14));
      } else if (skeletonEnemy.usesChargeState) {
         this.states.put(6, new ApproachState2(skeletonEnemy, this, 6));
         this.states.put(3, new ChargeState(skeletonEnemy, this, 3));
      } else {
         this.states.put(6, new ApproachState(skeletonEnemy, this, 6));
         this.states.put(3, new AlertState(skeletonEnemy, this, 3));
      }
      this.states.put(18, new ShieldDashState(skeletonEnemy, this, 18));
      this.states.put(13, new AlertState2(skeletonEnemy, this, 13));
      this.states.put(15, new HurtState3(skeletonEnemy, this, 15));
      this.states.put(20, new IdleState(skeletonEnemy, this, 20));
      if (skeletonEnemy.hasBoomerangState) {
         this.states.put(22, new BoomerangState(skeletonEnemy, this, 22));
      }
      // initCurrentState must run after the map is full, because it looks up the default state by
      // key.
      initDefaults();
      initCurrentState();
   }

   public final void initDefaults() {
   }

   public static void doNothing() {
   }

   public void onAnimationEnd(int i) {
      this.currentState.onAnimationEnd(i);
   }

   /**
    * currentState is switched before exit and enter run, so code called from either hook already
    * sees the new state. The old state gets the new one as its successor and the new one gets the
    * old as its predecessor.
    */
   public void changeState(AiState aiState) {
      AiState oldState = this.currentState;
      this.currentState = aiState;
      oldState.exit(aiState);
      aiState.enter(oldState);
   }

   /**
    * Key 21 when the owner's useAlternateState is set, otherwise key 16, whose class was fixed in
    * the constructor.
    */
   public AiState getActiveState() {
      if (this.owner.useAlternateState) {
         return (AiState) this.states.get(21);
      }
      return (AiState) this.states.get(16);
   }

   /**
    * Key 12 while the current canvas is a GameplayView, key 20 otherwise; going through
    * getStateForMode also sets the owner's lastActionType to 3 on every call.
    */
   public final AiState getDefaultState() {
      if (GameManager.currentCanvas instanceof GameplayView) {
         return getStateForMode(12);
      }
      return getStateForMode(20);
   }

   /**
    * Unlike getState, this lookup has the side effect of setting lastActionType to 3.
    */
   public AiState getStateForMode(int i) {
      this.owner.lastActionType = 3;
      return (AiState) this.states.get(i);
   }

   public AiState getState(int i) {
      return (AiState) this.states.get(i);
   }

   public void enterBoomerangState() {
      changeState((AiState) this.states.get(22));
   }

   /**
    * On the first call there is no state yet, so state 12 is passed to enter as the predecessor.
    * On later calls the current state exits toward the default and is then passed as predecessor;
    * getDefaultState is evaluated twice in that case, once for exit and once for the assignment.
    */
   public void initCurrentState() {
      AiState oldState = this.currentState;
      if (oldState == null) {
         oldState = getStateForMode(12);
      }
      if (this.currentState != null) {
         this.currentState.exit(getDefaultState());
         oldState = this.currentState;
      }
      this.currentState = getDefaultState();
      this.currentState.enter(oldState);
   }

   public void enterThrownState() {
      // Skips the change when the current state's priority is already 11, the key the thrown state
      // is stored under, so an active throw is not restarted.
      if (this.currentState.priority != 11) {
         changeState((AiState) this.states.get(11));
      }
   }

   public void enterHurtSmallState() {
      changeState((AiState) this.states.get(10));
   }

   public void enterHurtFrontState() {
      // Same guard for key 15: a front hurt already in progress is not re-entered.
      if (this.currentState.priority != 15) {
         changeState((AiState) this.states.get(15));
      }
   }

   public void enterPatrolState() {
      changeState((AiState) this.states.get(1));
   }

   public void enterAttachState(Bone bone) {
      changeState((AiState) this.states.get(8));
   }

   public void enterKnockBackState() {
      changeState((AiState) this.states.get(17));
   }

   public void enterHurtBackState() {
      changeState((AiState) this.states.get(9));
   }

   /**
    * A state requests a transition by returning the next state from tick; null keeps it active.
    */
   public void tickCurrentState() {
      AiState next = this.currentState.tick();
      if (next != null) {
         changeState(next);
      }
   }
}
