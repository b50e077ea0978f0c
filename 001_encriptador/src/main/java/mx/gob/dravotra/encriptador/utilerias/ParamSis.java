package mx.gob.dravotra.encriptador.utilerias;

import java.io.File;

import javax.swing.JFrame;

/**
 * Clase con parametros fijos de la aplicacion
 *
 */
public abstract class ParamSis {
	
	private static final String versionHarvest = "drversion = " +
		"@(#) DISN12264REN : 0 : ParamSis.java";

	/**
	 * Valor inicial del contexto
	 */
	private static JFrame contexto = null;
	
	/**
	 * Titulo de la Aplicacion
	 */
	private static final String TITULO_APLICACION =
			"Encriptador para correcci\u00f3n de RFC en Cuentas Bancarias";
	
	/**
	 * Version de la Aplicaci&oacute;n
	 */
	private static final String VERSION_APLICACION = "1.0.0";
	
	
	/**
	 * Ruta de la Aplicacion
	 */
	private static final String RUTA_APLICACION =
		System.getProperty("user.dir") + File.separator;
	
	/**
	 * Cadena que indica que no existe la imagen
	 */
	private static final String SIN_IMAGEN = "NO EXISTE IMAGEN";
	
	/**
	 * Archivo que contiene la presentacion inicial de la aplicacion
	 */
	private static final String IMAGEN_PRINCIPAL = "Presentacion.html";
	
	/**
	 * Archivo que contiene la portada inicial de la aplicacion
	 */
	private static final String IMAGEN_PORTADA = "Portada.html";
	
	/**
	 * Archivo que contiene el logo reducido del SAT
	 */
	private static final String IMAGEN_LOGO_DEM = "ILogoSat.gif";
	
	/**
	 * Archivo que contiene el logo del SAT
	 */
	private static final String IMAGEN_LOGO_DEM_COMPLETO = "LogoSat.jpg";

	/**
	 * String que indica el valor de la extension para el archivo de errores
	 */
	public static final String EXTENSION_ARCHIVO_ERROR = "err";
	
	/**
	 * Indica el nombre del archivo JAR
	 */
	public static final String NOMBRE_JAR = "Validador.jar";
	
	/**
	 * Indica la ruta donde se depositara el archivo de errores
	 */
	public static final String DIRECTORIO_ERRORES = "Errores" + File.separator;

	/**
	 * Indica la ruta donde se depositaran los archivos fuentes
	 */
	public static final String DIRECTORIO_FUENTE = "Archivo Fuente" + File.separator;

	/**
	 * Indica la ruta donde se depositaran los archivos de entregas
	 */
	public static final String DIRECTORIO_ENTREGA = "tmp" + File.separator;

	/**
	 * Indica la ruta donde se depositaran los archivos finales
	 */
	public static final String DIRECTORIO_FINAL = "Archivo para Entrega" + File.separator;

	/**
	 * Indica la ruta donde estan los certificados y llaves necesarios
	 * para generar el archivo final
	 */
	public static final String DIRECTORIO_CERT = "Certificados" + File.separator;
	
	/**
	 * Regresa el contexto de la aplicacion
	 */
	public static JFrame getAplicacion() {
		return contexto;
	}
	
	/**
	 * Asigna el contexto de la aplicacion
	 * @param pContexto contexto con el que se trabajara
	 */
	public static void setAplicacion(JFrame pContexto) {
		contexto = pContexto;
	}
	
	/**
	 * Devuelve el titulo de la aplicacion
	 * @return cadena con el titulo de la aplicacion
	 */
	public static String getTituloAplicacion() {
		return TITULO_APLICACION;
	}
	
	/**
	 * Devuelve la version de la aplicacion
	 * @return cadena con la version de la aplicacion
	 */
	public static String getVersionAplicacion() {
		return VERSION_APLICACION;
	}
	
	/**
	 * Devuelve la ruta de la aplicacion
	 * @return cadena con la ruta de la aplicacion
	 */
	public static String getRutaAplicacion() {
		return RUTA_APLICACION;
	}
	
	/**
	 * Devuelve la cadena que indica que no existe la imagen
	 * @return cadena que indica que no existe la imagen
	 */
	public static String getSinImagen() {
		return SIN_IMAGEN;
	}
	
	/**
	 * Devuelve la cadena con el nombre del archivo con la imagen principal
	 * de la aplicacion
	 * @return cadena con el nombre del archivo con la imagen principal
	 * de la aplicacion
	 */
	public static String getImagenPrincipal() {
		return IMAGEN_PRINCIPAL;
	}
	
	/**
	 * Devuelve el nombre del archivo que contiene el docto. de la portada
	 * @return cadena con el nombre del archivo con la portada de la aplicacion
	 */
	public static String getImagenPortada() {
		return IMAGEN_PORTADA;
	}
	
	/**
	 * Devuelve el nombre del archivo que contiene el logo reducido del SAT
	 * @return cadena con el nombre del archivo con el logo reducido del SAT
	 */
	public static String getImagenLogoDEM() {
		return IMAGEN_LOGO_DEM;
	}
	
	/**
	 * Devuelve el nombre del archivo que contiene el logo del SAT
	 * @return cadena con el nombre del archivo con el logo del SAT
	 */
	public static String getImagenLogoDEMCompleto() {
		return IMAGEN_LOGO_DEM_COMPLETO;
	}
	
	/**
	 * Obtiene la ruta donde estan los certificados y llaves
	 * @return Ruta
	 */
	public static String getRutaCertificado() {
		return DIRECTORIO_CERT;
	}
}
