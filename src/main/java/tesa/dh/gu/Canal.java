/*
 * Represents one directory entry under the application-sections branch, identified by the value of
 * its naming attribute.
 */
package tesa.dh.gu;

import netscape.ldap.LDAPEntry;

public class Canal extends Objeto {
	
	
	protected Canal(Entorno entorno,String id) throws ExcepcionDH {
		
		super(entorno,id,"telefonicanombreseccionaplicaciones="+id+","+"ou=telefonicaSeccionesAplicaciones,ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica");
		
	}
	
	protected Canal(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
		
		// The id is read from that attribute's first value, the same value the other constructor
		// puts into the name.
		super(entorno,entrada.getAttribute("telefonicanombreseccionaplicaciones").getStringValueArray()[0],entrada);
		
	}
	
	
}
