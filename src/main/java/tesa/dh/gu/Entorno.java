package tesa.dh.gu;

import java.lang.reflect.InvocationTargetException;
import java.security.Provider;
import java.security.Security;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.constructs.blocking.CacheEntryFactory;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import netscape.ldap.LDAPAttribute;
import netscape.ldap.LDAPAttributeSet;
import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;

import tesa.dh.gu.ldap.ConexionLDAP;
import tesa.dh.gu.ldap.ExcepcionLDAP;

/**
 * Driver para acceder a la información del Directorio Homogéneo.
 * <p>
 * Esta clase abstrae la conexión al directorio LDAP y proporciona los mecanismos
 * de acceso al Directorio Homogéneo. De esta forma las aplicaciones que usen esta
 * clase no tienen por qué conocer el mecanismo utilizado para acceder a la información
 * de los distintos repositorios que componen el directorio.
 * <p>
 * Esta clase, además, establece un mecanismo de caché local de los objetos
 * accedidos para reducir el impacto de la aplicación en la carga del Servidor LDAP.
 * <p><p>
 * Una instancia de esta clase tiene cargada la configuración de un Directorio
 * Homogéneo determinado. Su constructor es privado. Para obtener una nueva
 * instancia es necesario utilizar el método estático
 * {@link #obtenerEntorno(java.lang.String) obtenerEntorno}.
 * <p><p>
 * Al obtener una nueva instancia a partir del método comentado anteriormente,
 * ésta se guarda para reutilizarla si se solicita otra con exactamente
 * el mismo identificador de Directorio Homogéneo.
 * <p><p>
 * Este API hace uso del proveedor de seguridad definido en la propiedad
 * del sistema "tesa.dh.gu.apis.security.provider".
 *
 */
public class Entorno {

  /**
   * Prefijo para el nombre de las cachés definidas para los repositorios del Directorio Homogéneo.
   * <p>
   * Todas las claves abarcarán el elemento <em>identificador</em> para poder
   * configurar propiedades distintas en función del Directorio Homogéneo con el
   * que se está trabajando. Si no existe ninguna caché configurada con el
   * nombre usado, se crea con los valores por defecto del {@code CacheManager}.
   *
   */
  private static final String PREFIJO_NOMBRE_CACHE = "tesa.dh.gu.apis.";

  /**
   * Sufijo para definir el nombre de la caché de Aplicaciones.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_APLICACIONES = ".cache.aplicaciones";

  /**
   * Sufijo para definir el nombre de la caché de Canales.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_CANALES = ".cache.canales";
                  
  /**
   * Sufijo para definir el nombre de la caché de Cargos.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_CARGOS = ".cache.cargos";

  /**
   * Sufijo para definir el nombre de la caché de Organizaciones.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_ORGANIZACIONES = ".cache.organizaciones";

  /**
   * Sufijo para definir el nombre de la caché de Roles.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_ROLES = ".cache.roles";

  /**
   * Sufijo para definir el nombre de la caché de Unidades.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_UNIDADES = ".cache.unidades";

  /**
   * Sufijo para definir el nombre de la caché de Usuarios.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_USUARIOS = ".cache.usuarios";

  /**
   * Sufijo para definir el nombre de la caché de Usuarios RACF.
   *
   */
  private static final String SUFIJO_NOMBRE_CACHE_USUARIOS_RACF = ".cache.usuarios.racf";

  static {
    try {
      // Without this property no provider is added. Security.addProvider appends the provider at
      // the lowest priority and does nothing if a provider with the same name is already
      // installed. The class needs a public no-argument constructor.
      String securityProvider = System.getProperty("tesa.dh.gu.apis.security.provider");
      if (securityProvider != null) {
        Security.addProvider(
                (Provider) Class.forName(securityProvider).getConstructor().newInstance());
      }
    } catch (ClassNotFoundException nfe) {
      // Any reflection failure aborts class initialisation. Later uses of Entorno in the same
      // class loader then fail with NoClassDefFoundError.
      throw new ExceptionInInitializerError(nfe);
    } catch (NoSuchMethodException nsme) {
      throw new ExceptionInInitializerError(nsme);
    } catch (InstantiationException ie) {
      throw new ExceptionInInitializerError(ie);
    } catch (IllegalAccessException iae) {
      throw new ExceptionInInitializerError(iae);
    } catch (InvocationTargetException ite) {
      throw new ExceptionInInitializerError(ite);
    }

    // The map is assigned here, inside the static block, and the field declaration further down
    // has no initializer. Static initializers run in textual order, so an initializer added to
    // that declaration would run after this block and replace the map created here.
    Entorno.entornos = new Hashtable();

  }

  /**
   * Cache con los {@code Entornos} recuperados.
   * <p>
   * Esta caché almacena las instancias singleton para cada identificador de Directorio
   * Homogéneo utilizado.
   *
   */
  private static Hashtable entornos;

  /**
  * Identificador del Directorio Homogéneo.
  *
  */
  private String identificador = null;

  /**
  * Caché con las Aplicaciones recuperadas.
  * <p>
  * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
  * Aplicación y reducir la sobrecarga de la aplicación al servidor LDAP. La
  * caché será inicializada con parámetros por defecto si no se encuentra
  * configurada la caché. Las clases de configuración de las cachés serán cargadas
  * por el {@code CacheManager} definido para esta instancia.
  * <p>
  *
  */
  private Ehcache cacheAplicaciones = null;

  /**
  * Caché con los Canales recuperados.
  * <p>
  * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
  * Canal y reducir la sobrecarga de la aplicación al servidor LDAP. La
  * caché será inicializada con parámetros por defecto si no se encuentra
  * configurada la caché. Las clases de configuración de las cachés serán cargadas
  * por el {@code CacheManager} definido para esta instancia.
  * <p>
  * 
  */
  private Ehcache cacheCanales = null;

  /**
  * Caché con los Cargos recuperados.
  * <p>
  * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
  * Cargo y reducir la sobrecarga de la aplicación al servidor LDAP. La
  * caché será inicializada con parámetros por defecto si no se encuentra
  * configurada la caché. Las clases de configuración de las cachés serán cargadas
  * por el {@code CacheManager} definido para esta instancia.
  * <p>
  *
  */
  private Ehcache cacheCargos = null;

  /**
   * Caché con las Organizaciones recuperadas.
   * <p>
   * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
   * Organización y reducir la sobrecarga de la aplicación al servidor LDAP. La
   * caché será inicializada con parámetros por defecto si no se encuentra
   * configurada la caché. Las clases de configuración de las cachés serán cargadas
   * por el {@code CacheManager} definido para esta instancia.
   * <p>
   * 
   */
  private Ehcache cacheOrganizaciones = null;

  /**
   * Caché con los Roles recuperados.
   * <p>
   * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
   * Rol y reducir la sobrecarga de la aplicación al servidor LDAP. La
   * caché será inicializada con parámetros por defecto si no se encuentra
   * configurada la caché. Las clases de configuración de las cachés serán cargadas
   * por el {@code CacheManager} definido para esta instancia.
   * <p>
   * 
   */
  private Ehcache cacheRoles = null;

  /**
   * Caché con las Unidades recuperadas.
   * <p>
   * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
   * Unidad y reducir la sobrecarga de la aplicación al servidor LDAP. La
   * caché será inicializada con parámetros por defecto si no se encuentra
   * configurada la caché. Las clases de configuración de las cachés serán cargadas
   * por el {@code CacheManager} definido para esta instancia.
   * <p>
   * 
   */
  private Ehcache cacheUnidades = null;

  /**
   * Caché con los Usuarios recuperados.
   * <p>
   * Se utiliza esta caché para satisfacer todas las peticiones sobre objetos
   * Usuario y reducir la sobrecarga de la aplicación al servidor LDAP. La
   * caché será inicializada con parámetros por defecto si no se encuentra
   * configurada la caché. Las clases de configuración de las cachés serán cargadas
   * por el {@code CacheManager} definido para esta instancia.
   * <p>
   * 
   */
  private Ehcache cacheUsuarios = null;

  /**
   * Caché con los Usuarios indexados por identificador RACF.
   * <p>
   * Se utiliza esta caché para satisfacer todas las peticiones buscando objetos
   * Usuario por identificador RACF y reducir la sobrecarga de la aplicación al servidor
   * LDAP. La caché será inicializada con parámetros por defecto si no se encuentra
   * configurada la caché. Las clases de configuración de las cachés serán cargadas
   * por el {@code CacheManager} definido para esta instancia. No es una caché
   * sincronizada con la caché de Usuarios puesto que puede ser poblada sólo con
   * ciertos usuarios sobre los que se realicen peticiones por RACF.
   * <p>
   * 
   */
  private Ehcache cacheUsuariosRACF = null;

  /**
   * Marca de tiempo de la última llamada al servidor para rellenar la caché.
   * <p>
   * Esta marca de tiempo se utiliza para determinar si se ha repoblado la caché
   * de Aplicaciones en las últimas llamadas, para evitar repetir algunas de ellas
   * al servidor.
   * <p>
   *
   */
  private long ultimaPoblacionCacheAplicaciones = 0;

  /**
   * Marca para indicar si está poblada la caché completa de Aplicaciones.
   * <p>
   *
   */
  private boolean cacheAplicacionesPoblado = false;

  /**
   * Conexión al servidor LDAP.
   * <p>
   * Todas las llamadas al servidor LDAP a través de este driver se realizan
   * con esta conexión.
   * <p>
   *
   */
  private ConexionLDAP conexionLDAP = null;

  /**
   * Motor de generación de cachés para acceder a los repositorios del Directorio Homogéneo correctamente configurados.
   *
   */
  private CacheManager cacheManager = CacheManager.getInstance();

  /**
   * Nuevo entorno para realizar operaciones sobre el Directorio Homogéneo.
   * <p>
   * Para crear instancias de esta clase será necesario utilizar el método estático
   * {@link #obtenerEntorno(java.lang.String) obtenerEntorno} y proporcionar
   * un identificador de Directorio Homogéneo.
   * <p>
   * Se abre la conexión LDAP para el identificador dado y se inicializan
   * todas las cachés del entorno, incluida la de Usuarios indexados por
   * identificador RACF.
   *
   * @param identificador Identificador del Directorio Homogéneo para el que se crea el entorno.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación del entorno.
   *
   */
  private Entorno(String identificador) throws ExcepcionDH {
    // identificador must be set first, because every cache name built in the inicializarCache
    // calls below includes it.
    this.identificador = identificador;

    try {
      // An LDAP failure is rethrown with its code and message, and in that case no cache is
      // created.
      this.conexionLDAP = new ConexionLDAP(identificador);
    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }

    inicializarCacheAplicaciones();
    inicializarCacheCanales();
    inicializarCacheCargos();
    inicializarCacheOrganizaciones();
    inicializarCacheRoles();
    inicializarCacheUnidades();
    inicializarCacheUsuarios();
    inicializarCacheUsuariosRACF();
  }

  /**
   * Devuelve un {@code Entorno} con un Directorio Homogéneo dado por su identificador.
   * <p>
   * Si ya existe una instancia para ese identificador se devuelve; si no, se
   * crea una nueva y se guarda para las siguientes peticiones.
   * <p>
   * El identificador se utiliza en la construcción de los nombres de todas las
   * cachés del entorno, de modo que cada Directorio Homogéneo puede tener
   * distintos valores de configuración.
   *
   * @param identificador Identificador del Directorio Homogéneo al que accederá el gestor de entorno para realizar operaciones de gestión.
   *
   * @return Un {@code Entorno} para trabajar con el Directorio Homogéneo deseado.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación del entorno.
   *
   */
  public static synchronized Entorno obtenerEntorno(String identificador) throws ExcepcionDH {
    // Hashtable.get throws NullPointerException on a null identifier. If the constructor throws,
    // nothing is stored and the next call tries again. Instances are never removed, so each
    // identifier keeps its connection and caches for as long as the class is loaded.
    if (Entorno.entornos.get(identificador) == null) {
      Entorno.entornos.put(identificador, new Entorno(identificador));
    }

    return (Entorno) Entorno.entornos.get(identificador);
  }

  /**
   * Da de alta una {@code Aplicacion} en el Directorio Homogéneo.
   *
   * @param identificador Identificador de la {@code Aplicacion}.
   *
   * @return La {@code Aplicacion} creada en el Directorio Homogéneo.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación de la {@code Aplicacion}.
   *
   */
  public Aplicacion altaAplicacion(String identificador) throws ExcepcionDH {
    try {
      String[] ocValues = {"top", "person", "organizationalPerson", "inetOrgPerson", "telefonicaAplicacionIntranet"};
      LDAPAttribute oC = new LDAPAttribute("objectclass", ocValues);
      // The identificador "nomina" gives cn "APLICACION NOMINA", sn "NOMINA" and givenName
      // "APLICACION", while uid and the DN keep the case as given. A null identificador throws
      // NullPointerException here, outside the ExcepcionLDAP handling.
      LDAPAttribute cn = new LDAPAttribute("cn", "APLICACION " + identificador.toUpperCase());
      LDAPAttribute sn = new LDAPAttribute("sn", identificador.toUpperCase());
      LDAPAttribute gN = new LDAPAttribute("givenName", "APLICACION");
      LDAPAttribute uid = new LDAPAttribute("uid", identificador);
      LDAPAttribute tNA = new LDAPAttribute("telefonicaNombreAplicacion", identificador);
      LDAPAttributeSet attributes = new LDAPAttributeSet();
      attributes.add(oC);
      attributes.add(cn);
      attributes.add(sn);
      attributes.add(gN);
      attributes.add(uid);
      attributes.add(tNA);

      // The DN is "uid=" plus the identifier exactly as passed, placed under the fixed
      // applications branch.
      LDAPEntry entry = new LDAPEntry(
              "uid=" + identificador + "," + ConexionLDAP.DN_BASE_APL,attributes);

      conexionLDAP.altaObjeto(entry);

      // Reading back through the cache returns the object built from the server. If the lowercased
      // key is still cached, the object already there is returned instead.
      return this.obtenerAplicacion(identificador);
    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    
  }

  /**
   *
   * Da de alta un {@code Canal} en el Directorio Homogéneo.
   *
   * @param nombre Nombre del {@code Canal}.
   *
   * @return El {@code Canal} creado en el Directorio Homogéneo.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación del {@code Canal}.
   *
   */
  public Canal altaCanal(String nombre) throws ExcepcionDH {
    try {
      String[] ocValues = {"top", "telefonicaSeccionAplicaciones"};
      LDAPAttribute oC = new LDAPAttribute("objectclass", ocValues);
      LDAPAttribute tNSA = new LDAPAttribute("telefonicanombreseccionaplicaciones", nombre);
      LDAPAttributeSet attributes = new LDAPAttributeSet();
      attributes.add(oC);
      attributes.add(tNSA);

      LDAPEntry entry = new LDAPEntry(
              "telefonicanombreseccionaplicaciones=" + nombre + "," + ConexionLDAP.DN_BASE_CNL,
              attributes);
      
      conexionLDAP.altaObjeto(entry);

      return this.obtenerCanal(nombre);
    } catch (ExcepcionLDAP le) {
      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());
    }

  }

  /**
   * Da de alta un {@code Rol} en el Directorio Homogéneo.
   *
   * @param nombre Nombre del {@code Rol}.
   *
   * @return El {@code Rol} creado en el Directorio Homogéneo.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación del Rol.
   *
   */
  public Rol altaRol(String nombre) throws ExcepcionDH {
    try {
      String[] ocValues = {"top", "tderole"};
      LDAPAttribute oC = new LDAPAttribute("objectclass", ocValues);
      LDAPAttribute cn = new LDAPAttribute("cn", nombre);
      LDAPAttributeSet attributes = new LDAPAttributeSet();
      attributes.add(oC);
      attributes.add(cn);

      LDAPEntry entry = new LDAPEntry(
              "cn=" + nombre + "," + ConexionLDAP.DN_BASE_ROL,
              attributes);

      conexionLDAP.altaObjeto(entry);

      return this.obtenerRol(nombre);
    } catch (ExcepcionLDAP le) {
      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());
    }

  }

  /**
   * Da de alta un {@code Usuario} en el Directorio Homogéneo.
   *
   * @param id Identificador del {@code Usuario}.
   * @param nombre Nombre del {@code Usuario}.
   * @param apellidos Apellidos del {@code Usuario}.
   *
   * @return El {@code Usuario} creado en el Directorio Homogéneo.
   *
   * @exception ExcepcionDH excepción que se produce durante la creación del {@code Usuario}.
   *
   */
  public Usuario altaUsuario(String id, String nombre, String apellidos) throws ExcepcionDH {
    try {
      String[] ocValues = {"top", "person", "organizationalPerson", "inetOrgPerson", "telefonicaUsuarioIntranet"};
      LDAPAttribute oC = new LDAPAttribute("objectclass", ocValues);
      // cn is nombre and apellidos joined by one space, so nombre "N" and apellidos "A B" give cn
      // "N A B".
      LDAPAttribute cn = new LDAPAttribute("cn", nombre + " " + apellidos);
      LDAPAttribute sn = new LDAPAttribute("sn", apellidos);
      LDAPAttribute gN = new LDAPAttribute("givenName", nombre);
      LDAPAttribute uid = new LDAPAttribute("uid", id);
      LDAPAttributeSet attributes = new LDAPAttributeSet();
      attributes.add(oC);
      attributes.add(cn);
      attributes.add(sn);
      attributes.add(gN);
      attributes.add(uid);

      LDAPEntry entry = new LDAPEntry(
              "uid=" + id + "," + ConexionLDAP.DN_BASE_USR,
              attributes);

      conexionLDAP.altaObjeto(entry);

      // This reads back through obtenerUsuario, which also registers the RACF key when the new
      // entry has one.
      return this.obtenerUsuario(id);
    } catch (ExcepcionLDAP le) {
      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());
    }

  }

  /**
   * Da de baja una {@code Aplicación} en el Directorio Homogéneo.
   *
   * @param identificador Identificador de la Aplicación.
   *
   * @exception ExcepcionDH excepción que se produce durante el borrado de la {@code Aplicación}.
   *
   */
  public void bajaAplicacion(String identificador) throws ExcepcionDH {
    try {
      // Only the directory entry is removed. An object cached for this identifier stays in its
      // cache until the cache drops it, and the same holds for the other baja methods.
      conexionLDAP.bajaObjeto(
              "uid=" + identificador + "," + ConexionLDAP.DN_BASE_APL
              );
    } catch (ExcepcionLDAP le) {

      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());

    }

  }

  /**
   *
   * Da de baja un {@code Canal} en el Directorio Homogéneo.
   *
   * @param nombre Nombre del Canal.
   *
   * @exception ExcepcionDH excepción que se produce durante el borrado del {@code Canal}.
   *
   */
  public void bajaCanal(String nombre) throws ExcepcionDH {
    try {

      conexionLDAP.bajaObjeto(
              "telefonicanombreseccionaplicaciones=" + nombre + "," + ConexionLDAP.DN_BASE_CNL
              );
    } catch (ExcepcionLDAP le) {

      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());

    }

  }

  /**
   * Da de baja un {@code Rol} en el Directorio Homogéneo.
   *
   * @param nombre Nombre del Rol.
   *
   * @exception ExcepcionDH excepción que se produce durante el borrado del {@code Rol}.
   *
   */
  public void bajaRol(String nombre) throws ExcepcionDH {
    try {

      conexionLDAP.bajaObjeto(
              "cn=" + nombre + "," + ConexionLDAP.DN_BASE_ROL
              );
    } catch (ExcepcionLDAP le) {

      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());

    }

  }

  /**
   * Da de baja el {@code Usuario} en el Directorio Homogéneo.
   *
   * @param id Identificador del Usuario.
   *
   * @exception ExcepcionDH excepción que se produce durante el borrado del {@code Usuario}.
   *
   */
  public void bajaUsuario(String id) throws ExcepcionDH {
    try {

      conexionLDAP.bajaObjeto(
              "uid=" + id + "," + ConexionLDAP.DN_BASE_USR
              );
    } catch (ExcepcionLDAP le) {

      throw new ExcepcionDH(le.obtenerCodigo(), le.obtenerMensaje());

    }

  }

  /**
   * Devuelve la {@code Aplicación} dada por su identificador.
   *
   * @param identificador Identificador de la {@code Aplicación}.
   *
   * @return Instancia de la {@code Aplicación} cuyo identificador ha sido facilitado.
   *
   * @exception ExcepcionDH Excepción durante el acceso a la {@code Aplicación}.
   *
   */
  public Aplicacion obtenerAplicacion(String identificador) throws ExcepcionDH {
    Aplicacion rv = null;

    try {
      // On a miss the self-populating cache builds the entry through its factory. The key is
      // lowercased, so different spellings of the same identifier share one entry. A null
      // identificador throws NullPointerException, which has no cause and is reported as DHI4.
      rv = (Aplicacion) cacheAplicaciones.get(identificador.toLowerCase()).getValue();
    } catch (Exception e) {
      // An ExcepcionDH thrown while populating arrives wrapped by the cache, and unwrapping it
      // keeps its original code. Anything else is reported as DHI4 with the exception message.
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve el listado de todas las {@code Aplicaciones}.
   * <p>
   * La primera vez, o si ha pasado el tiempo de vida o de inactividad de la
   * caché desde la última carga, se obtienen del servidor LDAP y se guardan en
   * la caché; en otro caso se devuelven las que están en la caché.
   *
   * @return Listado de todas las {@code Aplicaciones} registradas en el Directorio Homogéneo y a las que tiene acceso el consultor.
   *
   * @exception ExcepcionDH Excepción durante la obtención de las {@code Aplicaciones}.
   *
   */
  public Aplicacion[] obtenerAplicaciones() throws ExcepcionDH {
    Aplicacion[] rv = null;

    if (this.cacheAplicacionesPoblado) {
      // The refresh window is the smaller of the two cache lifetimes, in milliseconds. With a time
      // to idle of 120 s and a time to live of 600 s, a listing requested more than 120000 ms
      // after the last load goes to the server again. The reload only puts entries and removes no
      // keys already in the cache.
      if ((System.currentTimeMillis() - this.ultimaPoblacionCacheAplicaciones) > Math.min(
              (this.cacheAplicaciones.getTimeToIdleSeconds() * 1000L),
              (this.cacheAplicaciones.getTimeToLiveSeconds() * 1000L)
              )
              ) {   // Refrescar si ha caducado algún tiempo...
        rv = obtenerAplicaciones("(&(telefonicanombreaplicacion=*)(objectclass=telefonicaaplicacionintranet))");

        for (int i = 0; i < rv.length; i++) {
          this.cacheAplicaciones.put(new Element(rv[i].id, rv[i]));
        }

        this.ultimaPoblacionCacheAplicaciones = System.currentTimeMillis();

      } else {    // Obtener los datos de la caché...
        int i = 0;
        List aplicaciones = this.cacheAplicaciones.getKeys();
        Iterator iteradorAplicaciones = aplicaciones.iterator();
        rv = new Aplicacion[aplicaciones.size()];

        while (iteradorAplicaciones.hasNext()) {
          // The array is sized from the key snapshot taken above. A get on this self-populating
          // cache calls the factory for a key whose entry has expired since the snapshot.
          rv[i++] = (Aplicacion) this.cacheAplicaciones.get(iteradorAplicaciones.next()).getValue();
        }

      }

    } else { // primera vez -> obtener del LDAP...
      // On the first call, all applications are loaded from the server, written into the cache
      // under their id, and the refresh window starts now.
      rv = obtenerAplicaciones("(&(telefonicanombreaplicacion=*)(objectclass=telefonicaaplicacionintranet))");

      for (int i = 0; i < rv.length; i++) {
        this.cacheAplicaciones.put(new Element(rv[i].id, rv[i]));
      }

      this.cacheAplicacionesPoblado = true;
      this.ultimaPoblacionCacheAplicaciones = System.currentTimeMillis();

    }

    return rv;
  }

  /**
   * Devuelve el listado de las {@code Aplicaciones} que cumplen una condición sencilla de filtrado.
   *
   * @param nombreAtributo Nombre del atributo a buscar.
   * @param condicion Operación a aplicar sobre el atributo, según las condiciones definidas en {@code Filtro}.
   * @param valorAtributo Valor del atributo previsto para cumplir con la condición.
   *
   * @return Listado de {@code Aplicaciones} que cumplen la condición de búsqueda y a las que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de las {@code Aplicaciones}.
   *
   */
  public Aplicacion[] obtenerAplicaciones(String nombreAtributo, short condicion, String valorAtributo) throws ExcepcionDH {
    Filtro filtro = new Filtro(nombreAtributo, condicion, valorAtributo);
    return obtenerAplicaciones(filtro);
  }

  /**
   * Devuelve el listado de las {@code Aplicaciones} que cumplen una condición compleja.
   *
   * @param filtro Filtro con la condición de búsqueda a aplicar sobre las {@code Aplicaciones}.
   *
   * @return Listado de {@code Aplicaciones} que cumplen la condición de búsqueda y a las que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de las {@code Aplicaciones}.
   *
   */
  public Aplicacion[] obtenerAplicaciones(Filtro filtro) throws ExcepcionDH {
    // The caller's filter is ANDed with the applications objectclass, so only entries of that
    // class under the branch are returned. Filtered searches go straight to the server and do not
    // touch the cache.
    return this.obtenerAplicaciones(Filtro.and(filtro, new Filtro("objectclass", (short) 0, "telefonicaaplicacionintranet")).obtenerFiltro());
  }

  /**
   * Devuelve el {@code Canal} con ese nombre.
   *
   * @param nombre Nombre del Canal.
   *
   * @return Instancia del Canal.
   *
   * @exception ExcepcionDH  Excepción durante el acceso al {@code Canal}.
   *
   */
  public Canal obtenerCanal(String nombre) throws ExcepcionDH {
    Canal rv = null;
    try {
      // This follows the same rule as obtenerAplicacion: the key is lowercased, the factory runs
      // on a miss, an ExcepcionDH cause is unwrapped and anything else becomes DHI4.
      rv = (Canal) cacheCanales.get(nombre.toLowerCase()).getValue();
    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve el listado de todos los {@code Canales}.
   *
   * @return Array de {@code Canales}.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de los {@code Canales}.
   *
   */
  public Canal[] obtenerCanales() throws ExcepcionDH {
    // Every call searches the server, because channel listings are not cached.
    return obtenerCanales("(&(telefonicanombreseccionaplicaciones=*)(objectclass=telefonicaseccionaplicaciones))");

  }

  /**
   * Devuelve un listado de {@code Canales} según una condición sencilla de filtrado.
   *
   * @param nombreAtributo Nombre del atributo a buscar.
   * @param condicion Operación a aplicar sobre el atributo, según las condiciones definidas en {@code Filtro}.
   * @param valorAtributo Valor del atributo previsto para cumplir con la condición.
   *
   * @return Listado de {@code Canales} que cumplen la condición de búsqueda y a los que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de los {@code Canales}.
   *
   */
  public Canal[] obtenerCanales(String nombreAtributo, short condicion, String valorAtributo) throws ExcepcionDH {
    Filtro filtro = new Filtro(nombreAtributo, condicion, valorAtributo);
    return obtenerCanales(filtro);
  }

  /**
   * Devuelve un listado de {@code Canales} según una condición compleja.
   *
   * @param filtro Filtro con la condición de búsqueda a aplicar sobre los {@code Canales}.
   *
   * @return Listado de {@code Canales} que cumplen la condición de búsqueda y a los que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de los {@code Canales}.
   *
   */
  public Canal[] obtenerCanales(Filtro filtro) throws ExcepcionDH {
    return obtenerCanales(Filtro.and(filtro, new Filtro("objectclass", (short) 0, "telefonicaseccionaplicaciones")).obtenerFiltro());
  }

  /**
   * Devuelve el {@code Cargo} con ese identificador.
   *
   * @param identificador Identificador del Cargo.
   *
   * @return Instancia del Cargo.
   *
   * @exception ExcepcionDH  Excepción durante el acceso al {@code Cargo}.
   *
   */
  public Cargo obtenerCargo(String identificador) throws ExcepcionDH {
    Cargo rv = null;

    try {
      // This is the same lookup rule, with the Cargos cache.
      rv = (Cargo) cacheCargos.get(identificador.toLowerCase()).getValue();
    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve la {@code Organización} cuyo identificador coincide con el dado.
   *
   * @param identificador Identificador de la {@code Organización}.
   *
   * @return Instancia de la Organización cuyo identificador coincide con el proporcionado.
   *
   * @exception ExcepcionDH  Excepción durante el acceso a la {@code Organización}.
   *
   */
  public Organizacion obtenerOrganizacion(String identificador) throws ExcepcionDH {
    Organizacion rv = null;

    try {
      // This is the same lookup rule, with the Organizaciones cache.
      rv = (Organizacion) cacheOrganizaciones.get(identificador.toLowerCase()).getValue();
    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve un listado de {@code Organizaciones} según una condición compleja.
   *
   * @param filtro Filtro con la condición de búsqueda a aplicar sobre las {@code Organizaciones}.
   *
   * @return Listado de {@code Organizaciones} que cumplen la condición de búsqueda y a las que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de las {@code Organizaciones}.
   *
   */
  public Organizacion[] obtenerOrganizaciones(Filtro filtro) throws ExcepcionDH {
    return obtenerOrganizaciones(Filtro.and(filtro, new Filtro("objectclass", (short) 0, "telefonicaempresaintranet")).obtenerFiltro());
  }

  /**
   * Devuelve el {@code Rol} con ese nombre.
   *
   * @param nombre Nombre del Rol.
   *
   * @return Instancia del {@code Rol} cuyo nombre ha sido facilitado.
   *
   * @exception ExcepcionDH  Excepción durante el acceso al {@code Rol}.
   *
   */
  public Rol obtenerRol(String nombre) throws ExcepcionDH {
    Rol rv = null;

    try {
      // This is the same lookup rule, with the Roles cache.
      rv = (Rol) cacheRoles.get(nombre.toLowerCase()).getValue();
    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve el listado de todos los {@code Roles} .
   *
   * @return Listado de todos los {@code Roles} .
   *
   * @exception ExcepcionDH Excepción durante la obtención de los {@code Roles}.
   *
   */
  public Rol[] obtenerRoles() throws ExcepcionDH {

    // Every call searches the server, because role listings are not cached.
    return this.obtenerRoles("(&(cn=*)(objectclass=tderole))");

  }

  /**
   * Devuelve el listado de los {@code Roles} que cumplen una condición compleja.
   *
   * @param filtro Filtro con la condición de búsqueda a aplicar sobre los {@code Roles}.
   *
   * @return Listado de {@code Roles} que cumplen la condición de búsqueda.
   *
   * @exception ExcepcionDH Excepción durante la obtención de los {@code Roles}.
   *
   */
  public Rol[] obtenerRoles(Filtro filtro) throws ExcepcionDH {
    return this.obtenerRoles(Filtro.and(filtro, new Filtro("objectclass", (short) 0, "tderole")).obtenerFiltro());
  }

  /**
   * Devuelve la {@code Unidad} dada por su código.
   *
   * @param codigo Código de la {@code Unidad}.
   *
   * @return Instancia de la {@code Unidad} cuyo código coincide con el proporcionado.
   *
   * @exception ExcepcionDH  Excepción durante el acceso a la {@code Unidad}.
   *
   */
  public Unidad obtenerUnidad(String codigo) throws ExcepcionDH {
    Unidad rv = null;

    try {
      // This is the same lookup rule, with the Unidades cache and the lowercased code as key.
      rv = (Unidad) cacheUnidades.get(codigo.toLowerCase()).getValue();
    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve el {@code Usuario} dado por su identificador.
   * <p>
   * Los Usuarios que se recuperen se insertarán en la caché genérica de Usuarios y en la caché de usuarios indexada por identificador RACF si lo tienen.
   *
   * @param identificador Identificador del {@code Usuario}.
   *
   * @return Instancia del {@code Usuario} cuyo identificador ha sido facilitado.
   *
   * @exception ExcepcionDH  Excepción durante el acceso al {@code Usuario}.
   *
   */
  public Usuario obtenerUsuario(String identificador) throws ExcepcionDH {
    Usuario rv = null;

    try {
      // On a miss the factory loads the user. The same object is then registered in the RACF cache
      // under its first RACF value, lowercased, unless that key is already present, so both caches
      // share one instance.
      rv = (Usuario) cacheUsuarios.get(identificador.toLowerCase()).getValue();

      if (rv.obtenerAtributo("telefonicausuarioracf") != null
              && rv.obtenerAtributo("telefonicausuarioracf").length > 0
              && !cacheUsuariosRACF.isKeyInCache(rv.obtenerAtributo("telefonicausuarioracf")[0].toLowerCase())) {
        cacheUsuariosRACF.put(new Element(rv.obtenerAtributo("telefonicausuarioracf")[0].toLowerCase(), rv));
      }

    } catch (Exception e) {
      if (e.getCause() instanceof ExcepcionDH) 
        throw (ExcepcionDH) e.getCause();
      else
        throw new ExcepcionDH("DHI4", e.getMessage());
    }

    return rv;
  }

  /**
   * Devuelve el listado de los {@code Usuarios} que cumplen una condición sencilla de filtrado.
   *
   * @param nombreAtributo Nombre del atributo a buscar.
   * @param condicion Operación a aplicar sobre el atributo, según las condiciones definidas en {@code Filtro}.
   * @param valorAtributo Valor del atributo previsto para cumplir con la condición.
   *
   * @return Listado de {@code Usuarios} que cumplen la condición de búsqueda y a los que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de los {@code Usuarios}.
   *
   */
  public Usuario[] obtenerUsuarios(String nombreAtributo, short condicion, String valorAtributo) throws ExcepcionDH {
    Filtro filtro = new Filtro(nombreAtributo, condicion, valorAtributo);
    return obtenerUsuarios(filtro);
  }

  /**
   * Devuelve el listado de los {@code Usuarios} que cumplen una condición compleja.
   * <p>
   * Si el filtro busca un único usuario por identificador RACF o por uid, sin
   * comodines, se intenta resolver desde las cachés de Usuarios; en otro caso
   * se consulta al servidor LDAP. Cuando la búsqueda por RACF o uid devuelve un
   * único usuario, éste se inserta en la caché genérica de Usuarios y en la caché
   * de usuarios indexada por identificador RACF si lo tiene.
   *
   * @param filtro Filtro con la condición de búsqueda a aplicar sobre los {@code Usuarios}.
   *
   * @return Listado de {@code Usuarios} que cumplen la condición de búsqueda y a los que tiene acceso el consultor.
   *
   * @exception ExcepcionDH  Excepción durante la obtención de los {@code Usuarios}.
   *
   */
  public Usuario[] obtenerUsuarios(Filtro filtro) throws ExcepcionDH {
    Usuario[] rv = null;
    boolean busquedaPorRACF = false;
    boolean busquedaPorUidORACF = false;
    // Only a single term (telefonicausuarioracf=value) with no wildcard is served from the RACF
    // cache. For "(telefonicausuarioracf=AB12)" valor is "ab12". The key is lowercased to match
    // how keys are written into the RACF cache.
    if (filtro.obtenerFiltro().toLowerCase().startsWith("(telefonicausuarioracf=")
            && filtro.obtenerFiltro().toLowerCase().endsWith(")")) {
      String valor = filtro.obtenerFiltro().toLowerCase().substring("(telefonicausuarioracf=".length(),
              filtro.obtenerFiltro().length() - 1);
      if (valor.indexOf("*") < 0) {
        busquedaPorRACF = true;
        try {
          // On a miss the self-populating cache calls its factory, so this get can reach the LDAP
          // server. The user found is also stored under its lowercased uid if that key is absent,
          // so a later obtenerUsuario hits the cache.
          Usuario usuario = (Usuario) cacheUsuariosRACF.get(valor).getValue();
          if (usuario.obtenerAtributo("uid") != null
                  && usuario.obtenerAtributo("uid").length > 0
                  && !cacheUsuarios.isKeyInCache(usuario.obtenerAtributo("uid")[0].toLowerCase())) {
            cacheUsuarios.put(new Element(usuario.obtenerAtributo("uid")[0].toLowerCase(), usuario));
          }
          rv = new Usuario[]{usuario};
        } catch (Exception e) {
          // The cache wraps whatever its factory throws. A cause with code DHL32 means no single
          // user has that RACF identifier, and it becomes an empty result. Any other ExcepcionDH
          // is rethrown with its own code.
          if (e.getCause() instanceof ExcepcionDH) {
            if (((ExcepcionDH) e.getCause()).obtenerCodigo().equals("DHL32")) {
              rv = new Usuario[0];
            } else {
              throw (ExcepcionDH) e.getCause();
            }
          } else {
            throw new ExcepcionDH("DHI4", e.getMessage());
          }

        }
      }
    } else if (filtro.obtenerFiltro().toLowerCase().startsWith("(|(telefonicausuarioracf=")
            || filtro.obtenerFiltro().toLowerCase().startsWith("(|(uid=")) {
      // This parse expects exactly two terms of the form (|(a=x)(b=y)). "(&(" has the same length
      // as "(|(", so the first attribute name starts right after the opening. For
      // (|(uid=x1)(telefonicausuarioracf=r1)) it yields atributo1 "uid", valor1 "x1", atributo2
      // "telefonicausuarioracf" and valor2 "r1". Values must not contain "=" or ")(" for the cut
      // points to land on the term boundaries.
      String atributo1 = filtro.obtenerFiltro().toLowerCase().substring("(&(".length(),
              filtro.obtenerFiltro().indexOf("="));
      String atributo2 = filtro.obtenerFiltro().toLowerCase().substring(filtro.obtenerFiltro().indexOf(")(") + 2,
              filtro.obtenerFiltro().lastIndexOf("="));
      String valor1 = filtro.obtenerFiltro().toLowerCase().substring(filtro.obtenerFiltro().indexOf("=") + 1,
              filtro.obtenerFiltro().indexOf(")("));
      String valor2 = filtro.obtenerFiltro().toLowerCase().substring(filtro.obtenerFiltro().lastIndexOf("=") + 1,
              filtro.obtenerFiltro().lastIndexOf("))"));
      // The cache path is taken only when both attributes are uid or telefonicausuarioracf and
      // neither value has a wildcard. Any other pair leaves busquedaPorUidORACF false, and the
      // LDAP search below runs.
      if ((atributo1.equals("telefonicausuarioracf") || atributo1.equals("uid"))
              && (atributo2.equals("telefonicausuarioracf") || atributo2.equals("uid"))
              && valor1.indexOf("*") < 0 && valor2.indexOf("*") < 0) {
        busquedaPorUidORACF = true;
        try {
          Usuario usuario = null;
          // Only keys already cached are probed, through isKeyInCache, so nothing here triggers a
          // factory load. When the two terms use different attributes, the RACF value is looked up
          // in the RACF cache and the uid value in the Usuarios cache. If neither is cached, rv
          // stays null and the LDAP search runs.
          if (atributo1.equals("telefonicausuarioracf") && cacheUsuariosRACF.isKeyInCache(valor1)) {
            usuario = (Usuario) cacheUsuariosRACF.get(valor1).getValue();
          } else if (atributo1.equals("telefonicausuarioracf") && cacheUsuarios.isKeyInCache(valor2)) {
            usuario = (Usuario) cacheUsuarios.get(valor2).getValue();
          } else if (atributo1.equals("uid") && cacheUsuarios.isKeyInCache(valor1)) {
            usuario = (Usuario) cacheUsuarios.get(valor1).getValue();
          } else if (atributo1.equals("uid") && cacheUsuariosRACF.isKeyInCache(valor2)) {
            usuario = (Usuario) cacheUsuariosRACF.get(valor2).getValue();
          }
          if (usuario != null) {
            rv = new Usuario[]{usuario};
          }
        } catch (Exception e) {
          if (e.getCause() instanceof ExcepcionDH) {
            if (((ExcepcionDH) e.getCause()).obtenerCodigo().equals("DHL32")) {
              rv = new Usuario[0];
            } else {
              throw (ExcepcionDH) e.getCause();
            }
          } else {
            throw new ExcepcionDH("DHI4", e.getMessage());
          }
        }
      }
    }
    // This is reached when no cache shortcut applied, or when the OR lookup found nothing cached.
    // The filter is always ANDed with the user objectclass before the search.
    if (rv == null) {
      rv = this.obtenerUsuarios(Filtro.and(filtro, new Filtro("objectclass", (short) 0, "telefonicausuariointranet")).obtenerFiltro());
      // Results are cached only for the RACF and uid shortcut filters, only when exactly one user
      // comes back, and each key must have exactly one value. Existing keys are left alone, so the
      // object already cached under them is kept.
      if (busquedaPorRACF || busquedaPorUidORACF) {
        if (rv != null && rv.length == 1) {
          if (rv[0].obtenerAtributo("uid") != null
                  && rv[0].obtenerAtributo("uid").length == 1
                  && !cacheUsuarios.isKeyInCache(rv[0].obtenerAtributo("uid")[0].toLowerCase())) {
            cacheUsuarios.put(new Element(rv[0].obtenerAtributo("uid")[0].toLowerCase(), rv[0]));
          }
          if (rv[0].obtenerAtributo("telefonicausuarioracf") != null
                  && rv[0].obtenerAtributo("telefonicausuarioracf").length == 1
                  && !cacheUsuariosRACF.isKeyInCache(rv[0].obtenerAtributo("telefonicausuarioracf")[0].toLowerCase())) {
            cacheUsuariosRACF.put(new Element(rv[0].obtenerAtributo("telefonicausuarioracf")[0].toLowerCase(),
                    rv[0]));
          }
        }
      }
    }
    return rv;
  }

  /**
   *
   * devuelve la conexión al servidor LDAP con la que se está trabajando.
   *
   * @return Conexión con el servidor LDAP.
   *
   */
  protected ConexionLDAP obtenerConexionLDAP() {
    return this.conexionLDAP;
  }

  /**
   * Inicialización de la caché en función de los datos configurados para el repositorio.
   * <p>
   *
   * @param nombreCache Nombre de la caché para configurar.
   * @param factoria Factoria de entradas de cache a utilizar para la nueva caché.
   *
   * @return La caché inicializada con todos los parámetros de configuración.
   *
   */
  private Ehcache inicializarCache(String nombreCache, CacheEntryFactory factoria) {
    Ehcache rv = null;

    // The CacheManager is the process-wide singleton and is shared by every Entorno. Cache names
    // carry the identifier, so for identifier X the roles cache is "tesa.dh.gu.apis.X.cache.roles"
    // and each directory can be configured separately. A name with no configuration is created
    // with the manager's default settings.
    if (!this.cacheManager.cacheExists(nombreCache)) {
      // Si no existe la configuración de esta caché, la creamos sobre el
      // CacheManager "global" del entorno con los valores por defecto.
      this.cacheManager.addCache(nombreCache);
    }

    rv = cacheManager.getEhcache(nombreCache);

    // If the cache with this name is already decorated, it is kept as it is and the factoria
    // passed here is not installed. The existing factory then keeps serving misses.
    if (!(rv instanceof SelfPopulatingCache)) {
      SelfPopulatingCache sPC = new SelfPopulatingCache(rv, factoria);
      this.cacheManager.replaceCacheWithDecoratedCache(rv, sPC);
    }
    // replaceCacheWithDecoratedCache registers the decorator under the same name, but rv still
    // points to the undecorated cache. Fetching again returns the decorator, so a get on a miss
    // goes through the factory.
    rv = cacheManager.getEhcache(nombreCache); // Se recupera la caché ya decorada.

    return rv;
  }

  /**
   * Inicialización de la caché de Aplicaciones.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheAplicaciones() {
    this.cacheAplicaciones = inicializarCache(this.obtenerNombreCacheAplicaciones(),
            new FactoriaEntradaCacheAplicaciones(this));
  }

  /**
   * Inicialización de la caché de Canales.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheCanales() {
    this.cacheCanales = inicializarCache(this.obtenerNombreCacheCanales(),
            new FactoriaEntradaCacheCanales(this));
  }

  /**
   * Inicialización de la caché de Cargos.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheCargos() {
    this.cacheCargos = inicializarCache(this.obtenerNombreCacheCargos(),
            new FactoriaEntradaCacheCargos(this));
  }

  /**
   * Inicialización de la caché de Organizaciones.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheOrganizaciones() {
    this.cacheOrganizaciones = inicializarCache(this.obtenerNombreCacheOrganizaciones(),
            new FactoriaEntradaCacheOrganizaciones(this));

  }

  /**
   * Inicialización de la caché de Roles.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheRoles() {
    this.cacheRoles = inicializarCache(this.obtenerNombreCacheRoles(),
            new FactoriaEntradaCacheRoles(this));
  }

  /**
   * Inicialización de la caché de Unidades.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheUnidades() {
    this.cacheUnidades = inicializarCache(this.obtenerNombreCacheUnidades(),
            new FactoriaEntradaCacheUnidades(this));
  }

  /**
   * Inicialización de la caché de Usuarios.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheUsuarios() {
    this.cacheUsuarios = inicializarCache(this.obtenerNombreCacheUsuarios(),
            new FactoriaEntradaCacheUsuarios(this));
  }

  /**
   * Inicialización de la caché de Usuarios indexados por identificador RACF.
   * <p>
   * La caché se decora como autopoblable con su factoría, de modo que los
   * objetos que no estén en ella se obtienen del servidor LDAP y se añaden.
   *
   */
  private void inicializarCacheUsuariosRACF() {
    this.cacheUsuariosRACF = inicializarCache(this.obtenerNombreCacheUsuariosRACF(),
            new FactoriaEntradaCacheUsuariosRACF(this));
  }

  /**
   * Busca en el servidor LDAP las Aplicaciones que cumplen el filtro dado.
   *
   * @param filtro Filtro LDAP de búsqueda.
   *
   * @return Aplicaciones encontradas.
   *
   * @exception ExcepcionDH  Si falla la búsqueda en el servidor LDAP.
   *
   */
  private Aplicacion[] obtenerAplicaciones(String filtro) throws ExcepcionDH {
    Aplicacion[] salida = null;
    try {
      // Only the applications branch is searched. An empty result yields an empty array, never
      // null, and an LDAP failure keeps its code in the ExcepcionDH.
      Vector aplicaciones = conexionLDAP.obtenerObjetos(ConexionLDAP.DN_BASE_APL,LDAPConnection.SCOPE_ONE,filtro);
      salida = new Aplicacion[aplicaciones.size()];
      for (int i = 0; i < aplicaciones.size(); i++) {
        salida[i] = new Aplicacion(this, (LDAPEntry) aplicaciones.elementAt(i));
      }

    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    return salida;
  }

  /**
   * Busca en el servidor LDAP los Canales que cumplen el filtro dado.
   *
   * @param filtro Filtro LDAP de búsqueda.
   *
   * @return Canales encontrados.
   *
   * @exception ExcepcionDH  Si falla la búsqueda en el servidor LDAP.
   *
   */
  private Canal[] obtenerCanales(String filtro) throws ExcepcionDH {
    Canal[] salida = null;
    try {
      Vector canales = conexionLDAP.obtenerObjetos(ConexionLDAP.DN_BASE_CNL,LDAPConnection.SCOPE_ONE,filtro);
      salida = new Canal[canales.size()];
      for (int i = 0; i < canales.size(); i++) {
        salida[i] = new Canal(this, (LDAPEntry) canales.elementAt(i));
      }

    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    return salida;
  }

  /**
   * Nombre de la caché de Aplicaciones de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheAplicaciones() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_APLICACIONES;
  }

  /**
   * Nombre de la caché de Canales de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheCanales() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_CANALES;
  }

  /**
   * Nombre de la caché de Cargos de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheCargos() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_CARGOS;
  }

  /**
   * Nombre de la caché de Organizaciones de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheOrganizaciones() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_ORGANIZACIONES;
  }

  /**
   * Nombre de la caché de Roles de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheRoles() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_ROLES;
  }

  /**
   * Nombre de la caché de Unidades de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheUnidades() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_UNIDADES;
  }

  /**
   * Nombre de la caché de Usuarios de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheUsuarios() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_USUARIOS;
  }

  /**
   * Nombre de la caché de Usuarios por identificador RACF de este entorno.
   *
   * @return Nombre de la caché.
   *
   */
  private String obtenerNombreCacheUsuariosRACF() {
    return PREFIJO_NOMBRE_CACHE + this.identificador + SUFIJO_NOMBRE_CACHE_USUARIOS_RACF;
  }

  /**
   * Busca en el servidor LDAP las Organizaciones que cumplen el filtro dado.
   *
   * @param filtro Filtro LDAP de búsqueda.
   *
   * @return Organizaciones encontradas.
   *
   * @exception ExcepcionDH  Si falla la búsqueda en el servidor LDAP.
   *
   */
  private Organizacion[] obtenerOrganizaciones(String filtro) throws ExcepcionDH {
    Organizacion[] salida = null;
    try {
      Vector organizaciones = this.conexionLDAP.obtenerObjetos(ConexionLDAP.DN_BASE_ORG,LDAPConnection.SCOPE_ONE,filtro);
      salida = new Organizacion[organizaciones.size()];
      for (int i = 0; i < organizaciones.size(); i++) {
        salida[i] = new Organizacion(this, (LDAPEntry) organizaciones.elementAt(i));
      }

    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    return salida;
  }

  /**
   * Busca en el servidor LDAP los Roles que cumplen el filtro dado.
   *
   * @param filtro Filtro LDAP de búsqueda.
   *
   * @return Roles encontrados.
   *
   * @exception ExcepcionDH  Si falla la búsqueda en el servidor LDAP.
   *
   */
  private Rol[] obtenerRoles(String filtro) throws ExcepcionDH {
    Rol[] salida = null;
    try {
      Vector roles = this.conexionLDAP.obtenerObjetos(ConexionLDAP.DN_BASE_ROL,LDAPConnection.SCOPE_ONE,filtro);
      salida = new Rol[roles.size()];
      for (int i = 0; i < roles.size(); i++) {
        salida[i] = new Rol(this, (LDAPEntry) roles.elementAt(i));
      }

    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    return salida;
  }

  /**
   * Devuelve el usuario con el identificador RACF dado.
   * <p>
   * En caso de que no exista un único usuario con el identificador RACF dado se
   * lanza una {@code ExcepcionDH} con código "DHL32", que es tratada por las
   * búsquedas de Usuarios por identificador RACF.
   *
   * @param identificadorRACF Identificador RACF del Usuario buscado.
   *
   * @return Usuario con identificador RACF solicitado.
   *
   * @exception ExcepcionDH  Si no existe un usuario con ese identificador.
   *
   */
  protected Usuario obtenerUsuarioPorIdentificadorRACF(String identificadorRACF) throws ExcepcionDH {
    Usuario rv = null;
    Filtro filtro = new Filtro("telefonicausuarioracf", (short) 0, identificadorRACF);
    // This calls the string overload directly, so the search always goes to the LDAP server and
    // never through the user caches. Zero matches and more than one match both end in DHL32.
    Usuario[] candidatos = this.obtenerUsuarios(Filtro.and(filtro,
            new Filtro("objectclass", (short) 0, "telefonicausuariointranet")).obtenerFiltro());
    if (candidatos != null && candidatos.length == 1) {
      rv = candidatos[0];
    } else {
      throw new ExcepcionDH("DHL32", "No existe el usuario con identificador RACF " + identificadorRACF);
    }

    return rv;
  }

  /**
   * Busca en el servidor LDAP los Usuarios que cumplen el filtro dado.
   *
   * @param filtro Filtro LDAP de búsqueda.
   *
   * @return Usuarios encontrados.
   *
   * @exception ExcepcionDH  Si falla la búsqueda en el servidor LDAP.
   *
   */
  private Usuario[] obtenerUsuarios(String filtro) throws ExcepcionDH {
    Usuario[] salida = null;
    try {
      // An empty result yields an empty array, never null. Callers that check for exactly one
      // element rely on this.
      Vector usuarios = this.conexionLDAP.obtenerObjetos(ConexionLDAP.DN_BASE_USR,LDAPConnection.SCOPE_ONE,filtro);
      salida = new Usuario[usuarios.size()];
      for (int i = 0; i < usuarios.size(); i++) {
        salida[i] = new Usuario(this, (LDAPEntry) usuarios.elementAt(i));
      }

    } catch (ExcepcionLDAP e) {
      throw new ExcepcionDH(e.obtenerCodigo(), e.obtenerMensaje());
    }
    return salida;
  }
}
