/*
 * Reads key-value settings from a properties file at a path fixed at construction. CargaVariables
 * must run before getValor finds anything.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ArchConfiguracion {
	
	private Properties pPropiedades = new Properties();
	private String sArchivo = null; //ruta completa del archivo de configuraciones
	
	private void ver_ArchConfiguracion(){};
	
	public ArchConfiguracion(String sFileConfig){
		this.sArchivo = sFileConfig;
		
	}
		
	public String getValor(String sPropiedad){
		
		// Returns null for a key the loaded file lacks, or for every key before loading.
		return pPropiedades.getProperty(sPropiedad);
	}
		
	public void CargaVariables() throws FileNotFoundException, IOException{
		InputStream isArchivo;
		
		isArchivo = new FileInputStream( sArchivo );	      	
		try {
			pPropiedades.load( isArchivo );	      		
		} finally {
			// Closing in finally frees the file handle even when load throws.
			isArchivo.close();
		}
	}
}
