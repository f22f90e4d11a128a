/*
 * JUnit tests of an application entry against the in-memory directory: profile grants by cargo, by
 * unidad and global, listing the application's users, and replacing its password. Each test that
 * creates an application deletes it in a finally block, so a failed assertion does not leave the
 * entry for other tests. Server values are read back through Directorio.enServidor, which sorts
 * them, so expected arrays are written in sorted order.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

import tesa.dh.gu.ldap.ConexionLDAP;

public class AplicacionTest {
  @Test
  public void altaYBajaDePerfilesPorCargoUnidadYGlobales() throws Exception {
    Entorno e=Directorio.entorno();
    Aplicacion a=e.altaAplicacion("pruebaperf");
    try {
      a.altaPerfilCargo("p1","c01");
      // Adding the same cargo profile twice is expected to leave a single c01#p1 value.
      a.altaPerfilCargo("p1","c01");
      a.altaPerfilUnidad("p2","u01");
      a.altaPerfilGlobal("p3");
      // A raw value with a prefix before '#' is written straight into the global attribute. The
      // test expects bajaPerfilGlobal not to remove it and obtenerPerfilesGlobales not to report
      // it.
      a.altaValorAtributo("telefonicaglobalaut","no#p4");
      assertArrayEquals(new String[]{"c01#p1"},Directorio.enServidor(a,"telefonicacargoaut"));
      assertArrayEquals(new String[]{"u01#p2"},Directorio.enServidor(a,"telefonicaunidadaut"));
      assertArrayEquals(new String[]{"p3"},a.obtenerPerfilesGlobales());
      a.bajaPerfilCargo("p1","c01");
      a.bajaPerfilUnidad("p2","u01");
      a.bajaPerfilGlobal("p3");
      // Removing a profile that is already gone must not throw.
      a.bajaPerfilGlobal("p3");
      assertNull(Directorio.enServidor(a,"telefonicacargoaut"));
      assertNull(Directorio.enServidor(a,"telefonicaunidadaut"));
      assertArrayEquals(new String[]{"no#p4"},Directorio.enServidor(a,"telefonicaglobalaut"));
      assertEquals(0,a.obtenerPerfilesGlobales().length);
    } finally {
      e.bajaAplicacion("pruebaperf");
    }
  }

  @Test
  public void usuariosDeUnaAplicacion() throws Exception {
    Aplicacion nomina=Directorio.entorno().obtenerAplicacion("nomina");
    assertEquals(new TreeSet(Arrays.asList("jperez","mlopez")),Directorio.ids(nomina.obtenerUsuarios()));
    // Passing the profile list consulta/otro narrows the users to mlopez.
    assertEquals(new TreeSet(Arrays.asList("mlopez")),Directorio.ids(nomina.obtenerUsuarios(new String[]{"consulta","otro"})));
    assertEquals(true,Directorio.ids(Directorio.entorno().obtenerAplicacion("portal").obtenerUsuarios()).containsAll(Arrays.asList("agarcia","jperez","mlopez")));
  }

  @Test
  public void sustituirPasswordCambiaElServidorYElFichero() throws Exception {
    Entorno e=Directorio.entorno();
    Aplicacion a=e.altaAplicacion("pruebaclave");
    try {
      a.sustituirPassword("nueva1234");
      assertArrayEquals(new String[]{"nueva1234"},Directorio.enServidor(a,"userPassword"));
      BufferedReader r=new BufferedReader(new FileReader(new File(Directorio.DIR,".pruebaclave")));
      assertEquals("pruebaclave",r.readLine());
      assertEquals(ConexionLDAP.codificarClaveConexion("nueva1234"),r.readLine());
      r.close();
      // sustituirPassword wrote only the credentials file, so the host file is added here, letting
      // the next step open an environment logged in as the application with its new password.
      Directorio.escribir(".pruebaclave.LDAP","HOST=localhost\nPORT="+Directorio.puerto()+"\n");
      assertEquals(1,Entorno.obtenerEntorno("pruebaclave").obtenerRoles(new Filtro("cn",(short)0,"auditor")).length);
    } finally {
      e.bajaAplicacion("pruebaclave");
    }
  }
}
