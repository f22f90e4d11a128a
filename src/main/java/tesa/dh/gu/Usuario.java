package tesa.dh.gu;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.sourceforge.iharder.Base64;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;

import tesa.dh.gu.ldap.ExcepcionLDAP;
import tesa.dh.gu.util.RandomPasswordGenerator;

/**
 * El usuario del Directorio Corporativo es la representación de una persona. En el Directorio Corporativo el
 * identificador de Usuario es el <I>uid</I>. Además de sus atributos, los Usuarios pueden tener las
 * capacidades de FW1VPN y de Usuario Unix, y autorizaciones a perfiles de aplicaciones.
 * <P>Los Usuarios son instanciados exclusivamente por el Entorno.
 */
public class Usuario extends Objeto{

    /** Tabla con los valores de los atributos operacionales de la entrada LDAP involucrada. */

    private Hashtable atributosOperacionales=null;

    /**
     * Constructor protegido de uso exclusivo por parte del Entorno. Básicamente se limita a llamar
     * al constructor de la superclase.
     */
    
    protected Usuario(Entorno entorno, String id) throws ExcepcionDH{     
        // The id goes into the DN verbatim, with no escaping.
        super(entorno,id,"uid="+id+",ou=telefonicaUsuariosIntranet,ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica");
    }

    /**
     * Constructor protegido de uso exclusivo por parte del Entorno. Se limita a crear el objeto
     * y a poner la entrada LDAP que se recibe como parámetro en el objeto LDAPEntry interno.
     */    
    
    protected Usuario(Entorno entorno,LDAPEntry entrada){
      // The id is the first uid value. An entry without uid throws NullPointerException.
      super(entorno,entrada.getAttribute("uid").getStringValueArray()[0],entrada);
    }

    /**
     * Da de alta en el Usuario la capacidad de ser Usuario de FW1VPN. Si ya tenía dicha capacidad no
     * se realiza ninguna acción. Si no la tenía se la otorga con los atributos por defecto y actualiza
     * el LDAPEntry.
     */    

    public void altaFW1VPN() throws ExcepcionDH{
        if (!tieneFW1VPN()){
            LDAPModificationSet mSet=new LDAPModificationSet();
            
            // Atributos Fijos
            LDAPAttribute oC=new LDAPAttribute("objectclass","fw1person");
            mSet.add(LDAPModification.ADD,oC);
            
            LDAPAttribute aM=new LDAPAttribute("fw1auth-method","Internal Password");
            LDAPAttribute aS=new LDAPAttribute("fw1auth-server","no value");
            LDAPAttribute eM=new LDAPAttribute("fw1enc-methods","ISAKMP");
            // The fixed attributes use REPLACE, so values already on the entry are overwritten
            // instead of causing an error. Only the objectclass value is added.
            mSet.add(LDAPModification.REPLACE,aM);mSet.add(LDAPModification.REPLACE,aS);mSet.add(LDAPModification.REPLACE,eM);

            LDAPAttribute iAM=new LDAPAttribute("fw1isakmp-authmethods","pre-shared");
            LDAPAttribute iDEM=new LDAPAttribute("fw1isakmp-dataencmethod","3DES");
            LDAPAttribute iDIM=new LDAPAttribute("fw1isakmp-dataintegritymethod","SHA1");
            LDAPAttribute iEM=new LDAPAttribute("fw1isakmp-encmethod","3DES");
            LDAPAttribute iHM=new LDAPAttribute("fw1isakmp-hashmethods",new String[]{"MD5","SHA1"});
            LDAPAttribute iSS=new LDAPAttribute("fw1isakmp-sharedsecret",RandomPasswordGenerator.generate(20));
            LDAPAttribute iT=new LDAPAttribute("fw1isakmp-transform","ESP");
            mSet.add(LDAPModification.REPLACE,iAM);mSet.add(LDAPModification.REPLACE,iDEM);mSet.add(LDAPModification.REPLACE,iDIM);mSet.add(LDAPModification.REPLACE,iEM);mSet.add(LDAPModification.REPLACE,iHM);
            mSet.add(LDAPModification.REPLACE,iSS);mSet.add(LDAPModification.REPLACE,iT);
            
            LDAPAttribute sM=new LDAPAttribute("fw1skey-mdm","MD4");
            LDAPAttribute sAT=new LDAPAttribute("fw1sr-auth-track","cryptlog");
            mSet.add(LDAPModification.REPLACE,sM);mSet.add(LDAPModification.REPLACE,sAT);
            
            try{
                // The cached entry is updated only after the directory accepted the change. If
                // modificarObjeto fails, entrada keeps its previous state.
                entorno.obtenerConexionLDAP().modificarObjeto(dn,mSet);
                // Actualizamos LDAPEntry
                String[] currentObjetcClasses=obtenerAtributo("objectclass");
                String[] newObjectClasses=new String[currentObjetcClasses.length+1];
                for (int i=0;i<currentObjetcClasses.length;i++){
                    newObjectClasses[i]=currentObjetcClasses[i];
                }
                // For example, [top, person] becomes [top, person, fw1person].
                newObjectClasses[currentObjetcClasses.length]="fw1person";
                
                LDAPAttributeSet atributos=entrada.getAttributeSet();
                
                // Atributos Fijos
                atributos.remove("objectclass");
                atributos.add(new LDAPAttribute("objectclass",newObjectClasses));
                
                atributos.add(aM);
                atributos.add(aS);atributos.add(eM);
                
                atributos.add(iAM);
                atributos.add(iDEM);atributos.add(iDIM);atributos.add(iEM);atributos.add(iHM);atributos.add(iSS);atributos.add(iT);
                
                atributos.add(sM);atributos.add(sAT);
                // Rebuilt with the same DN and the updated attribute set, so entrada matches the
                // directory after the change.
                entrada=new LDAPEntry(entrada.getDN(),atributos);                                
            }catch(ExcepcionLDAP e){
                throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
            }                   
        }
    }

    /**
     * Devuelve un <i>boolean</i> con dos valores, <i>false</i> y <i>true</i>.
     * Respectivamente se interpretan como <i>el usuario no tiene activa la capacidad
     * de usar el FW1VPN</i> y <i>el usuario tiene activa la capacidad de usar el
     * FW1VPN</i>. La capacidad se indica con el valor <i>fw1person</i> en
     * el atributo objectclass.
     */
    
    public boolean tieneFW1VPN() throws ExcepcionDH{
        boolean rv=false;
        String[] oC=obtenerAtributo("objectclass");
        // binarySearch requires the sorted array and matches "fw1person" exactly, case included.
        // An entry with no objectclass value would make sort throw NullPointerException.
        Arrays.sort(oC);
        if (Arrays.binarySearch(oC,"fw1person")>=0){
            rv=true;
        }
        return rv;
    }
  
    /**
     * Quita del Usuario la capacidad de usar el FW1VPN (si no la tenía no se realiza ninguna
     * acción).
     */
    
    public void bajaFW1VPN() throws ExcepcionDH{

        if (tieneFW1VPN()){

            LDAPModificationSet mSet=new LDAPModificationSet();

            // Atributos Fijos
            LDAPAttribute oC=new LDAPAttribute("objectclass","fw1person");
            mSet.add(LDAPModification.DELETE,oC);

            LDAPAttribute aM=new LDAPAttribute("fw1auth-method");
            LDAPAttribute aS=new LDAPAttribute("fw1auth-server");
            LDAPAttribute eM=new LDAPAttribute("fw1enc-methods");
            // A DELETE naming only the attribute removes all its values. In standard LDAP, a
            // DELETE of an attribute the entry lacks fails the whole modification, so every fw1
            // attribute listed here must be present for the removal to succeed.
            mSet.add(LDAPModification.DELETE,aM);mSet.add(LDAPModification.DELETE,aS);mSet.add(LDAPModification.DELETE,eM);

            LDAPAttribute iAM=new LDAPAttribute("fw1isakmp-authmethods");
            LDAPAttribute iDEM=new LDAPAttribute("fw1isakmp-dataencmethod");
            LDAPAttribute iDIM=new LDAPAttribute("fw1isakmp-dataintegritymethod");
            LDAPAttribute iEM=new LDAPAttribute("fw1isakmp-encmethod");
            LDAPAttribute iHM=new LDAPAttribute("fw1isakmp-hashmethods");
            LDAPAttribute iSS=new LDAPAttribute("fw1isakmp-sharedsecret");
            LDAPAttribute iT=new LDAPAttribute("fw1isakmp-transform");
            mSet.add(LDAPModification.DELETE,iAM);mSet.add(LDAPModification.DELETE,iDEM);mSet.add(LDAPModification.DELETE,iDIM);mSet.add(LDAPModification.DELETE,iEM);mSet.add(LDAPModification.DELETE,iHM);
            mSet.add(LDAPModification.DELETE,iSS);mSet.add(LDAPModification.DELETE,iT);

            LDAPAttribute sM=new LDAPAttribute("fw1skey-mdm");
            LDAPAttribute sAT=new LDAPAttribute("fw1sr-auth-track");
            mSet.add(LDAPModification.DELETE,sM);mSet.add(LDAPModification.DELETE,sAT);

            try{
              entorno.obtenerConexionLDAP().modificarObjeto(dn,mSet);
              // Actualizamos LDAPEntry
              String[] currentObjetcClasses=obtenerAtributo("objectclass");
              int counter=0;
              // Sized assuming exactly one value matches "fw1person" ignoring case. For example,
              // [top, person, fw1person] becomes [top, person].
              String[] newObjectClasses=new String[currentObjetcClasses.length-1];
              for (int i=0;i<currentObjetcClasses.length;i++){
                  if (!currentObjetcClasses[i].equalsIgnoreCase("fw1person")){
                      newObjectClasses[counter++]=currentObjetcClasses[i];
                  }
              }
              
              LDAPAttributeSet atributos=entrada.getAttributeSet();

              // Atributos Fijos
              atributos.remove("objectclass");
              atributos.add(new LDAPAttribute("objectclass",newObjectClasses));

              // Mirrors the DELETEs sent above, so the cached entry matches the directory.
              atributos.remove(aM.getName());atributos.remove(aS.getName());atributos.remove(eM.getName());

              atributos.remove(iAM.getName());atributos.remove(iDEM.getName());atributos.remove(iDIM.getName());
              atributos.remove(iEM.getName());atributos.remove(iHM.getName());atributos.remove(iSS.getName());
              atributos.remove(iT.getName());

              atributos.remove(sM.getName());atributos.remove(sAT.getName());
              entrada=new LDAPEntry(entrada.getDN(),atributos);
            }catch(ExcepcionLDAP e){
                throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
            }
        }
    }

    /**
     * Da de alta en el Usuario la capacidad de ser Usuario de Unix con los atributos especificados.
     * Si ya tenía dicha capacidad se sustituyen los valores de los atributos.
     * @param uidNumber Destinado a definir el uid. No puede ser {@code null}.
     * @param gidNumber Destinado a definir el gid. No puede ser {@code null}.
     * @param homeDirectory Destinado a definir el home directory. No puede ser {@code null}.
     * @param loginShell Destinado a definir el login shell. Puede ser {@code null}.
     */    

    public void altaPosixAccount(String uidNumber, String gidNumber, String homeDirectory, String loginShell) throws ExcepcionDH{
        // All checks run before any directory access, so a null required argument changes nothing.
        if (uidNumber==null) throw new ExcepcionDH("DHF1","uidNumber a NULL");
        if (gidNumber==null) throw new ExcepcionDH("DHF1","gidNumber a NULL");
        if (homeDirectory==null) throw new ExcepcionDH("DHF1","homeDirectory a NULL");
        if (!tienePosixAccount()){
            LDAPModificationSet mSet=new LDAPModificationSet();

            // Atributos Fijos
            LDAPAttribute oC=new LDAPAttribute("objectclass",new String[]{"account","posixAccount"});
            // In standard LDAP, an ADD of "account" fails if the entry already holds that class
            // without posixAccount. The whole modification is then refused and nothing changes.
            mSet.add(LDAPModification.ADD,oC);

            LDAPAttribute uN=new LDAPAttribute("uidNumber",uidNumber);
            LDAPAttribute gN=new LDAPAttribute("gidNumber",gidNumber);
            LDAPAttribute hD=new LDAPAttribute("homeDirectory",homeDirectory);
            mSet.add(LDAPModification.REPLACE,uN);mSet.add(LDAPModification.REPLACE,gN);mSet.add(LDAPModification.REPLACE,hD);

            LDAPAttribute lS=null;
            // loginShell is optional. lS stays null when it is not given, and in that case it is
            // also left out of the cached entry.
            if (loginShell!=null){
                lS=new LDAPAttribute("loginShell",loginShell);
                mSet.add(LDAPModification.REPLACE,lS);
            }
            
            try{
                entorno.obtenerConexionLDAP().modificarObjeto(dn,mSet);
                // Actualizamos LDAPEntry
                String[] currentObjetcClasses=obtenerAtributo("objectclass");
                // Two extra slots for the added classes: [top, person] becomes [top, person,
                // account, posixAccount].
                String[] newObjectClasses=new String[currentObjetcClasses.length+2];
                for (int i=0;i<currentObjetcClasses.length;i++){
                    newObjectClasses[i]=currentObjetcClasses[i];
                }
                newObjectClasses[currentObjetcClasses.length]="account";
                newObjectClasses[currentObjetcClasses.length+1]="posixAccount";

                LDAPAttributeSet atributos=entrada.getAttributeSet();

                // Atributos Fijos
                atributos.remove("objectclass");
                atributos.add(new LDAPAttribute("objectclass",newObjectClasses));

                atributos.add(uN);atributos.add(gN);atributos.add(hD);
                
                if (loginShell!=null) atributos.add(lS);

                entrada=new LDAPEntry(entrada.getDN(),atributos); 
            }catch(ExcepcionLDAP e){
                throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
            } 
        }else{
            // Atributos Fijos
            sustituirValorAtributo("uidNumber",uidNumber);
            sustituirValorAtributo("gidNumber",gidNumber);
            sustituirValorAtributo("homeDirectory",homeDirectory);            
            if (loginShell!=null) sustituirValorAtributo("loginShell",loginShell);
        }
    }

    /**
     * Devuelve un <i>boolean</i> con dos valores, <i>false</i> y <i>true</i>.
     * Respectivamente se interpretan como <i>el usuario no tiene la capacidad
     * de ser Usuario de Unix</i> y <i>el usuario tiene la capacidad de ser Usuario
     * de Unix</i>. La capacidad se indica con el valor <i>posixAccount</i> en el
     * atributo objectclass.
     */
    
    public boolean tienePosixAccount() throws ExcepcionDH{
        boolean rv=false;
        String[] oC=obtenerAtributo("objectclass");
        // As in tieneFW1VPN, the match against "posixAccount" is exact and case-sensitive.
        Arrays.sort(oC);
        if (Arrays.binarySearch(oC,"posixAccount")>=0){
            rv=true;
        }
        return rv;
    }    

    /**
     * Quita del Usuario la capacidad de Usuario Unix (si no la tenía no se realiza ninguna
     * acción).
     */

    public void bajaPosixAccount() throws ExcepcionDH{
        if (tienePosixAccount()){
            LDAPModificationSet mSet=new LDAPModificationSet();

            // Atributos Fijos
            LDAPAttribute oC=new LDAPAttribute("objectclass",new String[]{"account","posixAccount"});
            mSet.add(LDAPModification.DELETE,oC);

            LDAPAttribute uN=new LDAPAttribute("uidNumber");
            LDAPAttribute gN=new LDAPAttribute("gidNumber");
            LDAPAttribute hD=new LDAPAttribute("homeDirectory");
            mSet.add(LDAPModification.DELETE,uN);mSet.add(LDAPModification.DELETE,gN);mSet.add(LDAPModification.DELETE,hD);

            LDAPAttribute lS=new LDAPAttribute("loginShell");
            // loginShell is optional, so its DELETE is sent only when the attribute exists;
            // otherwise the whole set would be rejected.
            if (obtenerAtributo("loginShell")!=null){
                mSet.add(LDAPModification.DELETE,lS);
            }

            try{
                entorno.obtenerConexionLDAP().modificarObjeto(dn,mSet);
                // Actualizamos LDAPEntry
                String[] currentObjetcClasses=obtenerAtributo("objectclass");
                int counter=0;
                // Sized assuming "account" and "posixAccount" each appear exactly once. For
                // example, [top, person, account, posixAccount] becomes [top, person].
                String[] newObjectClasses=new String[currentObjetcClasses.length-2];
                for (int i=0;i<currentObjetcClasses.length;i++){
                    if (!currentObjetcClasses[i].equalsIgnoreCase("account") && 
                        !currentObjetcClasses[i].equalsIgnoreCase("posixAccount")){
                        newObjectClasses[counter++]=currentObjetcClasses[i];    
                    }
                }

                LDAPAttributeSet atributos=entrada.getAttributeSet();

                // Atributos Fijos
                atributos.remove("objectclass");
                atributos.add(new LDAPAttribute("objectclass",newObjectClasses));

                atributos.remove(uN.getName());atributos.remove(gN.getName());atributos.remove(hD.getName());

                // This still reads the cached entry, which keeps loginShell until the attribute
                // set below is changed, so it gives the same answer as the test before the
                // modification.
                if (obtenerAtributo("loginShell")!=null){
                    atributos.remove(lS.getName());
                }

                entrada=new LDAPEntry(entrada.getDN(),atributos);
            }catch(ExcepcionLDAP e){
                throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
            }    
        }
    }

    /**
     * Se concede un determinado perfil en una aplicación a un Usuario.
     * @param aplicacion es el {@code id} de la aplicación.
     * @param perfil es  el {@code id} del perfil.
     */
    
    public void altaPerfilAutorizado(String aplicacion, String perfil) throws ExcepcionDH{
        // A missing attribute counts as no grants. The value has the form "aplicacion#perfil" and
        // is added only if not already present, so repeated calls leave a single value.
        String[] pA=(obtenerAtributo("telefonicaaplicacionaut")==null)?new String[]{}:obtenerAtributo("telefonicaaplicacionaut");
        Arrays.sort(pA);
        if (Arrays.binarySearch(pA,aplicacion+"#"+perfil)<0) altaValorAtributo("telefonicaaplicacionaut",aplicacion+"#"+perfil);    
    }
    
    /**
     * Se deniega un determinado perfil en una aplicación a un Usuario.
     * @param aplicacion El {@code id} de la aplicación.
     * @param perfil El {@code id} del perfil en esa aplicación.
     */
    
    public void altaPerfilDenegado(String aplicacion, String perfil) throws ExcepcionDH{
        // As for grants: a missing attribute counts as empty, and an existing denial is not added
        // twice.
        String[] pD=(obtenerAtributo("telefonicaaplicacionden")==null)?new String[]{}:obtenerAtributo("telefonicaaplicacionden");
        Arrays.sort(pD);  
        if (Arrays.binarySearch(pD,aplicacion+"#"+perfil)<0) altaValorAtributo("telefonicaaplicacionden",aplicacion+"#"+perfil);
    }
    
    /**
     * Quitar a un Usuario un determinado perfil autorizado en una aplicación (si no lo tenía
     * no se hace nada).
     * @param aplicacion El {@code id} de la aplicación.
     * @param perfil El {@code id} del perfil. 
     */    
    
    public void bajaPerfilAutorizado(String aplicacion, String perfil) throws ExcepcionDH{
        String[] pA=(obtenerAtributo("telefonicaaplicacionaut")==null)?new String[]{}:obtenerAtributo("telefonicaaplicacionaut");
        Arrays.sort(pA);  
        // The removal is sent only when exactly this value exists, case included.
        if (Arrays.binarySearch(pA,aplicacion+"#"+perfil)>=0) bajaValorAtributo("telefonicaaplicacionaut",aplicacion+"#"+perfil);    
    }
    
    /**
     * Quitar a un Usuario un determinado perfil denegado en una aplicación (si no lo tenía
     * no se hace nada).
     * @param aplicacion El {@code id} de la aplicación.
     * @param perfil El {@code id} del perfil en esa aplicación.
     */
    
    public void bajaPerfilDenegado(String aplicacion, String perfil) throws ExcepcionDH{
        String[] pD=(obtenerAtributo("telefonicaaplicacionden")==null)?new String[]{}:obtenerAtributo("telefonicaaplicacionden");
        Arrays.sort(pD);  
        if (Arrays.binarySearch(pD,aplicacion+"#"+perfil)>=0) bajaValorAtributo("telefonicaaplicacionden",aplicacion+"#"+perfil);
    }

    /**
     * Devuelve un boolean con <i>true</i> si la password que se valida es correcta y <i>false</i> si no lo es.
     * Si la cuenta ha expirado se lanza una excepción.
     */

    public boolean comprobarPassword(String password) throws ExcepcionDH{
        try{
            boolean rv=entorno.obtenerConexionLDAP().autenticarObjeto(dn,password);    
            // If the bind succeeded, check the expiration date
            if (rv && obtenerAtributo("telefonicafechaexpiracion")!=null){
                String uEDAsString=obtenerAtributo("telefonicafechaexpiracion")[0];
                if (uEDAsString.trim().length()>0){
                    SimpleDateFormat sDF=new SimpleDateFormat("dd/MM/yyyy");
                    Date now=new Date(System.currentTimeMillis());
                    // Parsing with a ParsePosition returns null instead of throwing, so an
                    // unreadable date does not expire the account. A date parses to midnight at
                    // the start of that day in the default time zone, so the account counts as
                    // expired throughout that whole day. The format is lenient by default, so for
                    // example day 32 rolls over into the next month.
                    Date uED=sDF.parse(uEDAsString,new ParsePosition(0));
                    if (uED!=null && now.after(uED)) throw new ExcepcionDH("DHA4","Cuenta Expirada");                    
                }
            }
            return rv;
        }catch(ExcepcionLDAP e){
            throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
        }
    }

    /**
     * Devuelve un boolean con <i>true</i> si la password que se valida coincide con la actual o con una de las
     * almacenadas en el historial y <i>false</i> en caso contrario.
     */

    public boolean comprobarHistorico(String password) throws ExcepcionDH{
        boolean rv=false;
        try{
            String userPassword=obtenerAtributo("userPassword")==null?null:obtenerAtributo("userPassword")[0];
            String[] passwordHistory=obtenerAtributoOperacional("passwordHistory");
            // If password is SSHA, compare
            if ((userPassword!=null) && (userPassword.startsWith("{SSHA}"))){
                userPassword=userPassword.substring("{SSHA}".length(),userPassword.length());
                byte[] salt=new byte[8];
                byte[] hash=new byte[20];
                byte[] newHash=new byte[20];
                byte[] userPasswordAsBA=Base64.decode(userPassword);
                // The value after "{SSHA}" decodes to a 20-byte SHA-1 digest followed by an 8-byte
                // salt, 28 bytes in all (40 Base64 characters). A decoded value shorter than 28
                // bytes makes arraycopy throw IndexOutOfBoundsException.
                System.arraycopy(userPasswordAsBA,0,hash,0,20);
                System.arraycopy(userPasswordAsBA,20,salt,0,8);
                // The digest is taken over the password bytes followed by the salt. For example, a
                // 6-byte password gives a 14-byte input. getBytes() uses the platform default
                // charset, so a stored hash matches only if it was built from the same bytes.
                byte[] toHash=new byte[password.getBytes().length+salt.length];
                System.arraycopy(password.getBytes(),0,toHash,0,password.getBytes().length);
                System.arraycopy(salt,0,toHash,password.getBytes().length,salt.length);
                // "SHA" names SHA-1, whose 20-byte output is what Arrays.equals compares against
                // the stored digest.
                MessageDigest mD=MessageDigest.getInstance("SHA");
                newHash=mD.digest(toHash);
                if (Arrays.equals(hash,newHash)) rv=true;
            }
            // If not found in previous case, search in history
            if (!rv && passwordHistory!=null){
                for (int i=0;i<passwordHistory.length;i++){
                    // History values may carry text before the "{SSHA}" marker, so everything
                    // after the first marker is decoded. Values without the marker are skipped.
                    if (passwordHistory[i].indexOf("{SSHA}")!=-1){
                        String passwordHistoryElement=passwordHistory[i].substring(passwordHistory[i].indexOf("{SSHA}")+"{SSHA}".length(),passwordHistory[i].length());
                        byte[] salt=new byte[8];
                        byte[] hash=new byte[20];
                        byte[] newHash=new byte[20];
                        byte[] passwordHistoryElementAsBA=Base64.decode(passwordHistoryElement);
                        System.arraycopy(passwordHistoryElementAsBA,0,hash,0,20);
                        System.arraycopy(passwordHistoryElementAsBA,20,salt,0,8);
                        byte[] toHash=new byte[password.getBytes().length+salt.length];
                        System.arraycopy(password.getBytes(),0,toHash,0,password.getBytes().length);
                        System.arraycopy(salt,0,toHash,password.getBytes().length,salt.length);
                        MessageDigest mD=MessageDigest.getInstance("SHA");
                        newHash=mD.digest(toHash);
                        if (Arrays.equals(hash,newHash)){
                            rv=true;
                            // Stops at the first matching history entry, since one match is
                            // enough.
                            break;
                        }
                    }
                }   
            }

            return rv;
        }catch(NoSuchAlgorithmException e){
            throw new ExcepcionDH("DHI3",e.getMessage());
        }
    }

    /**
     * Devuelve un array con las aplicaciones en las que el usuario tiene al menos un perfil.
     */

    public Aplicacion[] obtenerAplicaciones() throws ExcepcionDH{
        Vector aplicaciones=new Vector();
        Aplicacion[] candidatas=entorno.obtenerAplicaciones();
        for (int i=0;i<candidatas.length;i++){
            // Each candidate costs a full obtenerPerfiles evaluation. Applications keep the order
            // given by entorno.obtenerAplicaciones.
            if (obtenerPerfiles(candidatas[i]).length>0){
                aplicaciones.addElement(candidatas[i]);
            }
        }
        Aplicacion[] salida=new Aplicacion[aplicaciones.size()];
        for (int i=0;i<aplicaciones.size();i++) salida[i]=(Aplicacion)aplicaciones.elementAt(i);
        return salida;
    }
    
    /**
     * Devuelve el Cargo del usuario ó {@code null} si el usuario no tiene cargo o su cargo
     * es <i>blanco</i>.
     */    

    public Cargo obtenerCargo() throws ExcepcionDH{
        Cargo rv=null;
        // Only the first value is used, and the literal "blanco" (case-sensitive) means no cargo.
        if (obtenerAtributo("telefonicaidcargo")!=null && !obtenerAtributo("telefonicaidcargo")[0].equals("blanco")){
            rv=entorno.obtenerCargo(obtenerAtributo("telefonicaidcargo")[0]);
        }
        return rv;
    }

    /**
     * Devuelve un array con los IDs de los Perfiles del usuario para una determinada aplicación.
     * @param aplicacion La aplicación sobre la que devolver los perfiles.
     * @return Los IDs de los Perfiles.
     */
    
    public String[] obtenerPerfiles(Aplicacion aplicacion) throws ExcepcionDH{
        Vector perfiles=new Vector();
        String[] pG=aplicacion.obtenerPerfilesGlobales();
        String[] pC=(aplicacion.obtenerAtributo("telefonicacargoaut")==null)?new String[]{}:aplicacion.obtenerAtributo("telefonicacargoaut");
        String[] pU=(aplicacion.obtenerAtributo("telefonicaunidadaut")==null)?new String[]{}:aplicacion.obtenerAtributo("telefonicaunidadaut");
        String[] pA=(entrada.getAttribute("telefonicaaplicacionaut")==null)?new String[]{}:entrada.getAttribute("telefonicaaplicacionaut").getStringValueArray();
        String[] pD=(entrada.getAttribute("telefonicaaplicacionden")==null)?new String[]{}:entrada.getAttribute("telefonicaaplicacionden").getStringValueArray();
        String[] iC=(entrada.getAttribute("telefonicaidcargo")==null)?new String[]{}:entrada.getAttribute("telefonicaidcargo").getStringValueArray();
        String[] iU=(entrada.getAttribute("telefonicaidunidad")==null)?new String[]{}:entrada.getAttribute("telefonicaidunidad").getStringValueArray();
        // binarySearch below needs these arrays sorted, and its comparison is case-sensitive.
        Arrays.sort(pA);Arrays.sort(pD);Arrays.sort(iC);Arrays.sort(iU);
        // Los perfiles del usuario son todos los que cumplan alguno de estos cuatro puntos:
        // 1) Ser perfil global.
        // 2) Ser perfil por cargo y tener el usuario el cargo que lo especifica.
        // 3) Ser perfil por unidad y pertenecer el usuario a la unidad que lo especifica.
        // 4) Estar concedido explícitamente al usuario
        // En todos los casos el perfil no debe estar denegado explícitamente al usuario.
        for (int i=0;i<pG.length;i++){
            // Denials are looked up as "appId#perfil", the same form altaPerfilDenegado writes.
            // The contains check keeps a profile reached by several rules only once, listed in the
            // position of the first rule that reached it.
            if (Arrays.binarySearch(pD,aplicacion.id+"#"+pG[i])<0 && !perfiles.contains(pG[i])){
                perfiles.addElement(pG[i]);
            }
        }
        for (int i=0;i<pC.length;i++){
            // Cargo and unidad values have the form "key#perfil". The part before the first '#' is
            // compared with the user's ids, and the part after it is the profile. For example,
            // "C7#editor" yields "editor" for a user with cargo C7, unless "appId#editor" is
            // denied. A value without '#' makes substring throw StringIndexOutOfBoundsException.
            if (Arrays.binarySearch(iC,pC[i].substring(0,pC[i].indexOf("#")))>=0 &&
                Arrays.binarySearch(pD,aplicacion.id+"#"+pC[i].substring(pC[i].indexOf("#")+1,pC[i].length()))<0 && 
                !perfiles.contains(pC[i].substring(pC[i].indexOf("#")+1,pC[i].length()))){
                    perfiles.addElement(pC[i].substring(pC[i].indexOf("#")+1,pC[i].length()));
            }
        }
        for (int i=0;i<pU.length;i++){
            if (Arrays.binarySearch(iU,pU[i].substring(0,pU[i].indexOf("#")))>=0 && 
                Arrays.binarySearch(pD,aplicacion.id+"#"+pU[i].substring(pU[i].indexOf("#")+1,pU[i].length()))<0 && 
                !perfiles.contains(pU[i].substring(pU[i].indexOf("#")+1,pU[i].length()))){
                    perfiles.addElement(pU[i].substring(pU[i].indexOf("#")+1,pU[i].length()));
            }
        }
        for (int i=0;i<pA.length;i++){
            // Explicit grants are stored as "appId#perfil". The prefix selects this application
            // and is then stripped, so for application "A1" the value "A1#lector" yields "lector".
            if (pA[i].startsWith(aplicacion.id+"#") && Arrays.binarySearch(pD,pA[i])<0 && 
                !perfiles.contains(pA[i].substring(aplicacion.id.length()+1,pA[i].length()))){
                    perfiles.addElement(pA[i].substring(aplicacion.id.length()+1,pA[i].length()));
            }
        }
        String[] perfilesAsArray=new String[perfiles.size()];
        for (int i=0;i<perfiles.size();i++) perfilesAsArray[i]=(String)perfiles.elementAt(i);
        return perfilesAsArray;
    }
    
    /**
     * Devuelve un array con los IDs de los Perfiles del usuario para una determinada aplicación.
     * @param aplicacion El ID de la aplicación.
     * @return Un array con los IDs de los Perfiles.
     */    
    
    public String[] obtenerPerfiles(String aplicacion) throws ExcepcionDH{
        Aplicacion a=entorno.obtenerAplicacion(aplicacion);
        return obtenerPerfiles(a);    
    }
    
    /**
     * Devuelve la organización a la que pertenece el Usuario (valor del campo <i>telefonicadnempresa</i>).
     * @return El objeto Organización correspondiente.
     */
    
    public Organizacion obtenerOrganizacion() throws ExcepcionDH{
        String empresaDN=(entrada.getAttribute("telefonicadnempresa")).getStringValueArray()[0];
        // The id is the text between the first '=' and the first ','. For example, "o=X1,ou=orgs"
        // gives "X1". A missing attribute or a DN without a comma throws at runtime.
        String empresaId=empresaDN.substring(empresaDN.indexOf("=")+1,empresaDN.indexOf(","));
        return entorno.obtenerOrganizacion(empresaId);
    }

    /**
     * Devuelve las organizaciones madre del Usuario (valor del campo <I>telefonicadnempresamadre</i>).
     * @return Un array con los objetos Organización.
     */    
    
    public Organizacion[] obtenerOrganizacionesMadre() throws ExcepcionDH{
        Vector homeOrganizations=new Vector();

        if (obtenerAtributo("telefonicadnempresamadre")!=null){

            for (int i=0;i<obtenerAtributo("telefonicadnempresamadre").length;i++){
                String homeOrganizationDN=obtenerAtributo("telefonicadnempresamadre")[i];
                // Same extraction as obtenerOrganizacion: the text between the first '=' and the
                // first ',' of each DN.
                String homeOrganizationId=homeOrganizationDN.substring(homeOrganizationDN.indexOf("=")+1,homeOrganizationDN.indexOf(","));
                homeOrganizations.addElement(entorno.obtenerOrganizacion(homeOrganizationId));
            }
        }
        Organizacion[] rv=new Organizacion[homeOrganizations.size()];
        for (int i=0;i<homeOrganizations.size();i++) rv[i]=(Organizacion)homeOrganizations.elementAt(i);
        return rv;
    }

    /**
     * Devuelve un objeto Unidad o {@code null} si el Usuario no cuelga de ninguna unidad.
     */
    
    public Unidad obtenerUnidad() throws ExcepcionDH{
        Unidad rv=null;
        if (obtenerAtributo("telefonicaidunidad")!=null) {
            // Only the first unidad value is used.
            rv=entorno.obtenerUnidad(obtenerAtributo("telefonicaidunidad")[0]);
        }
        return rv;
    }

    /**
     * Consulta la fecha de expiración de una cuenta, tomada del atributo <i>telefonicafechaexpiracion</i>.
     * Este campo ha de contener la fecha en formato 'dd/MM/yyyy'.
     * @return Un <i>Date</i>con la fecha en cuestión, o <i>null</i> si no la tiene establecida.
     */
    
    public Date obtenerFechaExpiracionCuenta(){
        Date rv=null;
        if (obtenerAtributo("telefonicafechaexpiracion")!=null &&
            obtenerAtributo("telefonicafechaexpiracion").length>0 &&
            obtenerAtributo("telefonicafechaexpiracion")[0].trim().length()>0){
            SimpleDateFormat sDF=new SimpleDateFormat("dd/MM/yyyy");
            // Returns null when the text cannot be parsed as dd/MM/yyyy.
            rv=sDF.parse(obtenerAtributo("telefonicafechaexpiracion")[0].trim(),new ParsePosition(0));   
        }
        return rv;
    }
    
    /**
     * Devuelve un <i>array</i> con los valores de uno de los atributos de esta entidad clasificados
     * como operacionales.
     * @param nombre El <I>nombre</i> del atributo.
     * @return Un <i>array</i> con los valores, ó <i>null</i> si no tiene valores
     */
    
    public String[] obtenerAtributoOperacional(String nombre)throws ExcepcionDH{
        String[] rv=null;
        // Recuperar los atributos
        if (atributosOperacionales==null){
            actualizarAtributosOperacionales();
        }
        // Only the six names requested in actualizarAtributosOperacionales can appear; any other
        // name, or one the server did not return, gives null. Keys are the names as the server
        // returns them, and Hashtable lookup is case-sensitive.
        if (atributosOperacionales.get(nombre)!=null) rv=(String[])atributosOperacionales.get(nombre);
        return rv;
    }
    
    /**
     * Actualiza la tabla de atributos operacionales desde el Directorio. Esta información sólo
     * se recupera cuando se pide alguno de ellos por primera vez.
     */

    private void actualizarAtributosOperacionales() throws ExcepcionDH{
        atributosOperacionales=new Hashtable();
        try{
            String[] operationalAttributesNames={"creatorsName","createTimestamp","modifiersName","modifyTimestamp","passwordExpirationTime","passwordHistory"};
            LDAPEntry entry=entorno.obtenerConexionLDAP().obtenerObjeto(dn,operationalAttributesNames);
            LDAPAttributeSet attributeSet=entry.getAttributeSet();
            Enumeration attributes=attributeSet.getAttributes();
            while (attributes.hasMoreElements()){
                LDAPAttribute attribute=(LDAPAttribute)attributes.nextElement();
                atributosOperacionales.put(attribute.getName(),attribute.getStringValueArray());
            }
        }catch(ExcepcionLDAP e){
            // Resetting to null makes the next request retry the load instead of using a partly
            // filled table.
            atributosOperacionales=null;
            throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
        }     
    }
}
