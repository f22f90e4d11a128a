/*
 * Checked exception pairing a short code, such as DHL32 or DHA1, with a readable message. Callers
 * branch on obtenerCodigo.
 */
package tesa.dh.gu.ldap;

/**
 * The constructor is protected, so only the same package or subclasses can create it.
 */
public class ExcepcionLDAP extends Exception {

    //---------------------------------------------------------------------------
    // Atributos de Instancia
    //---------------------------------------------------------------------------
    private String codigo;
    private String mensaje;

    //---------------------------------------------------------------------------
    // Métodos de inicialización
    //---------------------------------------------------------------------------
    protected ExcepcionLDAP(String codigo, String mensaje) {

        // Nothing is passed to Exception, so getMessage() returns null. The text is read through
        // obtenerMensaje.
        this.codigo = codigo;
        this.mensaje = mensaje;

    }

    //---------------------------------------------------------------------------
    // Métodos públicos
    //---------------------------------------------------------------------------
    public String obtenerCodigo() {

        return (this.codigo);

    }

    public String obtenerMensaje() {

        return (this.mensaje);

    }

}
