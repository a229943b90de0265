package item;

import app.gameplay.GameProgress;
import app.gameplay.StaminaTimer;
import util.GameUtils;

/**
 * The timed items, checked once a frame by GameView.updateFrame: when the stamina recharge
 * deadline (StaminaTimer, five minutes after stamina was spent) has passed, stamina is refilled,
 * which also stops the timer.
 */
public class ItemManager {

    public static void update() {
        if (StaminaTimer.rechargeActive && GameUtils.currentTimeMillis() >= StaminaTimer.rechargeEndTime) {
            GameProgress.refillStamina();
        }
    }
}
