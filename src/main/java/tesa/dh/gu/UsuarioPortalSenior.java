/*
 * Handles self-service password regeneration and lockout for a user. It checks caller-supplied
 * identity data against stored attributes, checks the lock state, counts failures and writes a new
 * random password. All state lives in directory attributes: it is read from the inherited cache
 * and written through the inherited methods, so each write reaches the server before the cache.
 */
package tesa.dh.gu;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import tesa.dh.gu.util.RandomPasswordGenerator;

public class UsuarioPortalSenior extends Usuario {
  /**
   * Built from another user's environment and cached entry.
   */
  public UsuarioPortalSenior(Usuario usuario) throws ExcepcionDH {
    super(usuario.entorno,usuario.entrada);
  }
  
  /**
   * Clears all three lock attributes by deleting each one's current cached values. An attribute
   * absent from the cache is skipped, so no DELETE is sent for it.
   */
  public void desbloquearCuenta() throws ExcepcionDH {
    if(this.obtenerAtributo("tdeaccountlocked")!=null) {
      this.bajaValorAtributo("tdeaccountlocked",this.obtenerAtributo("tdeaccountlocked"));
    }
    if(this.obtenerAtributo("tdeaccountunlocktime")!=null) {
      this.bajaValorAtributo("tdeaccountunlocktime",this.obtenerAtributo("tdeaccountunlocktime"));
    }
    if(this.obtenerAtributo("tdepasswordretrycount")!=null) {
      this.bajaValorAtributo("tdepasswordretrycount",this.obtenerAtributo("tdepasswordretrycount"));
    }
  }

  /**
   * First compares the first values of the two identity attributes with fN and DNI, ignoring case.
   * It then checks both lock states and then fBE. Only when all of these pass is a 10-character
   * password written and returned.
   */
  public String regenerarPassword(String fN,String DNI,String fBE) throws ExcepcionDH {
    if(this.obtenerAtributo("telefonicafechanacimiento")!=null && this.obtenerAtributo("telefonicafechanacimiento")[0].equalsIgnoreCase(fN) &&
      (this.obtenerAtributo("telefonicadni")       !=null && this.obtenerAtributo("telefonicadni")       [0].equalsIgnoreCase(DNI)))
    {
      // The lock checks come after the identity match, so only a caller who supplies matching data
      // learns that the account is locked.
      if(this.cuentaBloqueadaPermanentemente())
       throw new ExcepcionDH("DHR2","Cuenta Bloqueada Permanentemente");

      if(this.cuentaBloqueadaTemporalmente())
        throw new ExcepcionDH("DHR3","Cuenta Bloqueada Temporalmente");

      if(this.comprobarFechaBajaEmpleado(fBE))
      {
        String newPassword=RandomPasswordGenerator.generate(10);
        this.sustituirValorAtributo("userPassword",newPassword);

        // Pausa antes de marcar la contrasena como caducada
        try { Thread.sleep(1000); } catch(InterruptedException ie) { }
        // Sets a fixed expiration timestamp after the new password has been stored.
        this.sustituirValorAtributo("passwordExpirationTime","19700101000000Z");
        return newPassword;
      }
      else {
        // incrementarNumeroIntentos may itself throw DHR2 or DHR3 when a lock is triggered, and
        // then the caller sees that instead of DHR1.
        this.incrementarNumeroIntentos();
        throw new ExcepcionDH("DHR1","Datos Incorrectos");
      }
    }
    else {
      this.incrementarNumeroIntentos();
      throw new ExcepcionDH("DHR1","Datos Incorrectos");
    }
  }

  public boolean comprobarFechaBajaEmpleado(String fBE)
  {
    boolean rv=false;
    if(this.obtenerAtributo("telefonicafechabajaempleado")!=null)
    {
      // The match is case-sensitive, unlike the identity checks. Example: stored "abc123" matches
      // fBE "123".
      String fBELDAP=this.obtenerAtributo("telefonicafechabajaempleado")[0];
      // Se comparan los caracteres a partir del cuarto
      String fBELDAPTrimmed=fBELDAP.substring(3,fBELDAP.length());
      if(fBELDAPTrimmed.equals(fBE)) {
        rv=true;
      }
    }
    return rv;
  }

  public boolean cuentaBloqueadaPermanentemente()
  {
    boolean rv=false;

    if(this.obtenerAtributo("tdeaccountlocked")!=null && this.obtenerAtributo("tdeaccountlocked")[0].equals("true")) {
      rv=true;
    }

    return rv;
  }

  public boolean cuentaBloqueadaTemporalmente()
  {
    boolean rv=false;
    if(this.obtenerAtributo("tdeaccountunlocktime")!=null) {
      String tAUTAsString=this.obtenerAtributo("tdeaccountunlocktime")[0];
      if(tAUTAsString.trim().length()>0) {
        SimpleDateFormat sDF=new SimpleDateFormat("yyyyMMddHHmmss");
        Date now=new Date(System.currentTimeMillis());
        // Parses from position 0 using the same pattern that incrementarNumeroIntentos writes. The
        // account counts as locked only while the current time is before that moment, and a blank
        // value counts as unlocked.
        Date tAUT=sDF.parse(tAUTAsString,new ParsePosition(0));
        if(now.before(tAUT)) {
          rv=true;
        }
      }
    }

    return rv;
  }

  public void incrementarNumeroIntentos() throws ExcepcionDH {
    int nII=0;
    // The counter is read from the cache (0 when absent), incremented and written back before any
    // lock is applied.
    String nI=(this.obtenerAtributo("tdepasswordretrycount")==null?"0":this.obtenerAtributo("tdepasswordretrycount")[0]);
    nII=Integer.parseInt(nI)+1;

    this.sustituirValorAtributo("tdepasswordretrycount",new Integer(nII).toString());
    // Cada tres intentos fallidos se bloquea la cuenta tantas horas como bloqueos
    // acumulados; a partir del sexto bloqueo el bloqueo es permanente
    if((nII%3)==0) {
      if((nII/3)>5) {
        this.sustituirValorAtributo("tdeaccountlocked","true");
        throw new ExcepcionDH("DHR2","Cuenta Bloqueada Permanentemente");
      }
      else {
        SimpleDateFormat sDF=new SimpleDateFormat("yyyyMMddHHmmss");
        // (nII/3)*3600000 turns the lock count into milliseconds at one hour per lock.
        this.sustituirValorAtributo("tdeaccountunlocktime",sDF.format(new Date(System.currentTimeMillis()+((nII/3)*3600000))));
        throw new ExcepcionDH("DHR3","Cuenta Bloqueada Temporalmente");
      }
    }
  }
}
