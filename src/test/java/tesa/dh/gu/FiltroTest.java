/*
 * Checks that Filtro turns an attribute, a short match kind and a value into LDAP filter text: 0
 * exact, 1 prefix, 2 suffix and 3 substring. Special characters are hex-escaped, and and, or and
 * not combine filters. Kind 4 gives DHB1.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class FiltroTest {
  @Test
  public void construyeCadaCondicionConElValorEscapado() throws Exception {
    assertEquals("(cn=a\\2a\\28b\\29\\5c)",new Filtro("cn",(short)0,"a*(b)\\").obtenerFiltro());
    assertEquals("(cn=a*)",new Filtro("cn",(short)1,"a").obtenerFiltro());
    assertEquals("(cn=*a)",new Filtro("cn",(short)2,"a").obtenerFiltro());
    assertEquals("(cn=*a*)",new Filtro("cn",(short)3,"a").obtenerFiltro());
    Filtro a=new Filtro("a",(short)0,"1");
    Filtro b=new Filtro("b",(short)0,"2");
    assertEquals("(&(a=1)(b=2))",Filtro.and(a,b).obtenerFiltro());
    assertEquals("(|(a=1)(b=2))",Filtro.or(a,b).obtenerFiltro());
    assertEquals("(!(a=1))",Filtro.not(a).obtenerFiltro());
  }

  @Test
  public void otraCondicionDaDHB1() {
    try {
      new Filtro("cn",(short)4,"a");
      fail();
    } catch(ExcepcionDH e) {
      assertEquals("DHB1",e.obtenerCodigo());
    }
  }
}
