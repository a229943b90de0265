package com.taltavik.DynamicPanels;

/**
 * A handler of a panel skeleton's animation event; PanelManager.dispatchAnimEvent offers each
 * event to its animEvents in turn until one handles it.
 */
public interface AnimEvent {
    boolean handle(String id, String event, String data);
}
