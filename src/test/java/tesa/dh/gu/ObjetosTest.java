/*
 * JUnit tests of creating, fetching, searching and deleting the objects an Entorno manages:
 * applications, channels, roles and users, plus read-only cargo, unidad and organization entries.
 * Fetching an id again is expected to return the same instance. Objects created here are deleted
 * in finally blocks; DHL68 marks a duplicate and DHL32 a missing entry. One test registers a
 * short-lived Ehcache cache to watch the application list refresh.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.TreeSet;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.junit.Test;

public class ObjetosTest {
  private static void assertCodigo(String codigo,ExcepcionDH e) {
    assertEquals(codigo,e.obtenerCodigo());
  }

  @Test
  public void altaConsultaBusquedaYBajaDeAplicaciones() throws Exception {
    Entorno e=Directorio.entorno();
    Aplicacion a=e.altaAplicacion("pruebaapl");
    try {
      // The test expects the cn to be the id upper-cased after a fixed word.
      assertEquals("APLICACION PRUEBAAPL",a.obtenerAtributo("cn")[0]);
      assertSame(a,e.obtenerAplicacion("pruebaapl"));
      // Kind 1 is a prefix match, so pruebaa finds pruebaapl.
      assertEquals(new TreeSet(Arrays.asList("pruebaapl")),Directorio.ids(e.obtenerAplicaciones("telefonicanombreaplicacion",(short)1,"pruebaa")));
      // Kind 3 is a substring match on the cargo grants, where only nomina mentions gestor.
      assertEquals(new TreeSet(Arrays.asList("nomina")),Directorio.ids(e.obtenerAplicaciones(new Filtro("telefonicacargoaut",(short)3,"gestor"))));
      assertEquals(true,Directorio.ids(e.obtenerAplicaciones()).containsAll(Arrays.asList("nomina","portal","pruebaapl")));
      try {
        e.altaAplicacion("pruebaapl");
        fail();
      } catch(ExcepcionDH x) {
        assertCodigo("DHL68",x);
      }
    } finally {
      e.bajaAplicacion("pruebaapl");
    }
    try {
      // Deleting again after the finally block must fail with DHL32, showing the entry is gone.
      e.bajaAplicacion("pruebaapl");
      fail();
    } catch(ExcepcionDH x) {
      assertCodigo("DHL32",x);
    }
  }

  @Test
  public void elListadoDeAplicacionesSeRefrescaAlCaducarLaCache() throws Exception {
    Entorno dh=Directorio.entorno();
    // Registers a cache named after the dhttl identifier before that environment opens, with
    // 2-second time-to-live and time-to-idle, so its application list goes stale quickly.
    CacheManager.getInstance().addCache(new Cache("tesa.dh.gu.apis.dhttl.cache.aplicaciones",100,false,false,2,2));
    Directorio.configurar("dhttl","dh","dhclave01");
    Entorno e=Entorno.obtenerEntorno("dhttl");
    // Fills the dhttl list before the new application exists, so the next call is served stale
    // from the cache.
    e.obtenerAplicaciones();
    dh.altaAplicacion("pruebattl");
    try {
      assertEquals(false,Directorio.ids(e.obtenerAplicaciones()).contains("pruebattl"));
      // Waits just past the 2-second lifetime, after which the list is read from the server again.
      Thread.sleep(2100);
      assertEquals(true,Directorio.ids(e.obtenerAplicaciones()).contains("pruebattl"));
    } finally {
      dh.bajaAplicacion("pruebattl");
    }
  }

  @Test
  public void altaConsultaBusquedaYBajaDeCanales() throws Exception {
    Entorno e=Directorio.entorno();
    e.altaCanal("pruebacnl");
    try {
      assertEquals("pruebacnl",e.obtenerCanal("pruebacnl").obtenerAtributo("telefonicanombreseccionaplicaciones")[0]);
      assertEquals(new TreeSet(Arrays.asList("pruebacnl","rrhh")),Directorio.ids(e.obtenerCanales()));
      // Kind 2 is a suffix match, so cnl matches pruebacnl but not rrhh.
      assertEquals(new TreeSet(Arrays.asList("pruebacnl")),Directorio.ids(e.obtenerCanales("telefonicanombreseccionaplicaciones",(short)2,"cnl")));
      assertEquals(new TreeSet(Arrays.asList("rrhh")),Directorio.ids(e.obtenerCanales(Filtro.not(new Filtro("telefonicanombreseccionaplicaciones",(short)0,"pruebacnl")))));
      assertEquals("rrhh",e.obtenerAplicacion("nomina").obtenerCanal().id);
      // portal has no channel, so obtenerCanal is expected to return null rather than throw.
      assertNull(e.obtenerAplicacion("portal").obtenerCanal());
    } finally {
      e.bajaCanal("pruebacnl");
    }
  }

  @Test
  public void altaConsultaBusquedaYBajaDeRoles() throws Exception {
    Entorno e=Directorio.entorno();
    e.altaRol("pruebarol");
    try {
      assertEquals("pruebarol",e.obtenerRol("pruebarol").obtenerAtributo("cn")[0]);
      assertEquals(new TreeSet(Arrays.asList("auditor","pruebarol")),Directorio.ids(e.obtenerRoles()));
      assertEquals(new TreeSet(Arrays.asList("auditor")),Directorio.ids(e.obtenerRoles(new Filtro("cn",(short)1,"aud"))));
    } finally {
      e.bajaRol("pruebarol");
    }
  }

  @Test
  public void altaConsultaBusquedaYBajaDeUsuarios() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebausr","Nombre","Apellido Dos");
    try {
      // The test expects cn to be the given name and the surname joined by a space.
      assertEquals("Nombre Apellido Dos",u.obtenerAtributo("cn")[0]);
      assertSame(u,e.obtenerUsuario("pruebausr"));
      assertEquals(new TreeSet(Arrays.asList("pruebausr")),Directorio.ids(e.obtenerUsuarios("sn",(short)0,"Apellido Dos")));
      assertEquals(new TreeSet(Arrays.asList("jperez","pruebausr")),Directorio.ids(e.obtenerUsuarios(Filtro.or(new Filtro("uid",(short)0,"pruebausr"),new Filtro("telefonicaidcargo",(short)0,"c01")))));
    } finally {
      e.bajaUsuario("pruebausr");
    }
    try {
      e.obtenerUsuario("nadie");
      fail();
    } catch(ExcepcionDH x) {
      assertCodigo("DHL32",x);
    }
  }

  @Test
  public void lasBusquedasPorRACFPasanPorLasCachesDeUsuarios() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario[] porRACF=e.obtenerUsuarios("telefonicausuarioracf",(short)0,"RJP001");
    assertEquals(1,porRACF.length);
    // The RACF search returns the same instance as a uid lookup, which shows it goes through the
    // user cache.
    assertSame(e.obtenerUsuario("jperez"),porRACF[0]);
    Usuario[] porUidORACF=e.obtenerUsuarios(Filtro.or(new Filtro("uid",(short)0,"nadie"),new Filtro("telefonicausuarioracf",(short)0,"RJP001")));
    // An or with a uid that does not exist still yields only the RACF match.
    assertArrayEquals(porRACF,porUidORACF);
    assertEquals(0,e.obtenerUsuarios("telefonicausuarioracf",(short)0,"NOEXISTE").length);
  }

  @Test
  public void consultaCargoUnidadYOrganizaciones() throws Exception {
    Entorno e=Directorio.entorno();
    assertEquals("Jefe de equipo",e.obtenerCargo("c01").obtenerAtributo("description")[0]);
    assertEquals("Recursos Humanos",e.obtenerUnidad("u01").obtenerAtributo("description")[0]);
    Organizacion o=e.obtenerOrganizacion("e01");
    assertEquals("A00000001",o.obtenerDocumento());
    assertEquals("e01",o.obtenerId());
    assertEquals("alto",o.obtenerNivelConfianza());
    assertEquals("Telefonica de Espana",o.obtenerNombre());
    assertEquals("propia",o.obtenerTipo());
    assertEquals(new TreeSet(Arrays.asList("e02")),Directorio.ids(e.obtenerOrganizaciones(new Filtro("telefonicatipoempresa",(short)0,"grupo"))));
  }
}
