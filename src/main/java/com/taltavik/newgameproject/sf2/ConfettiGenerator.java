package com.taltavik.newgameproject.sf2;

import app.effects.ConfettiEffect;

/**
 * The level-clear confetti under the name the beat-'em-up screens use: the same shared instance
 * as ConfettiEffect (getInstance, isPaused, setEnabled/paint/update are ConfettiEffect's).
 */
public class ConfettiGenerator extends ConfettiEffect {
}
