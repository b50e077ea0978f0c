package mx.gob.dravotra.sgi.SgiCripto;

/**
* Tecnologia criptografica
*/
public class SgiCripto {
	private static boolean iniciado= false;
	
	private void ver_SgiCripto(){
	}
	
	private SgiCripto(){
	}
	
	/**
	 * Método para obtener el objeto cifrador asimétrico.
	 * @param certificado Certificado público.
	 * @param llavePrivada Llave Privada RSA.
	 * @return Objeto cifrador.
	 * */
	public static CCifrado inicia(SgiCertificado certificado, SgiLlavePrivada llavePrivada)  {
		CCifrado cifrador= new CCifradoAsimetrico();
		if (cifrador!= null) {
			// A null certificate or key is skipped, leaving that half of the cipher unset.
			if (certificado!= null) {
				cifrador.setLlavePublica(certificado);
			}
			if (llavePrivada!= null) {
				cifrador.setLlavePrivada(llavePrivada);
			}
			// Static flag, shared by every caller.
			iniciado= true;
		}
		return cifrador;
	}
	
	/**
	 * Método para obtener el objeto cifrador simétrico
	 * @param algoritmo Algoritmo Simétrico.
	 * @param contrasena Contraseña del algoritmo.
	 * @return Objeto cifrador simétrico
	 * */
	public static CCifrado inicia(int algoritmo,byte[] contrasena) {
		// Returns null when contrasena is null, so callers must check before use.
		CCifrado cifrador= null;
		if (contrasena != null) {
			CCifradoSimetrico simetrico= new CCifradoSimetrico();
			simetrico.inicia(algoritmo,contrasena);
			cifrador= simetrico;
		}
		return cifrador;
	}
		
	/**
	 * Método para obtener el objeto cifrador simétrico, utilizado
	 * para el manejo de PKCS#7.
	 * @param algoritmo Algoritmo Simétrico.
	 * @return Objeto cifrador simétrico
	 * */
	public static CCifrado iniciaPk7(int algoritmo){
		CCifradoSimetrico simetrico= new CCifradoSimetrico();
		simetrico.iniciaPk7(algoritmo);
		return simetrico;
	}	
}
