/*
 * Supplies entries for a self-populating cache: on a miss, each key becomes a new Cargo for the
 * stored Entorno.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheCargos implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheCargos(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// The key must be a String, and any ExcepcionDH from Cargo propagates.
		return new Cargo(entorno,(String)key);
		
	}
	
	
}
