package tesa.dh.gu;

public class Filtro {
	
	
	private String filtro;
	
	
	public Filtro(String atributo,short condicion,String valor) throws ExcepcionDH {
		
		StringBuffer filtroAsSB=new StringBuffer();
		valor=escaparValor(valor);
		switch (condicion) {
			case 0 :
				filtroAsSB.append("("+atributo+"="+valor+")");
				break;
			case 1 :
				filtroAsSB.append("("+atributo+"="+valor+"*)");
				break;
			case 2 :
				filtroAsSB.append("("+atributo+"=*"+valor+")");
				break;
			case 3 :
				filtroAsSB.append("("+atributo+"=*"+valor+"*)");
				break;
			default :
				throw new ExcepcionDH("DHB1","Condicion no soportada");
		}
		filtro=filtroAsSB.toString();
		
	}
	
	private Filtro(String filtro) {
		
		this.filtro=filtro;
		
	}
	
	private static String escaparValor(String valor) {
		
		if (valor==null) return null;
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
	
	
	public static Filtro and(Filtro filtroA,Filtro filtroB) {
		
		return new Filtro("(&"+filtroA.obtenerFiltro()+filtroB.obtenerFiltro()+")");
		
	}
	
	public static Filtro not(Filtro filtro) {
		
		return new Filtro("(!"+filtro.obtenerFiltro()+")");
		
	}
	
	public static Filtro or(Filtro filtroA,Filtro filtroB) {
		
		return new Filtro("(|"+filtroA.obtenerFiltro()+filtroB.obtenerFiltro()+")");
		
	}
	
	
	protected String obtenerFiltro() {
		
		return filtro;
		
	}
	
	
}
