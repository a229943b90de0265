package com.taltavik.newgameproject.sf2;

import app.effects.HpTrailEffect;

/**
 * The life-steal orb under the newgameproject name: HpTrailEffect, spawned with the same
 * (from, target, stopRadius, timeOut) as the twin SpineEnemy does.
 */
public class HealthOrb extends HpTrailEffect {
}
