package com.taltavik.newgameproject.sf2;

import app.effects.SessionHooks;

/**
 * The session abilities (deathNova, lifeSteal, increaseDamage...) under the newgameproject name:
 * the same hooks as SessionHooks, whose isEnabled the twin enemies and bullets ask.
 */
public class AbilityManager extends SessionHooks {

    public static boolean isActive(String ability) {
        return isEnabled(ability);
    }
}
