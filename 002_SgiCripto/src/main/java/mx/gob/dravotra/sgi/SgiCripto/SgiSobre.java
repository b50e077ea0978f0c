/*
 * Handles the three PKCS#7 content types, signed, enveloped and signed-and-enveloped, through one
 * class that delegates to Firmado, Ensobretado and FirmadoyEnsobretado. inicia parses a
 * ContentInfo from a stream, creates the matching handler and records its type in iTipoSobre.
 * procesa then calls that handler with the certificates and key supplied. genera builds a new
 * structure of the requested type into an output stream without touching iniciado or iTipoSobre,
 * so procesa still needs a prior inicia.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mx.gob.dravotra.sgi.SgiCripto.sobre.Ensobretado;
import mx.gob.dravotra.sgi.SgiCripto.sobre.Firmado;
import mx.gob.dravotra.sgi.SgiCripto.sobre.FirmadoyEnsobretado;
import mx.gob.dravotra.sgi.SgiCripto.sobre.Util;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509CertificateStructure;

public class SgiSobre{
	
	/**
	 * Values stored in iTipoSobre and accepted as tipoSobre by genera; 0 means no type has been
	 * set.
	 */
	public final static int TPKCS7_Firmado = 1;
	public final static int TPKCS7_Ensobretado = 2;
	public final static int TPKCS7_FirmadoYEnsobretado = 3;
	
	private boolean iniciado;
	private int    iTipoSobre;
	/**
	 * inicia sets only the handler that matches iTipoSobre; the others stay null or keep objects
	 * from earlier calls.
	 */
	private Firmado sobreFirmado;
	private Ensobretado sobreEnsobretado;
	private FirmadoyEnsobretado sobreFirmadoyEnsobretado;
		
	private void ver_SgiSobre(){
	}

	public SgiSobre()
	{
		iniciado = false;
		iTipoSobre = 0;		
		sobreFirmado = null;
		sobreEnsobretado = null;
		sobreFirmadoyEnsobretado = null;		
	}

	/**
	 * Reads only the first DER object from the stream and dispatches on its content type; an
	 * unknown type raises 4001 and a read error raises 4000. Returns true on success.
	 */
	public boolean inicia(InputStream fpOrigen)
		throws SgiCriptoException{
		
		ContentInfo cinfo = null;
		ASN1Sequence asn1seq = null;

		try{
			asn1seq = null;
	
	
			// Leyendo la estructura del Sobre
			ASN1InputStream ain = new ASN1InputStream(fpOrigen);
			DERObject dObj = null;
			dObj = ain.readObject();
			
			asn1seq = ASN1Sequence.getInstance(dObj);    		    	    	    	
			cinfo = new ContentInfo(asn1seq);
			if (cinfo.getContentType().equals(PKCSObjectIdentifiers.signedData)) {
				sobreFirmado = new Firmado();
				sobreFirmado.inicia(cinfo.getContent());
				iTipoSobre = TPKCS7_Firmado;
	    	    	    	
			} else if (cinfo.getContentType().equals(PKCSObjectIdentifiers.envelopedData)) {
				sobreEnsobretado = new Ensobretado();
				sobreEnsobretado.inicia(cinfo.getContent());
				iTipoSobre = TPKCS7_Ensobretado;
				
			} else if(cinfo.getContentType().equals(PKCSObjectIdentifiers.signedAndEnvelopedData)){
				sobreFirmadoyEnsobretado = new FirmadoyEnsobretado();
				sobreFirmadoyEnsobretado.inicia(cinfo.getContent());
				iTipoSobre = TPKCS7_FirmadoYEnsobretado;
				
			} else {
				throw new SgiCriptoException("Tipo de Sobre desconocido.", 
					4001);
			}
			iniciado = true;
		}catch(IOException e){
			throw new SgiCriptoException("Error al leer la estructura del Sobre.", 
				4000);	
		}
	return iniciado;
	}

	
	/**
	 * Requires a successful inicia, else 4002. Signed data takes the titular certificate
	 * optionally and passes its structure when present; enveloped data uses certTitular
	 * unconditionally; signed-and-enveloped fills ECert only when both certificates are given, and
	 * fills ECertFirmado whenever certDestinatarios is given.
	 */
	public void procesa(SgiCertificado certTitular, SgiCertificado certDestinatarios, SgiLlavePrivada llavePriv,
							OutputStream fpOrigen) throws SgiCriptoException {
		
		try{
			if (iniciado == false) {
				throw new SgiCriptoException("Sobre no se ha iniciado.", 
					4002);
			}
			switch(iTipoSobre){

 				case TPKCS7_Firmado: {
					X509CertificateStructure ECert = null;
					if (certTitular != null){
		            	DEREncodableVector encCerts = Util.certificados(new SgiCertificado[]{certTitular});
						ECert = (X509CertificateStructure)encCerts.get(0);
					}	            
					sobreFirmado.procesa(fpOrigen, ECert);
					ECert = null;
 			
				}break;

    	                 
				case TPKCS7_Ensobretado: {
					DEREncodableVector encCerts = Util.certificados(new SgiCertificado[]{certTitular});
	        		X509CertificateStructure ECert = (X509CertificateStructure)encCerts.get(0);            
	        		ECert = (X509CertificateStructure)encCerts.get(0);              
					sobreEnsobretado.procesa(ECert, llavePriv, fpOrigen);
					encCerts = null;
					ECert = null;
                                
				}break;

				case TPKCS7_FirmadoYEnsobretado: {
					X509CertificateStructure ECert = null;
					X509CertificateStructure ECertFirmado = null;
					if (certTitular != null && certDestinatarios != null){
						DEREncodableVector encCerts = Util.certificados(new SgiCertificado[]{certTitular});
						ECert = (X509CertificateStructure)encCerts.get(0);		
						encCerts = Util.certificados(new SgiCertificado[]{certDestinatarios});
						ECertFirmado = (X509CertificateStructure)encCerts.get(0);
					}else if(certDestinatarios != null){
						DEREncodableVector encCerts = Util.certificados(new SgiCertificado[]{certDestinatarios});
						ECertFirmado = (X509CertificateStructure)encCerts.get(0);   
					}
            		sobreFirmadoyEnsobretado.procesa(fpOrigen, ECert, ECertFirmado,llavePriv);
 					ECert = null;
					ECertFirmado = null;
				}break;	            
			}			
		}catch(IOException e){
			throw new SgiCriptoException("Sobre no procesado.", 
				4002);				
		}
	}

	/**
	 * Counts signers from cert, or from certDestinatarios when cert is null, and gives each signer
	 * SgiDigest.SHA1. Example: two signer certificates produce tiposFirmado {SHA1, SHA1}. A
	 * tipoSobre outside 1 to 3 matches no case and writes nothing.
	 */
	public void genera(SgiCertificado[] cert, SgiLlavePrivada[] llavePriv, InputStream fpDestino, 
						int tipoAlgSimetrico, OutputStream fpOut, int tipoSobre,  
						SgiCertificado[] certDestinatarios)
		throws SgiCriptoException{

		int nDestinatarios = 0;
		if (cert != null)
			nDestinatarios = cert.length;
		else if (certDestinatarios != null)
			nDestinatarios = certDestinatarios.length;

		// Todos los firmantes usan el mismo tipo de firma
		int[] tiposFirmado = new int[nDestinatarios];
		for(int i=0;i<nDestinatarios;i++)
			tiposFirmado[i] = SgiDigest.SHA1;

		try{
			// Each case replaces the stored handler with a new one, so an earlier inicia result of
			// the same type is lost.
			switch(tipoSobre){

        		case TPKCS7_Firmado: {
	                sobreFirmado = new Firmado();
		            sobreFirmado.generaFirmado(cert, llavePriv, tiposFirmado, fpDestino, fpOut);
	    	        
				}break;

                case TPKCS7_Ensobretado: {
				    sobreEnsobretado = new Ensobretado();
					sobreEnsobretado.generaEnsobretado(certDestinatarios, tipoAlgSimetrico, fpDestino, fpOut);
            	        
				}break;

	 			case TPKCS7_FirmadoYEnsobretado: {   
	    			sobreFirmadoyEnsobretado = new FirmadoyEnsobretado();
			        sobreFirmadoyEnsobretado.generaFirmadoyEnsobretado(certDestinatarios, cert, llavePriv, 
			        							tipoAlgSimetrico,fpDestino, tiposFirmado,  fpOut);	        	        
				}break;
	    	}
		}catch(IOException ioe){
			throw new SgiCriptoException("Sobre no generado. " + ioe.getMessage() , 
				4002);				
		}
	}
	
}
