package tesa.dh.gu;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Vector;

import netscape.ldap.LDAPConnection;
import netscape.ldap.LDAPEntry;

import tesa.dh.gu.ldap.ConexionLDAP;
import tesa.dh.gu.ldap.ExcepcionLDAP;

public class Aplicacion extends Objeto {
	
	
	/**
	 * Directorio de usuario
	 */
	private static final String UH=System.getProperty("user.home");
	/**
	 * Separador de rutas de archivos
	 */
	private static final String FS=System.getProperty("file.separator");
	/**
	 * Directorio de configuración para las API
	 */
	private final static String CP=System.getProperty("tesa.dh.gu.apis.config.directory");
	
	
	protected Aplicacion(Entorno entorno,String id) throws ExcepcionDH {
		
		super(entorno,id,"uid="+id+","+"ou=telefonicaAplicacionesIntranet,ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica");
		
	}
	
	protected Aplicacion(Entorno entorno,LDAPEntry entrada) throws ExcepcionDH {
		
		super(entorno,entrada.getAttribute("telefonicanombreaplicacion").getStringValueArray()[0],entrada);
		
	}
	
	
	public void altaPerfilCargo(String perfil,String cargo) throws ExcepcionDH {
		
		String[] pC=(entrada.getAttribute("telefonicacargoaut")==null?new String[0]:entrada.getAttribute("telefonicacargoaut").getStringValueArray());
		Arrays.sort(pC);
		
		if (Arrays.binarySearch(pC,cargo+"#"+perfil)<0) altaValorAtributo("telefonicacargoaut",cargo+"#"+perfil);
		
	}
	
	public void altaPerfilGlobal(String perfil) throws ExcepcionDH {
		
		String[] pG=(entrada.getAttribute("telefonicaglobalaut")==null?new String[0]:entrada.getAttribute("telefonicaglobalaut").getStringValueArray());
		Arrays.sort(pG);
		
		if (Arrays.binarySearch(pG,"si#"+perfil)<0) altaValorAtributo("telefonicaglobalaut","si#"+perfil);
		
	}
	
	public void altaPerfilUnidad(String perfil,String unidad) throws ExcepcionDH {
		
		String[] pU=(entrada.getAttribute("telefonicaunidadaut")==null?new String[0]:entrada.getAttribute("telefonicaunidadaut").getStringValueArray());
		Arrays.sort(pU);
		
		if (Arrays.binarySearch(pU,unidad+"#"+perfil)<0) altaValorAtributo("telefonicaunidadaut",unidad+"#"+perfil);
		
	}
	
	public void bajaPerfilCargo(String perfil,String cargo) throws ExcepcionDH {
		
		String[] pC=(entrada.getAttribute("telefonicacargoaut")==null?new String[0]:entrada.getAttribute("telefonicacargoaut").getStringValueArray());
		Arrays.sort(pC);
		
		if (Arrays.binarySearch(pC,cargo+"#"+perfil)>=0) bajaValorAtributo("telefonicacargoaut",cargo+"#"+perfil);
		
	}
	
	public void bajaPerfilGlobal(String perfil) throws ExcepcionDH {
		
		String[] pG=(entrada.getAttribute("telefonicaglobalaut")==null?new String[0]:entrada.getAttribute("telefonicaglobalaut").getStringValueArray());
		Arrays.sort(pG);
		
		if (Arrays.binarySearch(pG,"si#"+perfil)>=0) bajaValorAtributo("telefonicaglobalaut","si#"+perfil);
		
	}
	
	public void bajaPerfilUnidad(String perfil,String unidad) throws ExcepcionDH {
		
		String[] pU=(entrada.getAttribute("telefonicaunidadaut")==null?new String[0]:entrada.getAttribute("telefonicaunidadaut").getStringValueArray());
		Arrays.sort(pU);
		
		if (Arrays.binarySearch(pU,unidad+"#"+perfil)>=0) bajaValorAtributo("telefonicaunidadaut",unidad+"#"+perfil);
		
	}
	
	public Canal obtenerCanal() throws ExcepcionDH {
		
		return (entrada.getAttribute("telefonicanombreseccionaplicaciones")==null?null:entorno.obtenerCanal(entrada.getAttribute("telefonicanombreseccionaplicaciones").getStringValueArray()[0]));
		
	}
	
	public String[] obtenerPerfilesGlobales() {
		
		Vector perfiles=new Vector();
		String[] pG=(entrada.getAttribute("telefonicaglobalaut")==null?new String[0]:entrada.getAttribute("telefonicaglobalaut").getStringValueArray());
		
		for (int i=0;i<pG.length;i++) {
			
			if (pG[i].startsWith("si#")) perfiles.addElement(pG[i].substring(pG[i].indexOf("#")+1,pG[i].length()));
			
		}
		
		String[] salida=new String[perfiles.size()];
		for (int i=0;i<perfiles.size();i++) {
			
			salida[i]=(String)perfiles.elementAt(i);
			
		}
		
		return salida;
		
	}
	
	public Usuario[] obtenerUsuarios() throws ExcepcionDH {
		
		StringBuffer searchFilter=new StringBuffer();
		String[] pG=obtenerPerfilesGlobales();
		
		if (pG.length>0) {
			
			searchFilter.append("(&(uid=*)(objectclass=telefonicausuariointranet))");
			
		} else {
			
			String[] pC=(entrada.getAttribute("telefonicacargoaut")==null?new String[0]:entrada.getAttribute("telefonicacargoaut").getStringValueArray());
			String[] pU=(entrada.getAttribute("telefonicaunidadaut")==null?new String[0]:entrada.getAttribute("telefonicaunidadaut").getStringValueArray());
			String[] pA=(entrada.getAttribute("telefonicaperfilaplicacion")==null?new String[0]:entrada.getAttribute("telefonicaperfilaplicacion").getStringValueArray());
			
			if (pC.length+pU.length+pA.length>1) {
				
				searchFilter.append("(|");
				
			}
			
			if (pC.length>0) {
				
				for (int i=0;i<pC.length;i++) {
					
					searchFilter.append("(&(telefonicaidcargo="+escaparValorFiltro(pC[i].substring(0,pC[i].indexOf("#")))+")(objectclass=telefonicausuariointranet))");
					
				}
				
			}
			
			if (pU.length>0) {
				
				for (int i=0;i<pU.length;i++) {
					
					searchFilter.append("(&(telefonicaidunidad="+escaparValorFiltro(pU[i].substring(0,pU[i].indexOf("#")))+")(objectclass=telefonicausuariointranet))");
					
				}
				
			}
			
			if (pA.length>0) {
				
				for (int i=0;i<pA.length;i++) {
					
					searchFilter.append("(&(telefonicaaplicacionaut="+escaparValorFiltro(id+"#"+pA[i])+")(objectclass=telefonicausuariointranet))");
					
				}
				
			}
			
			if (pC.length+pU.length+pA.length>1) {
				
				searchFilter.append(")");
				
			}
			
		}
		
		try {
			
			Vector usuarios=new Vector();
			Vector candidatos=entorno.obtenerConexionLDAP().obtenerObjetos("ou=telefonicaUsuariosIntranet,ou=telefonicaIntranet,o=Telefonica de Espana,o=telefonica",LDAPConnection.SCOPE_ONE,searchFilter.toString());
			for (int i=0;i<candidatos.size();i++) {
				
				Usuario usuario=new Usuario(entorno,(LDAPEntry)candidatos.elementAt(i));
				if (usuario.obtenerPerfiles(id).length>0) usuarios.addElement(usuario);
				
			}
			
			Usuario[] salida=new Usuario[usuarios.size()];
			for (int i=0;i<usuarios.size();i++) {
				
				salida[i]=(Usuario)usuarios.elementAt(i);
				
			}
			
			return salida;
			
		} catch (ExcepcionLDAP e) {
			
			throw new ExcepcionDH(e.obtenerCodigo(),e.obtenerMensaje());
			
		}
		
	}
	
	private static String escaparValorFiltro(String valor) {
		
		StringBuffer sb=new StringBuffer();
		for (int i=0;i<valor.length();i++) {
			char c=valor.charAt(i);
			switch (c) {
				case '\\' : sb.append("\\5c"); break;
				case '*' : sb.append("\\2a"); break;
				case '(' : sb.append("\\28"); break;
				case ')' : sb.append("\\29"); break;
				case '\u0000' : sb.append("\\00"); break;
				default : sb.append(c);
			}
		}
		return sb.toString();
		
	}
	
	public Usuario[] obtenerUsuarios(String[] perfiles) throws ExcepcionDH {
		
		Arrays.sort(perfiles);
		
		Vector usuarios=new Vector();
		
		Usuario[] candidatos=obtenerUsuarios();
		for (int i=0;i<candidatos.length;i++) {
			
			Usuario usuario=candidatos[i];
			String[] pU=usuario.obtenerPerfiles(id);
			for (int j=0;j<pU.length;j++) {
				if (Arrays.binarySearch(perfiles,pU[j])>=0) {
					usuarios.addElement(usuario);
					break;
				}
			}
			
		}
		
		Usuario[] salida=new Usuario[usuarios.size()];
		for (int i=0;i<usuarios.size();i++) {
			
			salida[i]=(Usuario)usuarios.elementAt(i);
				
		}
		
		return salida;
		
	}
	
	
	public void sustituirPassword(String newPassword) throws ExcepcionDH {
	
		try {
			
			sustituirValorAtributo("userPassword",newPassword);
			PrintWriter cFW=null;
			String cFN;
			if (CP==null||CP.trim().length()==0)
				cFN=UH+FS+"."+id;
			else
				cFN=CP+FS+"."+id;
			try {
				
				cFW=new PrintWriter(new FileWriter(cFN));
				cFW.println(id);
				cFW.println(ConexionLDAP.codificarClaveConexion(newPassword));
				
			} catch (IOException e) {
				
				throw new ExcepcionDH("DHS1","Error de sintaxis en el fichero "+cFN);
				
			} catch (NullPointerException e) {
				
				throw new ExcepcionDH("DHS1","Error de sintaxis en el fichero "+cFN);
				
			} finally {
				
				if (cFW!=null) cFW.close();
				
			}
		
		} catch (ExcepcionDH e) {
			
			throw e;
				
		}
		
	}
	
	
}
