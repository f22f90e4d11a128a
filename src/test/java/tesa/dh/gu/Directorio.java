package tesa.dh.gu;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import tesa.dh.gu.ldap.ConexionLDAP;

/**
 * Test helper: starts the in-memory directory once per JVM on a free port, loaded from
 * stubs/directorio.ldif, and writes the config files of an identifier into the folder named by
 * tesa.dh.gu.apis.config.directory.
 */
public class Directorio {
  public static final String DIR=System.getProperty("tesa.dh.gu.apis.config.directory");

  private static InMemoryDirectoryServer servidor=null;

  public static synchronized int puerto() throws Exception {
    if(servidor==null) {
      InMemoryDirectoryServerConfig config=new InMemoryDirectoryServerConfig("o=telefonica");
      config.setSchema(null);
      config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",0));
      servidor=new InMemoryDirectoryServer(config);
      servidor.importFromLDIF(true,"stubs/directorio.ldif");
      servidor.startListening();
      configurar("dh","dh","dhclave01");
    }
    return servidor.getListenPort();
  }

  public static Entorno entorno() throws Exception {
    puerto();
    return Entorno.obtenerEntorno("dh");
  }

  /**
   * The values of an attribute as the server holds them, sorted, or null when it has none.
   */
  public static String[] enServidor(Objeto objeto,String atributo) throws Exception {
    netscape.ldap.LDAPAttribute a=entorno().obtenerConexionLDAP().obtenerObjeto(objeto.dn).getAttribute(atributo);
    if(a==null) {
      return null;
    }
    String[] valores=a.getStringValueArray();
    java.util.Arrays.sort(valores);
    return valores;
  }

  /**
   * The ids of some entries, sorted.
   */
  public static java.util.TreeSet ids(Objeto[] objetos) {
    java.util.TreeSet rv=new java.util.TreeSet();
    for(int i=0;i<objetos.length;i++) rv.add(objetos[i].id);
    return rv;
  }

  public static void configurar(String id,String uid,String clave) throws Exception {
    escribir("."+id,uid+"\n"+ConexionLDAP.codificarClaveConexion(clave)+"\n");
    escribir("."+id+".LDAP","HOST=localhost\nPORT="+puerto()+"\n");
  }

  public static void escribir(String nombre,String contenido) throws IOException {
    new File(DIR).mkdirs();
    FileWriter fw=new FileWriter(new File(DIR,nombre));
    fw.write(contenido);
    fw.close();
  }
}
