/*
 * Checked exception holding a code and a message, both set only by the constructor and read
 * through accessors.
 */
package tesa.dh.gu;

public class ExcepcionDH extends Exception {
	
	
	private String codigo;
	private String mensaje;
	
	
	protected ExcepcionDH(String codigo,String mensaje) {
		
		this.codigo=codigo;
		this.mensaje=mensaje;
		
	}
	
	
	public String obtenerCodigo() {
		
		return codigo;
		
	}
	
	public String obtenerMensaje() {
		
		return mensaje;
		
	}
	
	
}
