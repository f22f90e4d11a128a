/*
 * Checks a sorted, windowed search. Three users match and are sorted by uid, and the window
 * arguments 2 and 3 give the second and third entries, jperez and mlopez. The return value is
 * still the full match count.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import netscape.ldap.LDAPEntry;

import org.junit.Test;

import tesa.dh.gu.ldap.ConexionLDAP;

public class ConexionLDAPTest {
  @Test
  public void busquedaOrdenadaPorVentana() throws Exception {
    Vector entradas=new Vector();
    int total=Directorio.entorno().obtenerConexionLDAP().obtenerObjetos(ConexionLDAP.DN_BASE_USR,1,
        "(|(uid=mlopez)(uid=jperez)(uid=agarcia))","uid",2,3,entradas);
    assertEquals(3,total);
    assertEquals(2,entradas.size());
    assertEquals("jperez",((LDAPEntry)entradas.elementAt(0)).getAttribute("uid").getStringValueArray()[0]);
    assertEquals("mlopez",((LDAPEntry)entradas.elementAt(1)).getAttribute("uid").getStringValueArray()[0]);
  }
}
