/*
 * Keeps key–value pairs in insertion order in a LinkedHashMap, and logs through RemoteLogger when
 * add replaces an existing key.
 */
package app.collections;

import java.util.LinkedHashMap;

import app.storage.RemoteLogger;

public class LinkedMap {

	public LinkedHashMap map;
	
	public LinkedMap(){
		map = new LinkedHashMap();
	}
	
	
	public void add(Object key , Object val){
		
		if(map.containsKey(key))
			RemoteLogger.log("DictionaryKeyValue: key (" + key + ") exists already, replacing");				
		// Re-putting an existing key keeps its original place in the iteration order.
		map.put(key, val);
		
	}
	
}
