package com.ri_extension_desktop.packcreatortool.toolinterfaces;

import com.taltavik.platform.AnimationEventListener;
import com.taltavik.riextensions.iap.IAPPurchase;

/**
 * A panel as the tool and the panel's skeleton see it: its place in the panel tree, its
 * variables, its purchases and its animation events.
 */
public interface IPanel extends AnimationEventListener {
    String getId();

    IPanel getParent();

    IPanel getRootPanel();

    boolean isActive();

    void start(String targets);

    String resolveVariable(String variable);

    void markPurchaseComplete(String item, IAPPurchase purchase);

    void onPurchaseFailed(String item);

    void onAnimationStart(int animationId);

    void onAudioEvent(String audio);
}
