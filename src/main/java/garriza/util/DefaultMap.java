/*
 * Wraps an existing Map and forwards every Map operation to it, adding lookups that fall back to a
 * given value or that build, store and return a missing value through a Constructor callback. The
 * wrapped map is kept by reference, so changes made through either object show in both.
 */
package garriza.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class DefaultMap<K, V> implements java.util.Map<K,V> {
	
	private java.util.Map<K,V> baseMap;
	
	/**
	 * The default construct always throws, so callers supply a subclass that overrides it.
	 */
	public class Constructor<CK,CV> { 
		public CV construct(CK key) { 
			throw new RuntimeException("Not implemented. " + key); 
		} 
	}
	
	private Constructor<K,V> embedCons;
	
	/**
	 * This is the only way to create an instance, since the constructor is private.
	 */
	public static <K,V> DefaultMap<K,V> wrap (java.util.Map<K,V> map) {
		return new DefaultMap<K,V>(map);
	}
	
	private DefaultMap(java.util.Map<K,V> base) {
		baseMap = base;
	}
	
	public void setConstructor(Constructor<K,V> c) {
		embedCons = c;
	}
	
	/**
	 * A key mapped to null is treated the same as an absent key.
	 */
	public Object getOrElse(K key, V orElse) {
		V maybe = get(key);
		return maybe == null ? orElse : maybe;
	}
	
	/**
	 * Because a stored null counts as missing, construct runs again on each call for such a key,
	 * and its result replaces the null.
	 */
	public V getOrConstruct(K key, Constructor<K,V> provided) {
		V maybe = get(key);
		if (maybe == null) {
			maybe = provided.construct(key);
			put(key, maybe);
		}
		return maybe;
	}
	
	/**
	 * For DefaultMaps with a setConstructor defined, will build a default initialized value if none exists.
	 */
	public V getOrConstruct(K key) {
		if(embedCons == null) 
			throw new IllegalStateException("Cannot call getOrConstruct without a constructor set.");
		
		return getOrConstruct(key, embedCons);
	}

	public V put(K key, V value) {
		return baseMap.put(key, value);
	}

	public V get(Object key) {
		return baseMap.get(key);
	}

	public Set<Entry<K, V>> entrySet() {
		return baseMap.entrySet();
	}

	public boolean containsValue(Object value) {
		return baseMap.containsValue(value);
	}

	public boolean containsKey(Object key) {
		return baseMap.containsKey(key);
	}

	public boolean isEmpty() {
		return baseMap.isEmpty();
	}

	public int size() {
		return baseMap.size();
	}

	public Set<K> keySet() {
		return baseMap.keySet();
	}

	public void clear() {
		baseMap.clear();
	}

	public void putAll(java.util.Map<? extends K, ? extends V> map) {
		baseMap.putAll(map);
	}

	public V remove(Object key) {
		return baseMap.remove(key);
	}

	public Collection<V> values() {
		return baseMap.values();
	}
}
