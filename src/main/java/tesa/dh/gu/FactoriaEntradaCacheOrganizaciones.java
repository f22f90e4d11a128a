/*
 * Supplies entries for a self-populating cache: on a miss, each key becomes a new Organizacion for
 * the stored Entorno.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheOrganizaciones implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheOrganizaciones(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// The key must be a String, and any exception from the constructor propagates.
		return new Organizacion(entorno,(String)key);
		
	}
	
	
}
