package util;

import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

/**
 * PropertyMap that keeps its entries in insertion order: DictionaryKeyValue under the name
 * GadgetManager uses.
 */
public class OrderedPropertyMap<K, V> extends DictionaryKeyValue<K, V> {
}
