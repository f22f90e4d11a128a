/*
 * Supplies entries for a self-populating cache: on a miss, each key becomes a new Canal for the
 * stored Entorno.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheCanales implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheCanales(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// The key must be a String, and any ExcepcionDH from Canal propagates.
		return new Canal(entorno,(String)key);
		
	}
	
	
}
