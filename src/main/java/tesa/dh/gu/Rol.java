/*
 * Models a role entry. It is either located by cn under a fixed container DN or wrapped from an
 * entry already read, in which case the id is the first cn value.
 */
package tesa.dh.gu;

import netscape.ldap.LDAPEntry;

public class Rol extends Objeto {
  protected Rol(Entorno entorno,String id) throws ExcepcionDH {
    super(entorno,id,"cn="+escaparValorRDN(id)+","+
                     "ou=telefonicaRolesIntranet,"+
                     "ou=telefonicaIntranet,"+
                     "o=Telefonica de Espana,"+
                     "o=telefonica");
  }
  
  protected Rol(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
    super(entorno,
          entrada.getAttribute("cn").getStringValueArray()[0],
          entrada);
  }

  /**
   * Escapes DN-special characters, a leading # or space and a trailing space. Example: "x=y"
   * becomes "x\=y".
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
