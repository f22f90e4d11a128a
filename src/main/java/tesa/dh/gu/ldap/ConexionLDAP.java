/*
 * Wraps LDAP directory access for one configured application identity. The constructor reads two
 * files named after the identifier. One gives the bind uid and a permuted password; the other
 * gives HOST=/PORT= line pairs. From them it fixes the bind DN, password and server list for the
 * object's lifetime. Each public operation then opens a new version 3 connection to that server
 * list and runs one add, bind, delete, modify, read or search. It retries only on result code
 * OTHER, for up to three attempts, and disconnects in a finally block. Failures reach callers as
 * ExcepcionLDAP with a short code such as DHL followed by the LDAP result code.
 */
package tesa.dh.gu.ldap;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPControl;
import netscape.ldap.LDAPEntry;
import netscape.ldap.LDAPException;
import netscape.ldap.LDAPModification;
import netscape.ldap.LDAPModificationSet;
import netscape.ldap.LDAPSearchConstraints;
import netscape.ldap.LDAPSearchResults;
import netscape.ldap.LDAPSortKey;
import netscape.ldap.controls.LDAPPasswordExpiredControl;
import netscape.ldap.controls.LDAPSortControl;
import netscape.ldap.controls.LDAPVirtualListControl;
import netscape.ldap.controls.LDAPVirtualListResponse;

/**
 * Instances hold no open connection between calls. Only the three strings filled in by the
 * constructor are shared, so calls on one instance do not depend on each other's order.
 */
public class ConexionLDAP {

    //---------------------------------------------------------------------------
    // Constantes Privadas
    //---------------------------------------------------------------------------
    private static final String FS = System.getProperty("file.separator");
    /**
     * UH is used only as the fallback directory when CP is unset or blank.
     */
    private static final String UH = System.getProperty("user.home");
    /**
     * When this system property is set and not blank, both configuration files are read from it
     * instead of the user's home directory.
     */
    private static final String CP = System.getProperty("tesa.dh.gu.apis.config.directory");

    //---------------------------------------------------------------------------
    // Constantes Públicas
    //---------------------------------------------------------------------------
    public static final String DN_BASE = "ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica";
    /**
     * Each DN_BASE_* constant is one OU directly under DN_BASE. The bind DN built in the
     * constructor always lives under DN_BASE_APL.
     */
    public static final String DN_BASE_APL = "ou=telefonicaAplicacionesIntranet," + DN_BASE;
    public static final String DN_BASE_CNL = "ou=telefonicaSeccionesAplicaciones," + DN_BASE;
    public static final String DN_BASE_CRG = "ou=telefonicaCargos," + DN_BASE;
    public static final String DN_BASE_ROL = "ou=telefonicaRolesIntranet," + DN_BASE;
    public static final String DN_BASE_UND = "ou=telefonicaUnidadesJerarquicas," + DN_BASE;
    public static final String DN_BASE_USR = "ou=telefonicaUsuariosIntranet," + DN_BASE;
    public static final String DN_BASE_ORG = "ou=telefonicaEmpresasIntranet," + DN_BASE;

    //---------------------------------------------------------------------------
    // Atributos de Instancia
    //---------------------------------------------------------------------------
    private String bindDN = new String();
    /**
     * Holds the password already decoded, as passed to every bind made with the object's own
     * identity.
     */
    private String bindPassword = new String();
    /**
     * Built as space-separated host:port items, for example "a:389 b:390". The netscape connect
     * call accepts this form and tries the hosts in turn.
     */
    private String serverList = new String();

    //---------------------------------------------------------------------------
    // Métodos de Inicialización
    //---------------------------------------------------------------------------
    public ConexionLDAP(String identificador) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Obtener los datos de conexión
        //-----------------------------------------------------------------------
        BufferedReader cFR = null;
        // Path of the credentials file, a dot-prefixed file named after identificador, e.g.
        // identificador "app" gives CP/.app or <home>/.app.
        String cFN;

        if (	(CP != null)
                &&	(CP.trim().length() != 0)
                ) {

            cFN = CP + FS + "." + identificador;

        } else {

            cFN = UH + FS + "." + identificador;

        }

        try {

            // The first line is the uid and the second the permuted password. If a line is
            // missing, readLine returns null and trim throws NullPointerException, which is
            // reported as DHS1.
            cFR = new BufferedReader(new FileReader(cFN));

            this.bindDN = "uid=" + cFR.readLine().trim() + "," + DN_BASE_APL;
            this.bindPassword = decodificarClaveConexion(cFR.readLine().trim());

        } catch (IOException e) {

            // Also covers a missing or unreadable file, which FileReader reports as an IOException
            // subclass.
            throw new ExcepcionLDAP("DHI1", "Error leyende el fichero " + cFN);

        } catch (NullPointerException e) {

            throw new ExcepcionLDAP("DHS1", "Error de sintaxis en el fichero " + cFN);

        } finally {

            //---------------------------------------------------------------------
            // Cerrar el fichero
            //---------------------------------------------------------------------
            if (cFR != null) {

                // Close errors are swallowed so they never replace the exception already being
                // thrown, or turn a successful read into a failure.
                try {

                    cFR.close();

                } catch (IOException ignored) {

                } //- Ignoramos la excepción -

            }

        }

        //-----------------------------------------------------------------------
        // Obtener la lista de servidores
        //-----------------------------------------------------------------------
        BufferedReader lFR = null;
        String lFN;

        if (	(CP != null)
                &&	(CP.trim().length() != 0)
                ) {

            // The server file sits beside the credentials file with ".LDAP" appended, e.g.
            // .app.LDAP.
            lFN = CP + FS + "." + identificador + ".LDAP";

        } else {

            lFN = UH + FS + "." + identificador + ".LDAP";

        }

        try {

            lFR = new BufferedReader(new FileReader(lFN));

            String line = new String();
            // Lines are consumed two at a time, HOST first and PORT next. Each pass of the loop
            // adds one server.
            while ((line = lFR.readLine()) != null) {

                //---------------------------------------------------------------------
                // Obtener y validar HOST
                //---------------------------------------------------------------------
                line = line.trim();
                // The HOST line is trimmed before the check, so leading spaces are allowed. A
                // blank line fails here with DHS2.
                int i = line.indexOf("HOST=");
                if (i == -1) {

                    throw new ExcepcionLDAP("DHS2", "Error de sintaxis en el fichero " + lFN);

                }

                // Drops the first five characters, the length of "HOST=". So "HOST=a" contributes
                // "a".
                this.serverList = this.serverList + line.substring(5,line.length());

                //---------------------------------------------------------------------
                // Obtener y validar PORT
                //---------------------------------------------------------------------
                String nextLine = lFR.readLine().trim();

                // A HOST line with no following line makes readLine return null. The trim then
                // throws NullPointerException and the catch below reports it as DHS2.
                i = nextLine.indexOf("PORT=");
                if (i == -1) {

                    throw new ExcepcionLDAP("DHS2", "Error de sintaxis en el fichero " + lFN);

                }

                // Each pair ends with a space. Pairs HOST=a/PORT=389 and HOST=b/PORT=390 build
                // "a:389 b:390 " before the final trim.
                this.serverList = this.serverList + ":" + nextLine.substring(5,nextLine.length()) + " ";

            }
            // Removes the trailing separator. An empty file never enters the loop and leaves
            // serverList empty with no error here.
            this.serverList = this.serverList.trim();

        } catch (IOException e) {

            // The DHS2 ExcepcionLDAP thrown inside the loop is not an IOException or
            // NullPointerException, so it passes through both catches with only the finally
            // running.
            throw new ExcepcionLDAP("DHI2", "Error leyendo el fichero " + lFN);

        } catch (NullPointerException e) {

            throw new ExcepcionLDAP("DHS2", "Error de sintaxis en el fichero " + lFN);

        } finally {

            //---------------------------------------------------------------------
            // Cerrar el fichero
            //---------------------------------------------------------------------
            if (lFR != null) {

                try {

                    lFR.close();

                } catch (IOException ignored) {

                } //- Ignoramos la excepción -

            }

        }

    }

    //---------------------------------------------------------------------------
    // Métodos Públicos de Gestión
    //---------------------------------------------------------------------------
    public void altaObjeto(LDAPEntry entrada) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {
                // A fresh connection is made on every attempt. The finally below has already
                // disconnected the previous one.
                ld = new LDAPConnection();
                // The netscape SDK takes this timeout in seconds.
                ld.setConnectTimeout(10);
                // Protocol version 3 and the object's own bind identity. DEFAULT_PORT applies only
                // to hosts listed without a port.
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                ld.add(entrada);
                // Leaves the retry loop after a successful add. The finally still disconnects.
                break;

            } catch (LDAPException e) {

                // Only result code OTHER (80) is treated as transient and retried. Every other
                // code fails at once.
                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    // tries goes 1 and 2 on the first two OTHER failures and loops again. On the
                    // third it reaches 3 and throws, so there are at most three attempts.
                    if (++tries == 3) {

                        // The code is "DHL" plus the numeric result code, e.g. DHL80 here. The
                        // SDK's exception text goes into the message.
                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    } //- tries == 3 -

                } else { //- e.getLDAPResultCode() != 80 -

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                } //- e.getLDAPResultCode() == 80 -

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    // Runs after success, failure and each retry, so no attempt leaves a
                    // connection open.
                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Checks a DN and password by binding as them. It returns true on a successful bind and false
     * on wrong credentials. Expired, locked and inactivated accounts are reported as DHA1, DHA2
     * and DHA3 exceptions.
     */
    public boolean autenticarObjeto(String dn, String password) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        if (	(password == null)
                ||	(password.trim().length() == 0)
                ) {

            // Rejects empty input before contacting the server. Without this, an empty password
            // would be sent as an unauthenticated simple bind, which servers may accept without
            // checking the password.
            return (false);

        }

        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                // Binds with the caller's credentials rather than the object's own, so success
                // proves the password.
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, dn, password);

                // A bind can succeed yet carry a password-expired response control. These are
                // checked before reporting success.
                LDAPControl[] controls = ld.getResponseControls();
                if (	(controls != null)
                        &&	(controls.length > 0)
                        ) {

                    for (int i = 0; i < controls.length; i++) {

                        if (controls[i].getID().equals(LDAPPasswordExpiredControl.EXPIRED)) {

                            // ExcepcionLDAP is not an LDAPException, so the catch below skips it
                            // and there is no retry. Only the finally runs.
                            throw new ExcepcionLDAP("DHA1", "Password Expirada");

                        }

                    }

                }

                // The finally disconnects before this value reaches the caller.
                return (true);

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    }

                } else if (e.getLDAPResultCode() == LDAPException.INVALID_CREDENTIALS) {

                    // Some servers report an expired password as invalid credentials with this
                    // text. That case is turned into DHA1 instead of false.
                    if (	(e.getLDAPErrorMessage() != null)
                            &&	(e.getLDAPErrorMessage().indexOf("password expired") >= 0)
                            ) {

                        throw new ExcepcionLDAP("DHA1", "Password Expirada");

                    }

                    // Wrong DN or password is a normal false result, not an exception.
                    return (false);

                } else if (e.getLDAPResultCode() == LDAPException.CONSTRAINT_VIOLATION) {

                    // Every CONSTRAINT_VIOLATION on bind is reported as a locked account, whatever
                    // the server message says.
                    throw new ExcepcionLDAP("DHA2", "Cuenta Bloqueada");

                } else if (e.getLDAPResultCode() == LDAPException.UNWILLING_TO_PERFORM) {

                    if (	(e.getLDAPErrorMessage() != null)
                            &&	(e.getLDAPErrorMessage().indexOf("Account inactivated") >= 0)
                            ) {

                        // Only this message text marks an inactivated account. Any other
                        // UNWILLING_TO_PERFORM falls through to the generic DHL53 below.
                        throw new ExcepcionLDAP("DHA3", "Cuenta Desactivada");

                    }

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                } else {

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Deletes one entry by DN with the object's identity, using the same retry-on-OTHER and
     * disconnect pattern as altaObjeto.
     */
    public void bajaObjeto(String dn) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                // LDAP deletes only leaf entries. An entry with children fails with
                // NOT_ALLOWED_ON_NONLEAF, which reaches the caller as DHL66.
                ld.delete(dn);
                break;

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    }

                } else {

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Applies one modification to the entry at dn, with the same retry and disconnect pattern.
     */
    public void modificarObjeto(String dn, LDAPModification modification) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                ld.modify(dn, modification);
                break;

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    }

                } else {

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Same as the single-modification variant, but sends the whole set in one modify request.
     */
    public void modificarObjeto(String dn, LDAPModificationSet modificationSet) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                ld.modify(dn, modificationSet);
                break;

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    }

                } else {

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Returns the entry at dn with all attributes the server returns by default, or throws; it
     * never returns null.
     */
    public LDAPEntry obtenerObjeto(String dn) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                LDAPEntry rv = ld.read(dn);
                // A null read result is turned into DHL32, the same code a NO_SUCH_OBJECT result
                // (32) would produce, so callers see one code for a missing entry.
                if (rv == null) {

                    // Thrown outside the LDAPException catch, so a missing entry is never retried.
                    throw new ExcepcionLDAP("DHL32", "No such object");

                } //- rv == null -

                return (rv);

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    } //- tries == 3 -

                } else { //- e.getLDAPResultCode() != 80 -

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Like obtenerObjeto(dn), but asks the server only for the named attributes.
     */
    public LDAPEntry obtenerObjeto(String dn, String[] attributes) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                LDAPEntry rv = ld.read(dn, attributes);
                if (rv == null) {

                    throw new ExcepcionLDAP("DHL32", "No such object");

                } //- rv == null -

                return (rv);

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    } //- tries == 3 -

                } else { //- e.getLDAPResultCode() != 80 -

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                }

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Collects every LDAPEntry matching the filter under searchBase into a new Vector. An empty
     * Vector means no matches.
     */
    public Vector obtenerObjetos(String searchBase, int searchScope, String searchFilter) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int tries = 0;
        LDAPConnection ld = null;
        Vector objetos = new Vector();

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                // A size limit of 0 removes the client-side cap on results. Any server-side limit
                // still applies and surfaces as an LDAPException.
                ld.setOption(LDAPConnection.SIZELIMIT, new Integer(0));
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);
                // A null attribute list with attrsOnly false requests all attributes with their
                // values.
                LDAPSearchResults results = ld.search(searchBase, searchScope, searchFilter, null, false);
                while (results.hasMoreElements()) {

                    objetos.addElement(results.next());

                }

                return (objetos);

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    } //- tries == 3 -

                } else { //- e.getLDAPResultCode() != 80 -

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                } //- e.getLDAPResultCode() == 80 -

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

    }

    /**
     * Fetches one window of results sorted on sortAttribute and appends it to the caller's entries
     * Vector. It returns the server's count of all matching entries, or -1 when no virtual list
     * response arrives.
     */
    public int obtenerObjetos(String searchBase, int searchScope, String searchFilter, String sortAttribute, int from, int to, Vector entries) throws ExcepcionLDAP {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int rv = -1;
        int tries = 0;
        LDAPConnection ld = null;

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        while (true) {

            try {

                ld = new LDAPConnection();
                ld.setOption(LDAPConnection.SIZELIMIT, new Integer(0));
                ld.setConnectTimeout(10);
                ld.connect(3, this.serverList, LDAPConnection.DEFAULT_PORT, this.bindDN, this.bindPassword);

                // The sort control is marked critical, so a server that cannot sort rejects the
                // search instead of returning unsorted data. The virtual list control needs a
                // sorted result.
                LDAPSortControl sortControl = new LDAPSortControl(new LDAPSortKey(sortAttribute), true);
                // Virtual list positions start at 1, so from 0 is mapped to 1. With 0 entries
                // before and to - from after, from=0,to=9 asks for positions 1 to 10, and
                // from=11,to=20 for 11 to 20.
                LDAPVirtualListControl vlvControl = new LDAPVirtualListControl(from == 0 ? 1 : from, 0, to - from, 0);
                LDAPControl[] controls = { sortControl, vlvControl };
                // The default constraints are cloned so the controls are set only on this search's
                // copy.
                LDAPSearchConstraints constraints = (LDAPSearchConstraints) ld.getSearchConstraints().clone();
                constraints.setServerControls(controls);
                LDAPSearchResults results = ld.search(searchBase, searchScope, searchFilter, null, false, constraints);
                while (results.hasMoreElements()) {

                    // Entries are appended, not replacing what the caller's Vector already holds.
                    entries.addElement(results.next());

                }

                // The virtual list response arrives with the end of the search, so it is read only
                // after all results have been drained.
                LDAPControl[] responseControls = ld.getResponseControls();
                if (responseControls != null) {

                    LDAPVirtualListResponse vlvResponse = null;
                    for (int i = 0; i < responseControls.length; i++) {

                        if (responseControls[i] instanceof LDAPVirtualListResponse) {

                            vlvResponse = (LDAPVirtualListResponse) responseControls[i];
                            break;

                        }

                    }
                    if (vlvResponse != null) {

                        // This is the server's content count for the whole sorted result, not the
                        // number of entries in the window.
                        rv = vlvResponse.getContentCount();

                    }

                }
                break;

            } catch (LDAPException e) {

                if (e.getLDAPResultCode() == LDAPException.OTHER) {

                    if (++tries == 3) {

                        throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                    } //- tries == 3 -

                } else { //- e.getLDAPResultCode() != 80 -

                    throw new ExcepcionLDAP("DHL" + String.valueOf(e.getLDAPResultCode()), e.toString());

                } //- e.getLDAPResultCode() == 80 -

            } finally {

                //---------------------------------------------------------------------
                // Cerrar definitivamente la comunicación
                //---------------------------------------------------------------------
                try {

                    if (	(ld != null)
                            &&	(ld.isConnected())
                            ) {

                        ld.disconnect();

                    }

                } catch (LDAPException ignored) {

                } //- Ignoramos la excepción -

            } //- finally -

        } //- while -

        // Still -1 when the server sent no response controls or no virtual list response.
        return (rv);

    }

    //---------------------------------------------------------------------------
    // Métodos Públicos de Apoyo
    //---------------------------------------------------------------------------
    public static String codificarClaveConexion(String claveDecodificada) {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int[] posicionesFinales = {5, 6, 1, 2, 7, 8, 3, 4, 9, 10};
        // Output character i is input character posicionesFinales[i] - 1. Each index taken must
        // exist in the input; a ten-character key meets this. For example, "abcdefghij" becomes
        // "efabghcdij".
        char[] claveDecodificadaAsArray = claveDecodificada.toCharArray();
        char[] claveCodificadaAsArray = new char[claveDecodificadaAsArray.length];

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        for (int i = 0; i < claveDecodificadaAsArray.length; i++) {

            // The table has ten positions, so an input longer than ten characters runs past it
            // with ArrayIndexOutOfBoundsException.
            claveCodificadaAsArray[i] = claveDecodificadaAsArray[posicionesFinales[i] - 1];

        }

        return (new String(claveCodificadaAsArray));

    }

    //---------------------------------------------------------------------------
    // Métodos Privados de Apoyo
    //---------------------------------------------------------------------------
    private String decodificarClaveConexion(String claveCodificada) {

        //-----------------------------------------------------------------------
        // Declaración de Variables
        //-----------------------------------------------------------------------
        int[] posicionesFinales = {3, 4, 7, 8, 1, 2, 5, 6, 9, 10};
        // This table is the inverse of the one in codificarClaveConexion. Decoding "efabghcdij"
        // takes positions 3,4,7,8,1,2,5,6,9,10 and gives back "abcdefghij".
        char[] claveCodificadaAsArray = claveCodificada.toCharArray();
        char[] claveDecodificadaAsArray = new char[claveCodificadaAsArray.length];

        //-----------------------------------------------------------------------
        // Proceso
        //-----------------------------------------------------------------------
        for (int i = 0; i < claveCodificadaAsArray.length; i++) {

            // Each output character is picked from the input at posicionesFinales[i] - 1. The same
            // length rules as in the encoding apply.
            claveDecodificadaAsArray[i] = claveCodificadaAsArray[posicionesFinales[i] - 1];

        }

        return (new String(claveDecodificadaAsArray));

    }

}
