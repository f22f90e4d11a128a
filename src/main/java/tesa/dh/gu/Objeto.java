/*
 * Wraps one directory entry, addressed by its DN, together with a local cached copy of it. Each
 * add, delete and replace method builds an LDAPModification, sends it to the server through the
 * environment's connection, and only after that call returns mirrors the same change in the cached
 * entry. An LDAP failure is rethrown as ExcepcionDH with the same code and message, and the cache
 * is left as it was. The readers answer from the cache alone, so they show the entry as it was
 * first obtained plus the changes made through this object. The string and binary overloads differ
 * only in the type of the values.
 */
package tesa.dh.gu;

import java.io.Serializable;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;

import tesa.dh.gu.ldap.ExcepcionLDAP;

public class Objeto implements Serializable {
  /**
   * Creation time in milliseconds, set by both constructors.
   */
  protected long rts;
  protected String id;
  protected String dn;
  /**
   * Source of the LDAP connection; every operation asks it for the connection again rather than
   * keeping one.
   */
  protected Entorno entorno;
  /**
   * Local copy of the entry that the readers use; add and replace operations may swap it for a new
   * LDAPEntry object with the same DN.
   */
  protected LDAPEntry entrada;
  
  /**
   * Reads the entry from the server by DN, so building the object costs a round trip, and a failed
   * read surfaces as ExcepcionDH carrying the LDAP code and message.
   */
  protected Objeto(Entorno entorno,String id,String dn) throws ExcepcionDH {
    this.rts=System.currentTimeMillis();
    this.id=id;
    this.dn=dn;
    this.entorno=entorno;

    try {
      this.entrada=entorno.obtenerConexionLDAP().obtenerObjeto(dn);
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  /**
   * Wraps an entry that was read elsewhere, with no server call; the DN is taken from the entry
   * itself rather than passed in.
   */
  protected Objeto(Entorno entorno,String id,LDAPEntry entrada) {
    this.rts=System.currentTimeMillis();
    this.id=id;
    this.dn=entrada.getDN();
    this.entorno=entorno;
    this.entrada=entrada;
  }

  /**
   * Adds one string value with a single ADD modification on the server, then adds the same value
   * to the cached copy.
   */
  public void altaValorAtributo(String strNombreAtributo,String strValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,strValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.ADD,atributo);
    
    try {
      // The server is changed before the cache, so if this call throws, the cached entry keeps its
      // previous values.
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      // The cache update mirrors the ADD. If the name is absent, a new attribute is created;
      // otherwise the value is appended. Example: a cached attribute [x] plus y becomes [x, y].
      if(this.entrada.getAttribute(strNombreAtributo)==null) {
        // The cache receives a separate attribute instance, not the one placed in the
        // modification.
        atributo=new LDAPAttribute(strNombreAtributo,strValor);
        LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
        conjuntoAtributos.add(atributo);
        // The cache is rebuilt as a new entry with the same DN from the extended attribute set.
        this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
      }
      else {
        this.entrada.getAttribute(strNombreAtributo).addValue(strValor);
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  /**
   * All values go in one ADD modification, so the server applies them together or rejects the
   * whole change.
   */
  public void altaValorAtributo(String strNombreAtributo,String[] elStrValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,elStrValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.ADD,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)==null) {
        atributo=new LDAPAttribute(strNombreAtributo,elStrValor);
        LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
        conjuntoAtributos.add(atributo);
        this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
      }
      else {
        // The values are appended one by one to the cached attribute, in array order.
        for(int j=0;j<elStrValor.length;j++) {
          this.entrada.getAttribute(strNombreAtributo).addValue(elStrValor[j]);
        }
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  public void altaValorAtributoBinario(String strNombreAtributo,byte[] atriValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,atriValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.ADD,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)==null) {
        atributo=new LDAPAttribute(strNombreAtributo,atriValor);
        LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
        conjuntoAtributos.add(atributo);
        this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
      }
      else {
        this.entrada.getAttribute(strNombreAtributo).addValue(atriValor);
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }  
  }
  
  /**
   * The attribute starts empty and each byte value is added to it in turn. The same is done again
   * for the separate copy that goes into the cache.
   */
  public void altaValorAtributoBinario(String strNombreAtributo,byte[][] elAtriValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo);
 
    for(int i=0;i<elAtriValor.length;i++) {
      atributo.addValue(elAtriValor[i]);
    }  
    LDAPModification modificacion=new LDAPModification(LDAPModification.ADD,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)==null) {    
        atributo=new LDAPAttribute(strNombreAtributo);

        for(int i=0;i<elAtriValor.length;i++) {
          atributo.addValue(elAtriValor[i]);
        }  
        LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
        conjuntoAtributos.add(atributo);
        this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
      }
      else {
        for(int i=0;i<elAtriValor.length;i++) {
          this.entrada.getAttribute(strNombreAtributo).addValue(elAtriValor[i]);
        }  
      }  
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }  
  }

  /**
   * Deletes one value on the server. The cache is adjusted only when it holds the attribute, so a
   * name missing from the cache is left alone.
   */
  public void bajaValorAtributo(String strNombreAtributo,String strValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,strValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.DELETE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        this.entrada.getAttribute(strNombreAtributo).removeValue(strValor);

        // Si las entrada no tiene mas valores hay que
        // eliminarla del conjunto de atributos
        if(this.entrada.getAttribute(strNombreAtributo).size()==0) {
          this.entrada.getAttributeSet().remove(strNombreAtributo);
        }
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  /**
   * All listed values are deleted in one DELETE modification. An empty list deletes every value.
   */
  public void bajaValorAtributo(String strNombreAtributo,String[] elStrValor) throws ExcepcionDH {
    // Cache example: a cached [a, b, c] with the list [a, c] leaves [b]. An empty list mirrors the
    // server's delete-all by dropping the whole cached attribute.
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,elStrValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.DELETE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        for(int j=0;j<elStrValor.length;j++) {
          this.entrada.getAttribute(strNombreAtributo).removeValue(elStrValor[j]);
        }
        // Si las entrada no tiene mas valores hay que
        // eliminarla del conjunto de atributos
        if(elStrValor.length==0 || this.entrada.getAttribute(strNombreAtributo).size()==0) {
          this.entrada.getAttributeSet().remove(strNombreAtributo);
        }
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }

  /**
   * Binary form of the single-value delete: the byte value is removed from the server first, then
   * from the cached attribute if it is present.
   */
  public void bajaValorAtributoBinario(String strNombreAtributo,byte[] atriValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,atriValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.DELETE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        this.entrada.getAttribute(strNombreAtributo).removeValue(atriValor);

        // Si las entrada no tiene mas valores hay que
        // eliminarla del conjunto de atributos
        if(this.entrada.getAttribute(strNombreAtributo).size()==0) {
          this.entrada.getAttributeSet().remove(strNombreAtributo);
        }
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }  
  }

  /**
   * All listed byte values are deleted in one DELETE modification. An empty list deletes every value.
   */
  public void bajaValorAtributoBinario(String strNombreAtributo,byte[][] elAtriValor) throws ExcepcionDH {
    // The DELETE attribute is built empty and then filled with each byte value. With no values it
    // carries none, which the server applies as delete-all.
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo);
 
    for(int i=0;i<elAtriValor.length;i++) {
      atributo.addValue(elAtriValor[i]);
    }
    LDAPModification modificacion=new LDAPModification(LDAPModification.DELETE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
    
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        for(int i=0;i<elAtriValor.length;i++) {
          this.entrada.getAttribute(strNombreAtributo).removeValue(elAtriValor[i]);
        }    
        // Si las entrada no tiene mas valores hay que
        // eliminarla del conjunto de atributos
        if(elAtriValor.length==0 || this.entrada.getAttribute(strNombreAtributo).size()==0) {
          this.entrada.getAttributeSet().remove(strNombreAtributo);
        }
      }
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }  
  }

  /**
   * Answers from the cache only. Returns null when the attribute is absent and all its values as
   * strings otherwise; changes made by other clients after this object was built are not seen.
   */
  public String[] obtenerAtributo(String strNombreAtributo) {
    if(this.entrada.getAttribute(strNombreAtributo)==null) {
      return null;
    }
    else {
      return this.entrada.getAttribute(strNombreAtributo).getStringValueArray();
    }
  }
  
  /**
   * Same lookup as obtenerAtributo, with the values returned as byte arrays.
   */
  public byte[][] obtenerAtributoBinario(String strNombreAtributo) {
    if(this.entrada.getAttribute(strNombreAtributo)==null) {
      return null;
    }
    else {
      return this.entrada.getAttribute(strNombreAtributo).getByteValueArray();
    }  
  }
  
  /**
   * Uses REPLACE on the server. In the cache, any old attribute is dropped and a new one holding
   * only the given value is added. Example: a cached [a, b] replaced with c becomes [c].
   */
  public void sustituirValorAtributo(String strNombreAtributo,String strValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,strValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.REPLACE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
            
      atributo=new LDAPAttribute(strNombreAtributo,strValor);
      LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        conjuntoAtributos.remove(strNombreAtributo);
      }  
      conjuntoAtributos.add(atributo);
      this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  /**
   * Several values sent in one REPLACE; the cached attribute then holds exactly these values.
   */
  public void sustituirValorAtributo(String strNombreAtributo,String[] elStrValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,elStrValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.REPLACE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
            
      atributo=new LDAPAttribute(strNombreAtributo,elStrValor);
      LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        conjuntoAtributos.remove(strNombreAtributo);
      }  
      conjuntoAtributos.add(atributo);
      this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }
  
  /**
   * Binary form of the single-value replace, with the same server-then-cache order.
   */
  public void sustituirValorAtributoBinario(String strNombreAtributo,byte[] atriValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo,atriValor);
    LDAPModification modificacion=new LDAPModification(LDAPModification.REPLACE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
            
      atributo=new LDAPAttribute(strNombreAtributo,atriValor);
      LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        conjuntoAtributos.remove(strNombreAtributo);
      }  
      conjuntoAtributos.add(atributo);
      this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }    

  /**
   * The REPLACE attribute is filled value by value from an empty start, and then a second
   * identical attribute is built for the cache.
   */
  public void sustituirValorAtributoBinario(String strNombreAtributo,byte[][] elAtriValor) throws ExcepcionDH {
    LDAPAttribute atributo=new LDAPAttribute(strNombreAtributo);

    for(int i=0;i<elAtriValor.length;i++) {
      atributo.addValue(elAtriValor[i]);
    }
    LDAPModification modificacion=new LDAPModification(LDAPModification.REPLACE,atributo);
    
    try {
      this.entorno.obtenerConexionLDAP().modificarObjeto(this.dn,modificacion);
            
      atributo=new LDAPAttribute(strNombreAtributo);
          for(int i=0;i<elAtriValor.length;i++) {
            atributo.addValue(elAtriValor[i]);
      }
      LDAPAttributeSet conjuntoAtributos=this.entrada.getAttributeSet();
      if(this.entrada.getAttribute(strNombreAtributo)!=null) {
        conjuntoAtributos.remove(strNombreAtributo);
      }  
      conjuntoAtributos.add(atributo);
      this.entrada=new LDAPEntry(this.entrada.getDN(),conjuntoAtributos);
    } catch(ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
    }
  }  
}
