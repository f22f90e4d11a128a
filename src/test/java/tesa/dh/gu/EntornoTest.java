/*
 * Tests how Entorno.obtenerEntorno opens an environment from an identifier's two config files. It
 * is expected to return the same instance for each identifier and to install the configured
 * security provider. Each missing or malformed file gives its own error code.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.security.Security;

import org.junit.Test;

public class EntornoTest {
  @Test
  public void abreElEntornoDesdeSusFicherosUnaVezPorIdentificador() throws Exception {
    Entorno entorno=Directorio.entorno();
    assertSame(entorno,Entorno.obtenerEntorno("dh"));
    assertEquals("auditor",entorno.obtenerRol("auditor").id);
    assertNotNull(Security.getProvider("DHPRUEBA"));
  }

  private void assertCodigo(String codigo,String id) {
    try {
      Entorno.obtenerEntorno(id);
      fail("se esperaba "+codigo);
    } catch(ExcepcionDH e) {
      assertEquals(codigo,e.obtenerCodigo());
    }
  }

  @Test
  public void losFicherosQueFaltanOEstanMalFormadosDanSuCodigo() throws Exception {
    Directorio.puerto();
    assertCodigo("DHI1","sinfichero");
    // With only one line, the encoded password line is missing, which is expected to give DHS1.
    Directorio.escribir(".unalinea","dh\n");
    assertCodigo("DHS1","unalinea");
    Directorio.escribir(".sinldap","dh\navdhe0cl1\n");
    assertCodigo("DHI2","sinldap");
    Directorio.escribir(".sinhost","dh\navdhe0cl1\n");
    // A host file missing either HOST or PORT is expected to give the same DHS2.
    Directorio.escribir(".sinhost.LDAP","PORT=389\n");
    assertCodigo("DHS2","sinhost");
    Directorio.escribir(".sinport","dh\navdhe0cl1\n");
    Directorio.escribir(".sinport.LDAP","HOST=localhost\n");
    assertCodigo("DHS2","sinport");
  }
}
