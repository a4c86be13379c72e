package garriza.kanjimaster.core.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * Simple typed wrapper around the regular untyped Java Map
 * that provides additional typo-safe (read, typo-sensitive!) methods 
 * and construction behaviors.
 * 
 * TODO: randomized Map tests: generate sequences of actions and create the ability to replay them later to isolate test behaviors.
 */

// TODO: this needs to be elsewhere so it can be shared among projects
public class DefaultMap<K, V> implements Map<K, V>{

	/**
	 * Every Map method delegates here. wrap keeps the given map rather than copying it, so changes
	 * through either show in both.
	 */
	private Map<K,V> baseMap;
	
	public static <K, V> DefaultMap<K,V> wrap(Map<K,V> base) {
		return new DefaultMap<K, V>(base);
	}
	
	private DefaultMap(Map<K, V> m) {
		this.baseMap = m;
	}

	/**
	 * Inner class, so instances need an enclosing map (map.new Constructor<K,V>() {...}). The base
	 * construct always throws, so it must be overridden.
	 */
	public class Constructor<CK, CV> {
		public CV construct(CK key) { throw new RuntimeException("Not implemented. " + key); }
	}
	
	private DefaultMap<K,V>.Constructor<K,V> embedCons;
	public void setConstructor(DefaultMap<K,V>.Constructor<K,V> c) { this.embedCons = c; }
	
	public Object getOrElse(K key, V orElse) { 
		V val = get(key);
		// A key mapped to null counts as absent, so orElse is returned for it too.
		if( val == null ) return orElse; 
		return val;
	}
	
	public V getOrConstruct(K k, DefaultMap<K,V>.Constructor<K, V> con) {
		V val = get(k);
		// A null value is treated as missing, so it is replaced with a freshly constructed one.
		if( val == null ) {
			val = con.construct(k);
			put(k,val);
		}

		return val;
	}

	public V getOrConstruct(K k) {
		// setConstructor must be called first.
		if( embedCons == null ) throw new IllegalStateException("Cannot call getOrConstruct without a constructor set.");
		
		return getOrConstruct(k, embedCons);
	}
	
	/* Map methods */
	
	public V put(K key, V value) { return baseMap.put(key, value); }

	public V get(Object key) { return baseMap.get(key); }
	public Set<Entry<K, V>> entrySet() { return baseMap.entrySet(); }
	public boolean containsValue(Object value) { return baseMap.containsValue(value); }
	public boolean containsKey(Object key) { return baseMap.containsKey(key); }
	public boolean isEmpty() { return baseMap.isEmpty(); }
	public int size() { return baseMap.size(); }
	public Set<K> keySet() { return baseMap.keySet(); }
	public void clear() { baseMap.clear(); }
	public void putAll(Map<? extends K, ? extends V> t) { baseMap.putAll(t);}
	public V remove(Object key) { return baseMap.remove(key); }
	public Collection<V> values() { return baseMap.values(); }
}
