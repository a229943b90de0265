package com.taltavik.newgameproject;

/**
 * The offline-level wallet under the name the gameplay view and its screens use: the same static
 * state and members as OfflineLevelManager (count saved as numberOfOfflineLevelsInWallet, remote
 * config, ad-blocker check).
 */
public class OfflineLevelWallet extends OfflineLevelManager {
}
