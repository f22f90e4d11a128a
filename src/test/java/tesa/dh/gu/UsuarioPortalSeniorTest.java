/*
 * JUnit tests of password regeneration for a UsuarioPortalSenior, who answers with a birth date, a
 * DNI and a leave date. Each test builds a user holding those three attributes and deletes it
 * afterwards. The tests expect these outcomes: each failed answer raises tdepasswordretrycount and
 * gives DHR1; every third failure locks temporarily with DHR3; the sixth lock is permanent with
 * DHR2; desbloquearCuenta clears all of it.
 */
package tesa.dh.gu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class UsuarioPortalSeniorTest {
  private UsuarioPortalSenior senior(String uid) throws Exception {
    Usuario u=Directorio.entorno().altaUsuario(uid,"A","B");
    u.altaValorAtributo("telefonicafechanacimiento","01/01/1980");
    u.altaValorAtributo("telefonicadni","1X");
    u.altaValorAtributo("telefonicafechabajaempleado","FB:31/12/2030");
    return new UsuarioPortalSenior(u);
  }

  private static void assertCodigo(String codigo,UsuarioPortalSenior s,String fN,String dni,String fBE) {
    try {
      s.regenerarPassword(fN,dni,fBE);
      fail("se esperaba "+codigo);
    } catch(ExcepcionDH x) {
      assertEquals(codigo,x.obtenerCodigo());
    }
  }

  @Test
  public void regenerarPasswordDaUnaNuevaYaCaducada() throws Exception {
    UsuarioPortalSenior s=senior("pruebasenior");
    try {
      // The DNI is sent in lower case and still matches, so the test expects the DNI comparison to
      // ignore case.
      String p=s.regenerarPassword("01/01/1980","1x","31/12/2030");
      assertTrue(p.matches("[A-Za-z0-9]{10}"));
      assertArrayEquals(new String[]{p},Directorio.enServidor(s,"userPassword"));
      // The expiration time is set to a past value, so the new password already counts as expired.
      assertArrayEquals(new String[]{"19700101000000Z"},Directorio.enServidor(s,"passwordExpirationTime"));
    } finally {
      Directorio.entorno().bajaUsuario("pruebasenior");
    }
  }

  @Test
  public void cadaTercerFalloBloqueaYDesbloquearLoLimpia() throws Exception {
    UsuarioPortalSenior s=senior("pruebabloqueo");
    try {
      assertCodigo("DHR1",s,"01/01/1980","2X","31/12/2030");
      assertArrayEquals(new String[]{"1"},Directorio.enServidor(s,"tdepasswordretrycount"));
      // A leave date sent with the FB: prefix does not match the stored value stripped of it, so
      // this is the second failure.
      assertCodigo("DHR1",s,"01/01/1980","1X","FB:31/12/2030");
      assertCodigo("DHR3",s,"02/01/1980","1X","31/12/2030");
      assertNotNull(Directorio.enServidor(s,"tdeaccountunlocktime"));
      assertTrue(s.cuentaBloqueadaTemporalmente());
      // The lock is reported before the wrong leave date is looked at.
      assertCodigo("DHR3",s,"01/01/1980","1X","mal");
      s.desbloquearCuenta();
      assertFalse(s.cuentaBloqueadaTemporalmente());
      assertNull(Directorio.enServidor(s,"tdepasswordretrycount"));
      assertNull(Directorio.enServidor(s,"tdeaccountunlocktime"));
    } finally {
      Directorio.entorno().bajaUsuario("pruebabloqueo");
    }
  }

  @Test
  public void desdeElSextoBloqueoElBloqueoEsPermanente() throws Exception {
    UsuarioPortalSenior s=senior("pruebapermanente");
    try {
      // With a count of 14, the next failure is the 15th, the fifth lock, which is still
      // temporary. A count of 17 makes the next failure the 18th, the sixth lock, which is
      // permanent.
      s.sustituirValorAtributo("tdepasswordretrycount","14");
      assertCodigo("DHR3",s,"x","x","x");
      assertFalse(s.cuentaBloqueadaPermanentemente());
      s.sustituirValorAtributo("tdepasswordretrycount","17");
      assertCodigo("DHR2",s,"x","x","x");
      assertTrue(s.cuentaBloqueadaPermanentemente());
      assertArrayEquals(new String[]{"true"},Directorio.enServidor(s,"tdeaccountlocked"));
      s.desbloquearCuenta();
      // Setting the locked flag by hand is enough to refuse even correct answers.
      s.sustituirValorAtributo("tdeaccountlocked","true");
      assertCodigo("DHR2",s,"01/01/1980","1X","31/12/2030");
      s.desbloquearCuenta();
      assertFalse(s.cuentaBloqueadaPermanentemente());
    } finally {
      Directorio.entorno().bajaUsuario("pruebapermanente");
    }
  }

  @Test
  public void laFechaDeBajaSeComparaSinSusTresPrimerosCaracteres() throws Exception {
    UsuarioPortalSenior s=new UsuarioPortalSenior(Directorio.entorno().obtenerUsuario("agarcia"));
    // The stored value loses its first three characters before the comparison, so only the bare
    // date matches.
    assertTrue(s.comprobarFechaBajaEmpleado("31/12/2030"));
    assertFalse(s.comprobarFechaBajaEmpleado("FB:31/12/2030"));
  }
}
