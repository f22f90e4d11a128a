/*
 * Models an organization entry. It is either located by identifier under a fixed container DN or
 * wrapped from an entry already read, and its getters read single fields from the cached copy.
 */
package tesa.dh.gu;

import netscape.ldap.LDAPEntry;

public class Organizacion extends Objeto {
  protected Organizacion(Entorno entorno,String id) throws ExcepcionDH {
    // Only the DN uses the escaped identifier; the id field keeps the raw value.
    super(entorno,id,"telefonicaidempresa="+escaparValorRDN(id)+","+
                     "ou=telefonicaEmpresasIntranet,"+
                     "ou=telefonicaIntranet,"+
                     "o=Telefonica de Espana,"+
                     "o=telefonica");
  }
  
  /**
   * The id is the first value of the identifier attribute, so that attribute must be present with
   * at least one value.
   */
  protected Organizacion(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
    super(entorno,
          entrada.getAttribute("telefonicaidempresa").getStringValueArray()[0],
          entrada);
  }
  
  /**
   * Each getter returns the first cached value of its attribute, so the attribute must be present
   * in the cache.
   */
  public String obtenerDocumento() {
    return this.entrada.getAttribute("telefonicadocumentoempresa").getStringValueArray()[0];
  }  

  public String obtenerId() {
    return this.entrada.getAttribute("telefonicaidempresa").getStringValueArray()[0];
  }
  
  public String obtenerNivelConfianza() {
    return this.entrada.getAttribute("telefonicanivelconfianzaempresa").getStringValueArray()[0];
  }  

  public String obtenerNombre() {
    return this.entrada.getAttribute("telefonicanombreempresa").getStringValueArray()[0];
  }
  
  public String obtenerTipo() {
    return this.entrada.getAttribute("telefonicatipoempresa").getStringValueArray()[0];
  }

  /**
   * Puts a backslash before characters that are special in a DN value, and before a leading # or
   * space and a trailing space. Example: "#a,b " becomes "\#a\,b\ "; null stays null.
   */
  private static String escaparValorRDN(String valor) {
    if(valor==null) {
      return null;
    }
    StringBuffer sb=new StringBuffer();
    for(int i=0;i<valor.length();i++) {
      char c=valor.charAt(i);
      if(",+\"\\<>;=".indexOf(c)>=0 ||
         (i==0 && (c=='#' || c==' ')) ||
         (i==valor.length()-1 && c==' ')) {
        sb.append('\\');
      }
      sb.append(c);
    }
    return sb.toString();
  }
}
