/*
 * Checks a signer certificate against the institution code in the source file's name and against
 * its expiry, then signs and envelopes the source file into the destination with SgiSobre.
 * Encriptar is the entry point: it derives RFCInst from the name, loads pCertificado3, runs both
 * checks, calls EncriptarArchivo, and deletes pDestino if any step fails. Each failure shows a
 * Swing warning. EncriptarArchivo records its failure text in DescripcionError, which Encriptar
 * reads through getDescripcionError. The RFC and expiry are held in instance fields between calls.
 */
package mx.gob.dravotra.encriptador.modelo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.security.Security;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mx.gob.dravotra.encriptador.utilerias.Utilerias;
import mx.gob.dravotra.sgi.SgiCripto.AlgSimetrico;
import mx.gob.dravotra.sgi.SgiCripto.DNDato;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;
import mx.gob.dravotra.sgi.SgiCripto.SgiSobre;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Encripta {
	private final static String versionHarvest = "drversion = @(#) DISN12264REN : 0 : Encripta.java";
	private static Logger log = Logger.getLogger(Encripta.class);	
	/**
	 * Reset to true on each Encriptar call, and cleared by any failed check.
	 */
	private boolean Result;
    private String RFCInstTemp = new String();
    private String RFCInst = new String();
    private String certificateRFC = "";
    private Date fechaVencimiento = new Date();
    private SimpleDateFormat sdfUTC = new SimpleDateFormat("yyMMddhhmmss");
    private SimpleDateFormat sdfLocal = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    private Date localDate = new Date();
    private String DescripcionError;
  	
    /**
     * Message texts are read from configuration once, when the object is built.
     */
    private String tituloInicial  = Utilerias.getConfigValue("TITULO_APLICACION");
    private String mensaje_01 = Utilerias.getConfigValue("M_Encripta_01");
    private String mensaje_02 = Utilerias.getConfigValue("M_Encripta_02");
    private String mensaje_03 = Utilerias.getConfigValue("M_Encripta_03");
    private String mensaje_04 = Utilerias.getConfigValue("M_Encripta_04");
		

    public boolean Encriptar(String pFuente, String pDestino
    						,String pCertificado1, String pCertificado2, String pCertificado3
                            ,String pLlave, char[] pPassw ,String pCertificado4,int pOperacion,
							final JFrame propietario) {			
        Result = true;
        // When the path contains "sat.txt", the certificate is not loaded. The checks below then
        // use whatever certificateRFC, RFCInst and fechaVencimiento still hold from construction
        // or an earlier call.
        if (pFuente.indexOf("sat.txt") < 0){
	        // The name must have at least 12 characters before its last dot, or substring throws
	        // StringIndexOutOfBoundsException. Example: "XABCDEFGHIJKL_12345678_PF.txt" has 25
	        // characters before the dot, so the end index is 25-12=13 and RFCInstTemp is
	        // "XABCDEFGHIJKL".
	        RFCInstTemp = pFuente.substring(pFuente.lastIndexOf(File.separatorChar) + 1,pFuente.lastIndexOf('.') - 12);
	        // Drops the leading character, giving "ABCDEFGHIJKL" in the example.
	        RFCInst = RFCInstTemp.substring( 1 , RFCInstTemp.trim().length());
	        SgiCertificado certificado = new SgiCertificado();
 
	   
			//Carga el certificado a utilizar
	        try {
	            Security.addProvider(new BouncyCastleProvider());
	            certificado.inicia(SgiCertificado.TC_UTF8, new FileInputStream(pCertificado3));
				certificateRFC  = certificado.getTitular(DNDato.DN_RFC);
				// The certificate's end date text is converted to a Date; a null return from
				// formatUtcToLocalDate reaches compareTo below.
				fechaVencimiento = formatUtcToLocalDate(certificado.getVigenciaFinal());	
	        }catch(FileNotFoundException fe){
	      		log.error("No existe el certificado" + fe.getMessage(),fe);
				JOptionPane.showMessageDialog(propietario, mensaje_01 , propietario.getTitle(), JOptionPane.WARNING_MESSAGE);
				return false;
			}catch (SgiCriptoException sce) {
	            log.error("Error de encripción" + sce.getMessage(),sce);
				JOptionPane.showMessageDialog(propietario, mensaje_02 + sce.getMensaje(), propietario.getTitle(),JOptionPane.WARNING_MESSAGE);
	            return false;
	        }
		}
        
		//Válida el certificado contra el RFC de la institución
       if(certificateRFC.indexOf(RFCInst)  < 0){
			Result = false;
			JOptionPane.showMessageDialog(propietario, mensaje_03 , tituloInicial, JOptionPane.WARNING_MESSAGE);                                       
       }

	   // Both checks run, so the user can get two warnings in one call.
	   if(fechaVencimiento.compareTo(new Date()) < 0 ){
			Result = false;
 			JOptionPane.showMessageDialog(propietario, mensaje_04, tituloInicial, JOptionPane.WARNING_MESSAGE);
	   }

		//Realiza la encriptación del archivo
		if(Result){
        if (!EncriptarArchivo( pFuente, pDestino, pCertificado1, pCertificado2, pCertificado3, pLlave, pPassw,pCertificado4,pOperacion)) {          
			JOptionPane.showMessageDialog(propietario, mensaje_02 + getDescripcionError(), tituloInicial, JOptionPane.WARNING_MESSAGE);
            Result = false;
        }
		}
        
        //Si existe error en la validación se borra el archivo encriptado generado.
        if (!Result) Utilerias.eliminaArchivo(pDestino);
		
		return Result;
    }    
        

    /**
     * Returns null if either parse fails; the result is also kept in the localDate field.
     */
    public Date formatUtcToLocalDate(String fechaUTC) {
        
		// The yyMMddhhmmss text is read as UTC, so the parsed Date is an absolute instant.
		sdfUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            localDate = sdfUTC.parse(fechaUTC);
        }catch(ParseException e) {
            log.error(e.getMessage(), e);
            return null;
        }
		
        // Formatting and re-parsing in the default zone drops milliseconds.
        try {
            //Convierte la fecha al formato local
            localDate = sdfLocal.parse(sdfLocal.format(localDate));
        }catch (ParseException e) {
            log.error(e.getMessage(), e);
            return null;
        }
        return localDate;
    }

	/**
	 * Returns true only after sobre.genera completes and both streams are closed. On any exception
	 * it returns false with DescripcionError set.
	 */
	public boolean EncriptarArchivo(String pArchFuente
		, String pArchDestino
		, String pArchCertificadoAutoridadCertificadoraRaiz
		, String pArchCertificadoAutoridadCertificadora
		, String pArchCertificado
		, String pArchLlavePrivada
		, char[] pPassword
		, String pArchCertificadoDestinatario		
		,int pOperacion
		) {
    // Cleared first, so a successful call leaves an empty description.
    DescripcionError = "";
	SgiSobre sobre = new SgiSobre();
	SgiCertificado certificado = new SgiCertificado();
		//Encriptación del archivo
	try	{
    	certificado.inicia(SgiCertificado.TC_ASCII, new FileInputStream(pArchCertificado));		
        SgiLlavePrivada llavePrivada = new SgiLlavePrivada();		
    	Security.addProvider(new BouncyCastleProvider());
        FileInputStream llave=new FileInputStream(pArchLlavePrivada);
	    FileInputStream cerdest=new FileInputStream(pArchCertificadoDestinatario);
		// The password becomes bytes through the platform default charset.
		llavePrivada.inicia(llave, new String(pPassword).getBytes());
        // Signer certificates and keys are paired by array index; here there is one of each.
        SgiCertificado[] certificados = {certificado};

        SgiLlavePrivada[] llaves = {llavePrivada};
       	SgiCertificado certificadoDestinatario = new SgiCertificado();
	    certificadoDestinatario.inicia(SgiCertificado.TC_ASCII, cerdest);
        SgiCertificado[] certificadosDestinatarios = {certificadoDestinatario};
		FileOutputStream salida = new FileOutputStream(pArchDestino);
		FileInputStream entrada = new FileInputStream(pArchFuente);
		log.debug("Archivo de entrada " + pArchFuente);
		// Uses the AEnc_DES_EDE_CBC algorithm constant, and passes pOperacion through unchanged.
		sobre.genera(certificados, llaves, entrada, AlgSimetrico.AEnc_DES_EDE_CBC, salida, pOperacion, certificadosDestinatarios);			  
		
		log.debug("Archivo de salida " + pArchDestino);
		log.debug("Termina la Encripción ");
		entrada.close();
		salida.close();
		return true;
		
		}catch (FileNotFoundException e){
			
			log.error("\t\t\tError al encriptar: " + e.getMessage(), e);
			// This text is what Encriptar shows after mensaje_02 in its warning.
			DescripcionError = mensaje_02 + e.getMessage();
			return false;
		}catch (SgiCriptoException ee){
			log.error("\t\t\tError al encriptar: " + ee.getMessage(), ee);
			DescripcionError = mensaje_02 + ee.getMessage();
			return false;
		}catch (Exception ex){
			// Catches IOException and runtime errors, labelled with a fixed generic prefix instead
			// of mensaje_02.
			ex.printStackTrace();
			DescripcionError = "Error al encriptar generico: " + ex.getMessage();
			log.error("\t\t\tError al encriptar: " + ex.getMessage(), ex);
			return false;
		}
 	}

    /* Atributo: DescripcionError 
  Recibe: Nada
  Guarda: el mensaje del error
  Obtiene: un string con la descripción del error*/
   public String getDescripcionError(){
        // Returns null until EncriptarArchivo has run, and an empty string after a success.
        return DescripcionError;
    }

}
