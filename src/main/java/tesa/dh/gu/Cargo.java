/*
 * Represents one directory entry under the positions branch, keyed by its telefonicaidcargo value.
 */
package tesa.dh.gu;

import netscape.ldap.LDAPEntry;

public class Cargo extends Objeto {
	
	
	protected Cargo(Entorno entorno,String id) throws ExcepcionDH {
		
		super(entorno,id,"telefonicaidcargo="+id+","+"ou=telefonicaCargos,ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica");
		
	}
	
	protected Cargo(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
		
		// The id comes from the first value of the attribute the other constructor builds the name
		// from.
		super(entorno,entrada.getAttribute("telefonicaidcargo").getStringValueArray()[0],entrada);
		
	}
	
	
}
