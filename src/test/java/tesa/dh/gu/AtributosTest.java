/*
 * JUnit tests that attribute changes on a user reach both the directory server and the object's
 * own cached values, for text and binary attributes. They also check that a change the server
 * rejects leaves the cached values untouched. Each test creates a throwaway user and deletes it in
 * a finally block.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class AtributosTest {
  /**
   * Sorts in place and returns the same array, so cached values, whose order is not asserted, can
   * be compared against a sorted expectation.
   */
  private static String[] ordenados(String[] valores) {
    Arrays.sort(valores);
    return valores;
  }

  @Test
  public void altaBajaYSustitucionCambianServidorYCache() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebaatr","A","B");
    try {
      u.altaValorAtributo("description","uno");
      u.altaValorAtributo("description",new String[]{"dos","tres"});
      assertArrayEquals(new String[]{"dos","tres","uno"},Directorio.enServidor(u,"description"));
      assertArrayEquals(new String[]{"dos","tres","uno"},ordenados(u.obtenerAtributo("description")));
      u.bajaValorAtributo("description","uno");
      u.bajaValorAtributo("description",new String[]{"dos","tres"});
      assertNull(Directorio.enServidor(u,"description"));
      assertNull(u.obtenerAtributo("description"));

      // Each sustituir call replaces every existing value, so after the second call only b and c
      // remain.
      u.sustituirValorAtributo("title","a");
      u.sustituirValorAtributo("title",new String[]{"b","c"});
      assertArrayEquals(new String[]{"b","c"},Directorio.enServidor(u,"title"));
      assertArrayEquals(new String[]{"b","c"},ordenados(u.obtenerAtributo("title")));

      u.altaValorAtributoBinario("photo",new byte[]{1});
      u.altaValorAtributoBinario("photo",new byte[][]{{2},{3}});
      assertEquals(3,u.obtenerAtributoBinario("photo").length);
      u.bajaValorAtributoBinario("photo",new byte[]{1});
      u.bajaValorAtributoBinario("photo",new byte[][]{{2}});
      assertArrayEquals(new byte[][]{{3}},u.obtenerAtributoBinario("photo"));
      u.bajaValorAtributoBinario("photo",new byte[][]{{3}});
      // Removing the last value drops the attribute on the server, so enServidor returns null.
      assertNull(Directorio.enServidor(u,"photo"));
      u.sustituirValorAtributoBinario("photo",new byte[]{4});
      u.sustituirValorAtributoBinario("photo",new byte[][]{{5},{6}});
      assertArrayEquals(new byte[][]{{5},{6}},u.obtenerAtributoBinario("photo"));
      assertEquals(2,Directorio.enServidor(u,"photo").length);
    } finally {
      e.bajaUsuario("pruebaatr");
    }
  }

  @Test
  public void unCambioQueElServidorRechazaNoTocaLaCache() throws Exception {
    Entorno e=Directorio.entorno();
    Usuario u=e.altaUsuario("pruebarechazo","A","B");
    try {
      try {
        // sn holds only B, so removing a value it lacks is expected to fail on the server with
        // DHL16.
        u.bajaValorAtributo("sn","noexiste");
        fail();
      } catch(ExcepcionDH x) {
        assertEquals("DHL16",x.obtenerCodigo());
      }
      assertArrayEquals(new String[]{"B"},u.obtenerAtributo("sn"));
    } finally {
      e.bajaUsuario("pruebarechazo");
    }
  }
}
