package com.taltavik.gamemanager;

/**
 * 	Interface implemented by objects that listen to animation events and to object created
 * 	and object destroyed events.
 */

public interface ObjectEventListener
{
	public void onAnimationEvent(int animeID, GameEntity parent, Object[] data);
	
	public void onObjectCreated(GameEntity params);
	
	public void onObjectDestroyed(GameEntity params);
}
