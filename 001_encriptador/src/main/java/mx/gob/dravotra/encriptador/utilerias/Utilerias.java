package mx.gob.dravotra.encriptador.utilerias;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import mx.gob.dravotra.encriptador.modelo.ReadXMLFile;
import mx.gob.dravotra.encriptador.modelo.ValidarRFC;

public abstract class Utilerias {

	/**
	 * Contiene Version del aplicativo
	 */
	private static final String versionHarvest = "drversion = " +
		"@(#) DISN12264REN : 0 : Utilerias.java";
	
	/**
	 * This is set only through setError and is separate from Mensaje.
	 */
	private static String error = "";
	/**
	 * Objeto que contiene Mensaje de error
	 */
	private static String Mensaje = "";
	/**
	 * Objeto que contiene el tipo de Look And Feel
	 */
	private static int TipoLookAndFeel = 0;
	/**
	 * Constante que contiene el valor del Look And Feel para Windows
	 */
	private static final String WINDOWS = "com.sun.java.swing.plaf." +
		"windows.WindowsLookAndFeel";
	/**
	 * Constante que contiene el valor del Look And Feel para Unix
	 */
	private static final String UNIX = "javax.swing.plaf.metal.MetalLookAndFeel";
	/**
	 * Constante que contiene el valor del Look And Feel para Linux
	 */
	private static final String LINUX = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	private static ReadXMLFile readxml;
	private static String configFile = "paramsis.xml";
	/**
	 * This is computed once when the class loads. Later changes in ParamSis are not seen by
	 * getConfigValue.
	 */
	private static String Ruta = ParamSis.getRutaAplicacion() +
		ParamSis.getRutaCertificado();
	
	/**
	 * Indica que no se pide ningun tipo de persona
	 */
	public static final byte TIPO_PERSONA_NINGUNA = 0;
	
	/**
	 * Indica que se piden solo Personas Fisicas 
	 */
	public static final byte TIPO_PERSONA_FISICA = 1;

	/**
	 * Indica que se piden solo Personas Morales 
	 */
	public static final byte TIPO_PERSONA_MORAL = 2;
	
	/**
	 * Indica que se piden solo Personas Fisicas y Morales
	 */
	public static final byte TIPO_PERSONA_FISICA_MORAL = 3;
	
	/**
	 * Tama&ntilde;o del buffer que se utilizara para comprimir los archivos
	 */
	static final int BUFFER = 2048;	

	/**
	 * Metodo que devuelve si el texto en parametro es numero
	 * @param pNumero texto a evaluar
	 */
	public static boolean validarNumero(String pNumero) {
		// Anything Double.parseDouble accepts passes, such as "1e3", "NaN" or " 5 ". A null
		// argument throws NullPointerException, which is not caught.
		try {
			Double.parseDouble(pNumero);
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
	
	public static void setError(String pError) {
		error = pError;
	}
	
	public static String getError() {
		return error;
	}
	
	/**
	 * Forma un nombre de archivo, anexando la extension especificada
	 * @param pNombreArchivo nombre original del archivo
	 * @param pExtension extension con la que se formara el nuevo
	 * nombre de archivo
	 * @return nueva cadena con el nombre de archivo formado
	 */
	public static String getNombreArchivo(String pNombreArchivo,
			String pExtension) {
		// For example, ("datos", "txt") gives "datos.txt". An extension passed with its own dot
		// would give two dots.
		return pNombreArchivo + '.' + pExtension;
	}
	
	/**
	 * Elimina un archivo
	 * @param pNombreArchivo nombre del archivo a eliminar
	 * @return valor booleano con el resultado de la operacion
	 */
	public static boolean eliminarArchivo(String pNombreArchivo) {
		File archivo = new File (pNombreArchivo);
		return archivo.delete();
	}
	
	/**
	 * Devuelve el mensaje de error
	 * @return cadena con el mensaje de error
	 */
	public static String getMensaje() {
		return Mensaje;
	}
	
	/**
	 * Metodo que valida si el numero en parametro es entero o no
	 * @param pNumero texto a evaluar
	 * @return si es valido regresa verdadero, en caso contrario falso
	 */
	public static boolean validaNumero(String pNumero) {
		Mensaje = "";
		
		try {
			// Only values in int range pass, so "2147483648" is rejected with the parser's message
			// in Mensaje.
			Integer.parseInt(pNumero);
			return true;
		} catch (NumberFormatException nfe) {
			Mensaje = nfe.getMessage();
			return false;
		}
			
	}
	
	/**
	 * pTipo 0 picks by os.name, 1 is Windows, 2 is Metal and 3 is Motif. Any other value applies
	 * Windows. Errors are left in Mensaje and not thrown.
	 */
	public static void setLookAndFeel(int pTipo) {
		Mensaje = "";
		
		try {
			String lookAndFeel = null;
			if (pTipo == 0) {
				if (System.getProperty("os.name").indexOf("Windows") >= 0) {
					lookAndFeel = WINDOWS;
					TipoLookAndFeel = 1;
				}
				else if (System.getProperty("os.name").indexOf("Unix") >= 0) {
					lookAndFeel = UNIX;
					TipoLookAndFeel = 2;
				}
				else if (System.getProperty("os.name").indexOf("Linux") >= 0) {
					lookAndFeel = LINUX;
					TipoLookAndFeel = 3;
				}
			}
			else if (pTipo == 1)
				lookAndFeel = WINDOWS;
			else if (pTipo == 2)
				lookAndFeel = UNIX;
			else if (pTipo == 3)
				lookAndFeel = LINUX;
			else
				lookAndFeel = WINDOWS;
			// A value outside 1 to 3 is still recorded as given. When pTipo is 0 and os.name
			// matches nothing, no look and feel is set and TipoLookAndFeel keeps its previous
			// value.
			if (pTipo != 0)
				TipoLookAndFeel = pTipo;
			
			if (lookAndFeel != null)
				UIManager.setLookAndFeel(lookAndFeel);
		} catch (UnsupportedLookAndFeelException ulade) {
			Mensaje = ulade.getMessage();
		} catch (IllegalAccessException iae) {
			Mensaje = iae.getMessage();
		} catch (InstantiationException ie) {
			Mensaje = ie.getMessage();
		} catch (ClassNotFoundException cnfe) {
			Mensaje = cnfe.getMessage();
		} 
	}
	
	/**
	 * Devuelve el tipo de tipo Look And Feel
	 * @return tipo de Look And Feel asignado
	 */
	public static int getlookAndFeel() {
		return TipoLookAndFeel;
	}
	/**
	 * Metodo para crear un Directorio.
	 * @param pNombreDirectorio String con la ruta del directorio a crear.
	 * @return tru o false si la creacion fue valida.
	 */
	public static boolean creaDirectorio(String pNombreDirectorio) {
		if(pNombreDirectorio != null) {
			File archivo = new File(pNombreDirectorio);
			// Only the last path component is created. The result is false if it already exists or
			// its parent is missing.
			return archivo.mkdir();
		}
		return false;
	}
	
	/**
	 * Metodo que elimina todos los archivos y directorios de un directorio.
	 * @param pNombreDirectorio String con la ruta del directorio a eliminar.
	 * @return tru o false si la eliminacion fue valida.
	 */
	public static boolean eliminaContenidoDirectorio(String pNombreDirectorio) {
		File archivo = new File(pNombreDirectorio);
		
		// Only the contents are removed, not the directory itself. listFiles() is read again on
		// every pass, so after a deletion arc-- keeps the index on the entry that moved into that
		// slot. The path must be an existing directory, because listFiles() returns null otherwise
		// and .length then throws NullPointerException.
		for(int arc=0;arc<archivo.listFiles().length;arc++) {
			if(archivo.listFiles()[arc].isDirectory()) {
				// The subdirectory is emptied first because File.delete() fails on a directory
				// that still has entries.
				if(!eliminaContenidoDirectorio(pNombreDirectorio+File.separator+ 
									archivo.listFiles()[arc].getName()))
					return false;
				
				if(!archivo.listFiles()[arc].delete())
					return false;
				arc--;
			}
			else {
				if(!archivo.listFiles()[arc].delete())
					return false;
				arc--;
			}
		}
		return true;
	}
	
	/**
	 * Metodo que comprueba si existe un archivo.
	 * @param pNombreArchivo String con el nombre del directorio.
	 * @return true si el archivo existe false en caso contrario.
	 */
	public static boolean existeArchivo(String pNombreArchivo) {
		if(pNombreArchivo != null) {
			File archivo = new File(pNombreArchivo);
			// A directory with this name returns false.
			return archivo.exists() && archivo.isFile();
		}
		return false;
	}
	
	/**
	 * Metodo que elimina un archivo especificado.
	 * @param pNombreArchivo String con el nombre del ruta y nombre del archivo.
	 * @return true si la eliminacion fue exitosa false en caso contrario.
	 */
	public static boolean eliminaArchivo(String pNombreArchivo) {
		try {
			boolean elimina;
			
			// Unlike eliminarArchivo, null returns false instead of throwing from the File
			// constructor.
			if(pNombreArchivo == null)
				return false;
				
			File archivo = new File(pNombreArchivo);
		
			elimina = archivo.delete();
		
			return elimina;
		} catch(Exception fnfe) {
			System.out.println(fnfe.getMessage());
		}
		
		return false;
	}

	/**
	 * Copia un archivo de un directorio especificado a otro especificado
	 * @param pNombreArchivoOrigen ruta y nombre del archivo original
	 * @param pNombreArchivoDestino ruta y nombre del archivo destino
	 * @return valor booleano con el status de la operacion
	 */	
	public static boolean copiarArchivo(String pNombreArchivoOrigen,
			String pNombreArchivoDestino) {
		File origen, destino;
		FileOutputStream graba;
		FileInputStream lee;
		byte[] b;
		int leidos;
		
		Mensaje = "";
		
		try {
			origen = new File(pNombreArchivoOrigen);
			destino = new File(pNombreArchivoDestino);
			// The destination is created or truncated before the source is opened, so a missing
			// source still leaves an empty destination file.
			graba = new FileOutputStream(destino);
			lee = new FileInputStream(origen);
			b = new byte[1024];
		
			while ((leidos = lee.read(b)) != -1)
				graba.write(b, 0, leidos);
			graba.close();
			graba = null;
			lee.close();
			lee = null;
			return true;
		} catch (Exception e) {
			Mensaje = e.getMessage();
		}
		return false;
	}
	
	/**
	 * Valida si la fecha en parametros esta correcta para la tabla de caducidades
	 * @param pAnio A&ntilde;o de la fecha a validar (si es negativo se toma
	 * como si fuera 0). Si esta entre 0 y 999 le sumara 1900 y 2000 para
	 * validar la fecha; si es mayor lo toma como a&ntilde;o
	 * @param pMes mes de la fecha a validar
	 * @param pDia dia de la fecha a validar
	 * @return regresa verdadero si la fecha es validar de acuerdo por las
	 * reglas definidas:
	 * <ul>
	 * <li>El mes debe de estar entre 1 y 12.</li>
	 * <li>El d&iacute;a debe de estar entre 1 y (30 ó 31).</li>
	 * <li>El d&iacute;a debe de estar entre 1 y (28 ó 29).&nbsp;&nbsp;
	 * [para los meses de febrero de 28 y 29 dias seg&uacute;n corresponda]</li>
	 * <li>El d&iacute;a debe de estar entre 1 y 28.</li>
	 * <li>El d&iacute;a debe de estar entre 1 y 31.</li>
	 * <li>El d&iacute;a debe de estar entre 1 y 30.</li>
	 * </ul>
	 */
	public static boolean validaFecha(int pAnio, int pMes, int pDia) {
		boolean regresa;
		int anioAux1, anioAux2;
		
		regresa = true;
		Mensaje = "";
		anioAux1 = 1900;
		anioAux2 = 2000;
		if (pAnio < 0)
			pAnio = 0;
		// A year from 0 to 999 is tried in two centuries. For example, 24 gives 1924 and 2024, and
		// 0 gives 1900 and 2000.
		if (pAnio >= 0 && pAnio <= 999) {
			anioAux1 += pAnio;
			anioAux2 += pAnio;
		}
		if (pAnio >= 1000)
			anioAux1 = anioAux2 = pAnio;
		
		// The checks do not stop at the first failure, so Mensaje keeps the message of the last
		// rule that failed.
		if (pMes <= 0 || pMes > 12) {
			Mensaje = "El mes debe de estar entre 1 y 12.";
			regresa = false;
		}
		if (pDia <= 0) {
			Mensaje = "El día debe de estar entre 1 y (30 ó 31).";
			regresa = false;
		}
		// Day 30 or 31 in February is rejected here. Day 29 is decided by the leap-year rule
		// below.
		if (pDia > 29 && pMes == 2) {
			Mensaje = "El día debe de estar entre 1 y (28 ó 29).";
			regresa = false;
		}
		if ((pMes == 1 || pMes == 3 || pMes == 5 || pMes == 7 ||
				pMes == 8 || pMes == 10 || pMes == 12) &&
				pDia > 31) {
			Mensaje = "El día debe de estar entre 1 y 31.";
			regresa = false;
		}
		if ((pMes == 4 || pMes == 6 || pMes == 9 || pMes == 11) &&
				pDia > 30) {
			Mensaje = "El día debe de estar entre 1 y 30.";
			regresa = false;
		}
		// February 29 is rejected only when neither candidate year is a leap year. With pAnio 0,
		// 2000 is a leap year, so it passes. With pAnio 1, 1901 and 2001 are not, so it fails.
		if (pMes == 2 && (pMes > 29 ||
				pDia == 29 && (anioAux1 % 400 != 0 &&
				(anioAux1 % 4 != 0 || anioAux1 % 100 == 0))) &&
				pMes == 2 && (pDia > 29 || pDia == 29 && (anioAux2 % 400 != 0 &&
				(anioAux2 % 4 != 0 || anioAux2 % 100 == 0)))) {
			Mensaje = "El día debe de estar entre 1 y 28.";
			regresa = false;
		}
		return regresa;
	}	

	/**
	 * Guarda el contenido de un area de texto en un archivo, con fin de
	 * linea \r\n
	 * @param pNomArchivo ruta y nombre del archivo a generar
	 * @param pArea area de texto con el contenido a guardar
	 * @return true si se guardo el archivo, false en caso contrario
	 */
	public static boolean guardaTextArea(String pNomArchivo, JTextArea pArea) {
		RandomAccessFile ArchSal;
		File Arch;
		String Linea;
		
		Mensaje = "";
		Linea = "";
		Arch = null;
		
		try {
			Arch = new File(pNomArchivo);
			// The result is ignored because an existing file is also acceptable. The
			// isFile/canWrite test below decides whether to write.
			Arch.createNewFile();
			if (Arch.isFile() && Arch.canWrite()) {
				ArchSal = new RandomAccessFile(Arch, "rw");
				// Descarta el contenido previo del archivo
				ArchSal.setLength(0);
				String texto = pArea.getText();
				// Conserva las lineas en blanco; el fin de linea del ultimo renglon no deja uno mas
				String[] lineas = texto.split("\n", -1);
				// For example, "a\n\nb\n" splits into "a", "", "b", "" and is written as three
				// CRLF lines, keeping the blank one.
				for (int i = 0; i < lineas.length; i++) {
					if (i == lineas.length - 1 && lineas[i].length() == 0)
						break;
					Linea = lineas[i] + "\r\n";
					// getBytes() uses the platform default charset.
					ArchSal.write(Linea.getBytes());
				}
				ArchSal.close();
				ArchSal = null;
			} else {
				Mensaje = "Error: no se puede escribir en " + pNomArchivo;
				return false;
			}
			Arch = null;
			return true;
		} catch(FileNotFoundException fnfe) {
			Mensaje = "Error: " + fnfe.getMessage();
		} catch(IOException ioe) {
			Mensaje = "Error: " + ioe.getMessage();
		}
		// On a write error the file is deleted, so no partial output remains.
		Arch.delete();
		return false;
	}
	
	/**
	 * Valida que la cadena inicie con el tipo de persona PF o PM
	 * @param pBusca cadena a evaluar
	 */
	public static boolean validaTipoPerso(String pBusca) {
		
		// The length test uses the trimmed text, but the prefix is taken from the untrimmed text,
		// so " PF" is rejected. The comparison is case-sensitive.
		if (pBusca.trim().length() < 2)
			return false;
		if (pBusca.substring(0, 2).equals("PF") || pBusca.substring(0, 2).equals("PM"))
			return true;
		else
			return false;
		  
	}

	/**
	 * Valida que el nombre de archivo tenga extension .txt
	 * @param pBusca nombre de archivo a evaluar
	 */
	public static boolean validaTipoTxt(String pBusca) {
		
		if (pBusca.trim().length() == 0)
			return false;
		if (pBusca.indexOf(".") < 0)
			return false;
		// Only the text after the last dot counts. "x.TXT" passes and "a.txt.bak" does not.
		if (pBusca.substring(pBusca.lastIndexOf("."), pBusca.length()).equalsIgnoreCase(".txt"))
				return true;
			else
				return false;
		  
	}
	
	/**
	 * Obtiene el valor del XML
	 * @param value 
	 * @return Valor en Texto
	 */
	public static String getConfigValue(String value) {
		// The XML file is read again on every call.
		readxml = new ReadXMLFile();
		return readxml.getTagValue(Ruta + configFile, value);
	}
	
	/**
	 * Valida el campo de RFC, Independiendamente si la opcion de no validar 
	 * Homoclave se encuentra marcada o no
	 * @param pCampo campo de RFC a validar
	 * @param tipoCampo Tipo de campo
	 * @return Resultado de validacion dependiendo si la opcion no validar
	 * homoclave se encuentra seleccionada por el usuario
	 */
	public static boolean validarCampo(String pCampo, String tipoCampo) {
		byte Persona;
		ValidarRFC validarRFC;
		boolean RequiereHomoclave = true;
		boolean resultado;
		
		// The person type is always moral here.
		Persona = TIPO_PERSONA_MORAL;
		validarRFC = new ValidarRFC(pCampo, Persona);

		if (RequiereHomoclave)
			resultado = validarRFC.validarRFCCompleto(tipoCampo);
		else
			resultado = validarRFC.validarRFCSinHomoclave(tipoCampo);

		// The error is only written on failure, so a success leaves any earlier error text in
		// place.
		if (!resultado)
			setError(validarRFC.getMensaje());
		// The message is taken before dispose().
		validarRFC.dispose();
		return resultado;
	}
	

	/**
	 * Metodo que Comprime Archivos en Entrada
	 * 
	 * @param  pNombreArchivoJAR : Nombre del Archivo ZIP a Crear
	 * @param  pNombreArchivos   : Vector con los nombres de los Archivos a Comprimir
	 * @param  RutaDestino       : Ruta donde se creara el Archivo ZIP
	 * @return boolean al finalizar el proceso
	 */
	public static  boolean comprimirZIP(String pNombreArchivoJAR, Vector pNombreArchivos, String RutaDestino){

		  String nombreArchivo      = "";
		  boolean Result            = false;
		  
		  try
		  {
		  	  BufferedInputStream origin = null;
		      // RutaDestino is joined without a separator, so it must already end with one.
		      FileOutputStream dest      = new FileOutputStream(RutaDestino + pNombreArchivoJAR);
		      ZipOutputStream salida     = new ZipOutputStream(new BufferedOutputStream(dest));
		      byte[] data                = new byte[BUFFER];
		      int count;
		      int indice;
			  
		      // Each entry is named by the file name only, so two paths with the same name give a
		      // duplicate entry. putNextEntry then throws, and the method returns false.
		      for(indice = 0; indice < pNombreArchivos.size(); indice++){
		    	  nombreArchivo = (String)pNombreArchivos.get(indice);
		    	  FileInputStream fi = new FileInputStream(nombreArchivo);
		    	  
		    	  nombreArchivo = nombreArchivo.substring(nombreArchivo.lastIndexOf(File.separator) + 1,nombreArchivo.length());
				
				  origin = new BufferedInputStream(fi, BUFFER);
				  ZipEntry entry = new ZipEntry(nombreArchivo);
		    	  salida.putNextEntry(entry);
		    	  
		    	  while((count = origin.read(data, 0, BUFFER)) != -1) {
		    		 salida.write(data, 0, count);
		    	  }
		    	  
				  origin.close();
			}
			salida.close();
			Result = true;
		  } catch(Exception e) {
		    	e.printStackTrace();
		  }
		  nombreArchivo = null;
		  return Result;
	}
}
