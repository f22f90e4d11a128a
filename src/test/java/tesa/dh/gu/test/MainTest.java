/*
 * Runs the command-line Main with an identifier, a user id and an application id, and checks what
 * it prints.
 */
package tesa.dh.gu.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import tesa.dh.gu.Directorio;

public class MainTest {
  /**
   * Captures standard output, or standard error when err is true, into a buffer and restores the
   * original stream in finally so later tests print normally. Carriage returns are dropped so the
   * expectations hold on any platform.
   */
  private String ejecutar(boolean err,String... args) throws Exception {
    Directorio.puerto();
    ByteArrayOutputStream salida=new ByteArrayOutputStream();
    PrintStream anterior=err?System.err:System.out;
    if(err) System.setErr(new PrintStream(salida,true)); else System.setOut(new PrintStream(salida,true));
    try {
      Main.main(args);
    } finally {
      if(err) System.setErr(anterior); else System.setOut(anterior);
    }
    return salida.toString().replace("\r","");
  }

  @Test
  public void imprimeLosPerfilesDelUsuario() throws Exception {
    assertEquals("[dh-gu-apis] [1.0.11] [20080111160000]\nPERFIL 0: gestor\nPERFIL 1: admin\n",
                 ejecutar(false,"dh","jperez","nomina"));
  }

  @Test
  public void unUsuarioDesconocidoSeImprimeComoExcepcionDH() throws Exception {
    assertTrue(("\n"+ejecutar(true,"dh","nadie","nomina")).contains("\ntesa.dh.gu.ExcepcionDH: "));
  }
}
