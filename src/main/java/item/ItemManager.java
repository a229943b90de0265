package item;

import app.gameplay.GameProgress;
import app.gameplay.StaminaTimer;
import util.GameUtils;

/**
 * The timed items, checked once a frame by GameView.updateFrame: when the stamina recharge
 * deadline (StaminaTimer, five minutes after stamina was spent) has passed, one unit of stamina
 * comes back, and the timer starts again while stamina is below capacity (or stops when full).
 */
public class ItemManager {

    public static void update() {
        if (StaminaTimer.rechargeActive && GameUtils.currentTimeMillis() >= StaminaTimer.rechargeEndTime) {
            GameProgress.addStamina(1);
            StaminaTimer.updateRecharge();
        }
    }
}
