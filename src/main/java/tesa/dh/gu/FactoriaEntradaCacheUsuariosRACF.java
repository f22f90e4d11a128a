/*
 * Unlike its sibling factories, this one builds no object itself and resolves each key through
 * Entorno's lookup by RACF identifier.
 */
package tesa.dh.gu;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

public class FactoriaEntradaCacheUsuariosRACF implements CacheEntryFactory {
	
	/**
	 * Entorno
	 */
	private Entorno entorno=null;
	
	
	/**
	 * Constructor
	 */
	public FactoriaEntradaCacheUsuariosRACF(Entorno entorno) {
		
		this.entorno=entorno;
		
	}
	
	
	/**
	 * Implementación CacheEntryFactory
	 */
	public Object createEntry(Object key) throws Exception {
		
		// Whatever the lookup returns is handed to the cache as the entry for this key.
		return entorno.obtenerUsuarioPorIdentificadorRACF((String)key);
		
	}
	
	
}
