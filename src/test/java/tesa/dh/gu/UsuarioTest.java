/*
 * JUnit tests of a user's effective profiles, grants and denials, firewall VPN and Unix account
 * attributes, password and history checks, and the data related to a user in the loaded directory.
 * Effective profiles for an application are expected to come from the user's cargo, then unidad,
 * then explicit grants, without duplicates and minus any denied ones. Users created here are
 * deleted in finally blocks.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class UsuarioTest {
  @Test
  public void perfilesGlobalesPorCargoPorUnidadYConcedidos() throws Exception {
    Entorno e=Directorio.entorno();
    // jperez reaches gestor by cargo and by grant, admin by grant; consulta (unidad) is denied.
    assertArrayEquals(new String[]{"gestor","admin"},e.obtenerUsuario("jperez").obtenerPerfiles("nomina"));
    assertArrayEquals(new String[]{"consulta"},e.obtenerUsuario("mlopez").obtenerPerfiles(e.obtenerAplicacion("nomina")));
    assertArrayEquals(new String[]{"lector"},e.obtenerUsuario("mlopez").obtenerPerfiles("portal"));
  }

  @Test
  public void concesionesYDenegaciones() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebaperfiles","A","B");
    try {
      u.altaPerfilAutorizado("nomina","admin");
      // Granting the same profile twice keeps a single value.
      u.altaPerfilAutorizado("nomina","admin");
      u.altaPerfilAutorizado("portal","lector");
      // Grants are stored on the user as application#profile values.
      assertArrayEquals(new String[]{"nomina#admin","portal#lector"},Directorio.enServidor(u,"telefonicaaplicacionaut"));
      assertArrayEquals(new String[]{"admin"},u.obtenerPerfiles("nomina"));
      assertArrayEquals(new String[]{"lector"},u.obtenerPerfiles("portal"));
      u.altaValorAtributo("telefonicaidcargo","c01");
      u.altaValorAtributo("telefonicaidunidad","u01");
      assertArrayEquals(new String[]{"gestor","consulta","admin"},u.obtenerPerfiles("nomina"));
      u.altaPerfilDenegado("nomina","gestor");
      u.altaPerfilDenegado("nomina","consulta");
      u.altaPerfilDenegado("nomina","admin");
      u.altaPerfilDenegado("portal","lector");
      // Denials override every source, so both lists become empty.
      assertEquals(0,u.obtenerPerfiles("nomina").length);
      assertEquals(0,u.obtenerPerfiles("portal").length);
      u.bajaPerfilDenegado("nomina","admin");
      // A second removal of the same denial must not throw.
      u.bajaPerfilDenegado("nomina","admin");
      u.bajaPerfilAutorizado("portal","lector");
      assertArrayEquals(new String[]{"nomina#admin"},Directorio.enServidor(u,"telefonicaaplicacionaut"));
      // Only the denial of admin was removed, so admin comes back while gestor and consulta stay
      // denied.
      assertArrayEquals(new String[]{"nomina#consulta","nomina#gestor","portal#lector"},Directorio.enServidor(u,"telefonicaaplicacionden"));
      assertArrayEquals(new String[]{"admin"},u.obtenerPerfiles("nomina"));
    } finally {
      e.bajaUsuario("pruebaperfiles");
    }
  }

  @Test
  public void altaYBajaDeFW1VPN() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebavpn","A","B");
    Usuario otro=e.altaUsuario("pruebavpn2","C","D");
    try {
      assertFalse(u.tieneFW1VPN());
      u.altaFW1VPN();
      // A second altaFW1VPN on a user that already has it must not throw.
      u.altaFW1VPN();
      assertTrue(u.tieneFW1VPN());
      // Each user gets a secret of his own.
      otro.altaFW1VPN();
      assertFalse(Directorio.enServidor(u,"fw1isakmp-sharedsecret")[0].equals(Directorio.enServidor(otro,"fw1isakmp-sharedsecret")[0]));
      assertTrue(Arrays.asList(Directorio.enServidor(u,"objectclass")).contains("fw1person"));
      assertArrayEquals(new String[]{"ISAKMP"},Directorio.enServidor(u,"fw1enc-methods"));
      // Removal is expected to drop the fw1person class together with its attributes.
      u.bajaFW1VPN();
      assertFalse(u.tieneFW1VPN());
      assertFalse(Arrays.asList(Directorio.enServidor(u,"objectclass")).contains("fw1person"));
      assertNull(Directorio.enServidor(u,"fw1enc-methods"));
    } finally {
      e.bajaUsuario("pruebavpn");
      e.bajaUsuario("pruebavpn2");
    }
  }

  @Test
  public void altaActualizacionYBajaDeCuentaUnix() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebaposix","A","B");
    try {
      u.altaPosixAccount("1000","100","/home/a","/bin/sh");
      assertTrue(u.tienePosixAccount());
      // A second call updates the values in place, and a null shell keeps the shell already
      // stored.
      u.altaPosixAccount("1001","100","/home/b",null);
      assertArrayEquals(new String[]{"1001"},Directorio.enServidor(u,"uidNumber"));
      assertArrayEquals(new String[]{"/home/b"},Directorio.enServidor(u,"homeDirectory"));
      assertArrayEquals(new String[]{"/bin/sh"},Directorio.enServidor(u,"loginShell"));
      // Removal is expected to clear optional attributes such as loginShell as well.
      u.bajaPosixAccount();
      assertFalse(u.tienePosixAccount());
      assertNull(Directorio.enServidor(u,"uidNumber"));
      assertNull(Directorio.enServidor(u,"loginShell"));
    } finally {
      e.bajaUsuario("pruebaposix");
    }
  }

  @Test
  public void cuentaUnixSinUnValorObligatorioDaDHF1() throws Exception {
    Usuario u=Directorio.entorno().obtenerUsuario("mlopez");
    // Each row leaves out one of the first three arguments, and each is expected to fail with
    // DHF1.
    String[][] casos={{null,"1","/h"},{"1",null,"/h"},{"1","1",null}};
    for(int i=0;i<casos.length;i++) {
      try {
        u.altaPosixAccount(casos[i][0],casos[i][1],casos[i][2],null);
        fail();
      } catch(ExcepcionDH x) {
        assertEquals("DHF1",x.obtenerCodigo());
      }
    }
    // The failed calls must leave mlopez without a Unix account on the server.
    assertFalse(u.tienePosixAccount());
    assertNull(Directorio.enServidor(u,"uidNumber"));
  }

  @Test
  public void comprobarPassword() throws Exception {
    Usuario u=Directorio.entorno().obtenerUsuario("jperez");
    assertTrue(u.comprobarPassword("secreto1"));
    assertFalse(u.comprobarPassword("otra"));
    // An empty password is expected to be refused.
    assertFalse(u.comprobarPassword(""));
    try {
      // For mlopez the check is expected to fail with code DHA4 instead of returning false.
      Directorio.entorno().obtenerUsuario("mlopez").comprobarPassword("secreto2");
      fail();
    } catch(ExcepcionDH x) {
      assertEquals("DHA4",x.obtenerCodigo());
    }
  }

  @Test
  public void comprobarHistorico() throws Exception {
    Usuario u=Directorio.entorno().obtenerUsuario("agarcia");
    assertTrue(u.comprobarHistorico("actual01"));
    // A value from the password history counts as well as the current one.
    assertTrue(u.comprobarHistorico("antigua1"));
    assertFalse(u.comprobarHistorico("otra"));
  }

  @Test
  public void datosRelacionadosDelUsuario() throws Exception {
    Usuario u=Directorio.entorno().obtenerUsuario("jperez");
    TreeSet aplicaciones=Directorio.ids(u.obtenerAplicaciones());
    assertTrue(aplicaciones.containsAll(Arrays.asList("nomina","portal")));
    // The user's applications are expected to leave out dh, the identifier the environment was
    // opened with.
    assertFalse(aplicaciones.contains("dh"));
    assertEquals("c01",u.obtenerCargo().id);
    assertNull(Directorio.entorno().obtenerUsuario("mlopez").obtenerCargo());
    assertEquals("u01",u.obtenerUnidad().id);
    assertEquals("e01",u.obtenerOrganizacion().obtenerId());
    // The parent organizations are expected to be exactly e01, the user's own, and e02.
    assertEquals(new TreeSet(Arrays.asList("e01","e02")),Directorio.ids(u.obtenerOrganizacionesMadre()));
    // The expiration is compared as a Date parsed at midnight in the default time zone.
    assertEquals(new SimpleDateFormat("dd/MM/yyyy").parse("31/12/2099"),u.obtenerFechaExpiracionCuenta());
    // Operational attributes such as createTimestamp are fetched through their own method.
    assertNotNull(u.obtenerAtributoOperacional("createTimestamp"));
  }
}
