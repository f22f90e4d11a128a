package tesa.dh.gu;

import java.security.Provider;

/**
 * Provider named by tesa.dh.gu.apis.security.provider in the test run (see pom.xml).
 */
public class ProveedorPrueba extends Provider {
  public ProveedorPrueba() {
    super("DHPRUEBA",1.0,"Proveedor de prueba");
  }
}
