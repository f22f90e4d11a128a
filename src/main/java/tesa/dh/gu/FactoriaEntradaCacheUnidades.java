/*
 * Supplies entries for a self-populating cache: on a miss, each key becomes a new Unidad for the
 * stored Entorno.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheUnidades implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheUnidades(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// The key must be a String, and any exception from the constructor propagates.
		return new Unidad(entorno,(String)key);
		
	}
	
	
}
