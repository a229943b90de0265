package display;

/**
 * A displayed object that triggers a ride (ChildEntity.notifyTrigger), beside the switches that
 * reach notifySwitch. Nothing in the game sends one yet, so it carries no data.
 */
public interface DisplayObject {
}
