/*
 * Supplies entries for a self-populating cache: on a miss, each key becomes a new Aplicacion bound
 * to the stored Entorno.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheAplicaciones implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheAplicaciones(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// The key must be a String, and constructor failures propagate to the cache.
		return new Aplicacion(entorno,(String)key);
		
	}
	
	
}
