/*
 * Builds random passwords by drawing each character uniformly from the 62 letters and digits with
 * one shared SecureRandom.
 */
package tesa.dh.gu.util;

import java.security.SecureRandom;

/**
 * Random passwords of letters and digits, drawn from SecureRandom.
 */
public class RandomPasswordGenerator {
  private static final String CARACTERES="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

  private static final SecureRandom random=new SecureRandom();

  /**
   * A zero or negative length skips the loop and returns an empty string.
   */
  public static String generate(int length) {
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<length;i++) {
      sb.append(CARACTERES.charAt(random.nextInt(CARACTERES.length())));
    }
    return sb.toString();
  }
}
