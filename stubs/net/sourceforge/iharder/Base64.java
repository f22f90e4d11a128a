/*
 * Stand-in for the Base64 class of the iHarder library, whose package is not served by Maven
 * Central. It holds only the member the project calls, decode(String), and hands on to
 * java.util.Base64.
 */
package net.sourceforge.iharder;

public class Base64 {
  public static byte[] decode(String s) {
    return java.util.Base64.getMimeDecoder().decode(s);
  }
}
