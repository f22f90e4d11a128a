/*
 * Models a unit entry. It is either located by identifier under a fixed container DN or wrapped
 * from an entry already read, in which case the id is the first value of the identifier attribute.
 */
package tesa.dh.gu;

import netscape.ldap.LDAPEntry;

public class Unidad extends Objeto {
  protected Unidad(Entorno entorno,String id) throws ExcepcionDH {
    super(entorno,id,"telefonicaidunidad="+escaparValorRDN(id)+","+
                     "ou=telefonicaUnidadesJerarquicas,"+
                     "ou=telefonicaIntranet,"+
                     "o=Telefonica de Espana,"+
                     "o=telefonica");
  }
  
  protected Unidad(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
    super(entorno,
          entrada.getAttribute("telefonicaidunidad").getStringValueArray()[0],
          entrada);
  }

  /**
   * Escapes DN-special characters, a leading # or space and a trailing space. Example: " a+b"
   * becomes "\ a\+b".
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
