/*
 * Looks up an environment named by the first argument, a user in it by the second, and prints that
 * user's profiles for the third, one numbered line each; ExcepcionDH failures are reported on
 * standard error.
 */
package tesa.dh.gu.test;

import tesa.dh.gu.Entorno;
import tesa.dh.gu.ExcepcionDH;
import tesa.dh.gu.Usuario;

public class Main {
    public static void main(String[] args) {
        try {
            System.out.println("[dh-gu-apis] [1.0.11] [20080111160000]");
            Entorno entorno = Entorno.obtenerEntorno(args[0]);
            Usuario usuario = entorno.obtenerUsuario(args[1]);
            String[] perfiles = usuario.obtenerPerfiles(args[2]);
            // A null or empty profile array prints nothing.
            if (perfiles!=null) {
                if (perfiles.length>0) {
                    for(int i=0;i<perfiles.length;i++) {
                        System.out.println("PERFIL "+i+": "+perfiles[i]);
                    }
                }
            }
        }catch (ExcepcionDH e) {
            System.err.println(e.getClass().getName()+": "+e.obtenerMensaje());
        }
    }
}
