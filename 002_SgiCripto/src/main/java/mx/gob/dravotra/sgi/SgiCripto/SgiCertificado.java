package mx.gob.dravotra.sgi.SgiCripto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.X509CertificateObject;

/**
* Objeto Certificado
*/
public class SgiCertificado {
	/** FIEL */
	public static final int FIEL= 0x1;
    /** SELLO */
    public static final int SELLO= 0x2;
    /** Desconocido */
    public static final int DESCONOCIDO= 0x3;
    /** TC_UTF8= UTF8 */
    public static final int TC_UTF8= 0x1;
    /** TC_ASCII= ASCII */
    public static final int TC_ASCII=   0x0;
    /**
     * Order follows the KeyUsage bits 0 to 8. getKeyUsageExt indexes by bit number, and getType
     * relies on positions 0, 1, 3 and 4.
     */
    private static final String[] keyUsageNames =
	{ "digitalSignature", "nonRepudiation", "keyEncipherment",
		"dataEncipherment", "keyAgreement", "keyCertSign",
		"cRLSign", "encipherOnly", "decipherOnly" };
    /**
     * Constantes para NetscapeCertType
     * SSLClient, SSLServer, S/MIME, Object Signing, Reserved
     * SSL CA, S/MIME CA y Object Signing CA
     * */
    private static final String[] keyNetscape =
	{ "SSLClient", "SSLServer", "S/MIME", "Object Signing",
    		"Reserved", "SSL CA", "S/MIME CA","Object Signing CA" };
    private void ver_SgiCertificado(){
    }
    private boolean iniciado= false;
    private int tipCadena = -1;
    private BufferedInputStream certb = null;
    int tam = 0;
    /**
     * Este método permite obtener una instancia de SgiCertificado
     * @return instancia
     */
    public static SgiCertificado getInstance(){
    	return new SgiCertificado();
    }
    
    
    /**
     * Método para iniciar el objeto Certificado
     * @param tipCadena Método para decir si puede recibir "UTF8","ASCII"
     * @param cert Buffer con el certificado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     */
    public void inicia(int tipCadena,InputStream cert)throws SgiCriptoException{
    	try{
    		// All getters reparse from this one buffered stream, so the caller's stream must stay
    		// open while the object is used. Concurrent calls would interleave marks and resets on
    		// it.
    		certb =  new BufferedInputStream(cert);
    		// tam is the mark read limit and the buffer size for every later reparse. It must
    		// cover the whole certificate, or reset can fail once more than tam bytes have been
    		// read.
    		tam= certb.available();
    		this.tipCadena= tipCadena;
    		iniciado= true;
    	}catch(IOException io){
    		throw new SgiCriptoException("Error al leer del InputStream ",115);
    	}
    }
    
    /**
     * Este método regresa el numero de serie del certificado
     * @return numero de serie
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     */
    public String getNumSerie() throws SgiCriptoException {
    	// Serial bytes are two's-complement big-endian and are decoded as text in the platform
    	// charset, not printed as a number: bytes 0x33 0x30 give "30". A serial whose top bit is
    	// set gets a leading 0x00 byte.
    	if (iniciado)
    		return new String(cargaObjX_509().getSerialNumber().toByteArray());
    	else 
    		throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Este método regresa la vigencia inicial del certificado.
     * @return Cadena con el formato "yyMMddHHmmssZ"
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     */
    public String getVigenciaInicial() throws SgiCriptoException {
    	if (iniciado) {
    		Date fecha =cargaObjX_509().getNotBefore();
		    // A new formatter is made per call, as SimpleDateFormat is not thread-safe. UTC makes
		    // the appended Z accurate. yy keeps two digits, so years a century apart look the
		    // same.
		    DateFormat dateformat = new SimpleDateFormat("yyMMddHHmmss");
		    dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
    		return dateformat.format(fecha)+"Z";
    	}
    	else 
    		throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }  
    
    /**
     * Este método regresa la vigencia final del certificado.
     * @return Cadena con el formato "yyMMddHHmmssZ"
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     */
    public String getVigenciaFinal() throws SgiCriptoException {
    	if (iniciado) {
    		Date fecha =cargaObjX_509().getNotAfter();
		    DateFormat dateformat = new SimpleDateFormat("yyMMddHHmmss");
		    dateformat.setTimeZone(TimeZone.getTimeZone("UTC"));
    		return dateformat.format(fecha)+"Z";
    	}
    	else 
    		throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }  
    
    
	/**
	 * Este método regresa el tipo del certificado (por ejemplo "X.509").
	 * @return Tipo del certificado
	 * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
	 */
	public String getTipo() throws SgiCriptoException {
		if (iniciado)
			return cargaObjX_509().getType();
		else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
	}
    
    /**
     * posicion indexes the TBSCertificate SEQUENCE. With the explicit version field present (v2
     * and v3), 3 is the issuer Name and 5 the subject Name. A v1 certificate without that field
     * shifts both down by one. Only the OID from getIdenEmisor is used; the abbreviation is
     * ignored.
     */
    private String getDatosEmisorSujeto(int posicion,int pos) throws SgiCriptoException{
    	if (iniciado) {
    		return buscaAtrib(posicion, getIdenEmisor(pos)[0]);
    	}
	    else 
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000); 
    }
    
    /**
     * Este método regresa el dato del emisor solicitado. Los identificadores posibles son:
     * 20 - CN 
     * 21 - OID
     * 23 - O 
     * 24 - OU 
     * 25 - E 
     * 26 - STREET 
     * 27 - POSTALCODE 
     * 28 - C 
     * 29 - ST 
     * 30 - L
     * @param id de los datos del emisor
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Cadena solicitada
     */
    public String getEmisor(int id) throws SgiCriptoException{
		if (iniciado){
			return(getDatosEmisorSujeto(3, id));
		}
		// Unlike the other getters, an uninitialised object returns null here instead of throwing.
		return (null);
    }    

    /**
     * Este método regresa el dato del titular solicitado, los posibles identificadores(valores en el objeto Certificado) son:
     * 20 - CN  
     * 21 - OID 
     * 23 - O 
     * 24 - OU 
     * 25 - E 
     * 26 - STREET 
     * 27 - POSTALCODE 
     * 28 - C 
     * 29 - ST
     * 30 - L 
     * @param id Identificador de los datos del titular
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Cadena con la información del titular requerida.
     */
    public String getTitular(int id) throws SgiCriptoException{
		return(getDatosEmisorSujeto(5, id));
    }    
    
    /**
     * Este método regresa el emisor del certificado en formato OID      
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Nombre del emisor
     */
    public String getEmisor() throws SgiCriptoException{
    	if (iniciado) {	
			// Both encodings give the same result. tipCadena only decides whether the call is
			// allowed, and any value other than TC_UTF8 or TC_ASCII throws 116.
			if (tipCadena== SgiCertificado.TC_UTF8){
				return(cargaObjX_509().getIssuerDN().getName().toString());
			} else if (tipCadena== SgiCertificado.TC_ASCII){
				return(cargaObjX_509().getIssuerDN().getName().toString());
			} else {
				throw new SgiCriptoException("Codificacion no soportada.",116); 
			}
    	} else {
		    throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    	}
    }    

    /**
     * Este método regresa el titular del certificado en formato OID 
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Cadena con el Titular en Formato OID */
    public String getTitular() throws SgiCriptoException{
		if (iniciado){	
			if (tipCadena==SgiCertificado.TC_UTF8){
				return(cargaObjX_509().getSubjectDN().getName().toString());
			} else if (tipCadena == SgiCertificado.TC_ASCII){
				return(cargaObjX_509().getSubjectDN().getName().toString());
			} else {
				throw new SgiCriptoException("Codificacion no soportada.",116); 
			}
		} else {
	 	   throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);		
		}
    }    

    /**
     * Método para obtener las Restricciones Básicas del certificado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return true si es una AC con longitud de ruta 0, false si no.
     */
    public boolean getBasicConstraints() throws SgiCriptoException{
		boolean es = false;
		if (iniciado){
			// getBasicConstraints returns -1 for a non-CA and the path length limit for a CA
			// (Integer.MAX_VALUE when unlimited). This is therefore true only for a CA whose
			// pathLenConstraint is 0.
			if(cargaObjX_509().getBasicConstraints()==0){
				es= true;
			}
			return es;
		} else
		    throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }    
   
    /**
     * Este método regresa el valor de la extensión solicitada
     * @param idExt Identificador de la extensión
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Valor de la extensión en Octet String.
     */
    public byte[] getExtension(int idExt) throws SgiCriptoException{
    	// Returns the DER OCTET STRING of the extension value, tag and length included, and never
    	// null. An unsupported id throws 112 and an absent extension throws 104.
    	byte[] datos= null;
		if (iniciado){
			String id= getIdentificador(idExt);
			if (id!= null)
				datos= cargaObjX_509().getExtensionValue(id);
			else
				throw new SgiCriptoException("No se obtuvo el identificador.",104);			
			if (datos== null)
				throw new SgiCriptoException("No se obtuvo la extension.[ "+id+" ]",104);
		} else
	 	   throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
		return(datos);
    }    
    /**
     * Método para obtener la Extension SubjectKeyIdentifier
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Extensión del Certificado
     * */
    public byte[] getSubjectKeyIdentifier() throws SgiCriptoException{
		byte[] extvalor= null;
		byte[] extencoded= null;
		DEROctetString extvOctets= null;
		SubjectKeyIdentifier skidObj= null;
		if (iniciado){
			try{
				extvalor= cargaObjX_509().getExtensionValue(X509Extensions.SubjectKeyIdentifier.getId());
				if (extvalor!= null){
					extvOctets= (DEROctetString) new ASN1InputStream(new ByteArrayInputStream(extvalor)).readObject();
					skidObj= new SubjectKeyIdentifier(extvOctets);
					// getKeyIdentifier returns the contents of the outer OCTET STRING, which is
					// still the DER of the inner OCTET STRING. Dropping two bytes assumes a
					// one-byte length, so the identifier must be under 128 bytes. A 20-byte
					// identifier arrives as 22 bytes starting 04 14.
					extencoded= skidObj.getKeyIdentifier();

					// Se omiten la etiqueta y la longitud del OCTET STRING interno
					byte[] val= new byte[extencoded.length-2];
					System.arraycopy(extencoded,2,val,0,extencoded.length-2);
					return val;
				} else {
					// This exception is not an IOException, so it passes the catch below
					// unchanged.
					throw new SgiCriptoException("El certificado no cuenta con SubjectKeyIdentifier.",104);
				}
			}catch(IOException io){
				throw new SgiCriptoException("No se pudo obtener el SubjectKeyIdentifier.",104);
			}
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Método para obtener la extensión AuthorityKeyIdentifier
     * @return Extensión con el Authority Key Identifier
     * @param id OID de la extensión
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * */
    public byte[] getAuthorityKeyIdentifier(String id) throws SgiCriptoException{
		byte[] extvalor= null;
		DEROctetString v= null;
		DERSequence seq= null;
		AuthorityKeyIdentifier SkidObj= null;
		if (iniciado){
			try{
				// id is an extension OID in dotted form whose value must decode to an
				// AuthorityKeyIdentifier SEQUENCE.
				extvalor= cargaObjX_509().getExtensionValue(id);
				// The outer OCTET STRING is unwrapped here by hand, so unlike
				// getSubjectKeyIdentifier the result has no tag or length bytes.
				v= (DEROctetString) new ASN1InputStream(new ByteArrayInputStream(extvalor)).readObject();
				seq=  (DERSequence) new ASN1InputStream(new ByteArrayInputStream(v.getOctets())).readObject();
				SkidObj = new AuthorityKeyIdentifier(seq);
				// getKeyIdentifier is null when the extension carries no keyIdentifier field, so
				// callers get null rather than an exception.
				return(SkidObj.getKeyIdentifier());
			}catch(IOException io){
				throw new SgiCriptoException("No se obtuvo el AuthorityKeyIdentifier.",104);
			}
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Método para obtener la Extension AuthorityKeyIdentifier
     * @return Extension con el Authority Key Identifier
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * */
    public byte[] getAuthorityKeyIdentifier() throws SgiCriptoException{
		byte[] extvalor= null;
		DEROctetString v= null;
		DERSequence seq= null;
		AuthorityKeyIdentifier SkidObj= null;
		if (iniciado){
			try{
				extvalor= cargaObjX_509().getExtensionValue(X509Extensions.AuthorityKeyIdentifier.getId());
				v= (DEROctetString) new ASN1InputStream(new ByteArrayInputStream(extvalor)).readObject();
				seq=  (DERSequence) new ASN1InputStream(new ByteArrayInputStream(v.getOctets())).readObject();
				SkidObj = new AuthorityKeyIdentifier(seq);
				return(SkidObj.getKeyIdentifier());
			}catch(IOException io){
				throw new SgiCriptoException("No se obtuvo el AuthorityKeyIdentifier.",104);
			}
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Método para obtener el KeyUsage Extension Certificate
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Lista con los strings KeyUsage
     * */
    public List getKeyUsageExt() throws SgiCriptoException{
		List lista= null;
		boolean[] ext= null;
		if (iniciado) {
			ext= cargaObjX_509().getKeyUsage();
			if (ext!= null) {
				lista= new ArrayList();
				// An extension with no bits set gives an empty list; only an absent extension
				// throws.
				for (int i= 0; i < ext.length; i++) {
					if (ext[i]) {
						lista.add(keyUsageNames[i]);
					}
				}
				return lista;
			} else
				throw new SgiCriptoException("No se obtuvo la extension KeyUsage.",104);
	    } else 
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }

    /**
     * Método para obtener la versión del certificado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Version del Certificado
     * */
    public int getVersion() throws SgiCriptoException{
		if (iniciado){
			return(cargaObjX_509().getVersion());	
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Este método regresa la llave pública del certificado.
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Llave Pública
     * */
    public PublicKey getLlave() throws SgiCriptoException{
    	if (iniciado) {
    		return cargaObjX_509().getPublicKey();
    	}
    	else 
    		throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }
    
    /**
     * Este método obtiene el oid y la abreviatura del dato del certificado
     * requerido.
     * @param emisor Identificador del dato solicitado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Arreglo con el OID y la abreviatura del atributo
     */
    private String[] getIdenEmisor(int emisor) throws SgiCriptoException{
        String [] lista= new String[2];
        // Ids 21 and 20 both map to the CN OID, 31 repeats 1, and 32 repeats 2. Any id not listed,
        // including 22, throws 112. Only lista[0] is read by getDatosEmisorSujeto.
        switch(emisor){
            case 0: // UnstructuredName
            	lista[0]= "1.2.840.113549.1.9.2"; // OID
            	lista[1]= "*";
                break;
            case 1: // UniqueIdentifier
            	lista[0]= "2.5.4.45"; // OID
            	lista[1]= "*";
                break;
            case 2: // SerialNumber
            	lista[0]= "2.5.4.5"; // OID
            	lista[1]= "*";
                break;
            case 20: // CN
            	lista[0]= "2.5.4.3"; // OID
            	lista[1]= "CN"; 
                break;
            case 21: // OID
            	lista[0]= "2.5.4.3"; // OID
            	lista[1]= "*";
                break;
            case 23: // O
            	lista[0]= "2.5.4.10"; // OID
            	lista[1]= "O";
                break;
            case 24: // OU
            	lista[0]= "2.5.4.11"; // OID
            	lista[1]= "OU";
                break;
            case 25: // E
            	lista[0]= "1.2.840.113549.1.9.1"; // OID
            	lista[1]= "*";
                break;
            case 26: // STREET
            	lista[0]= "2.5.4.9"; // OID
            	lista[1]= "*";                
                break;
            case 27: // POSTALCODE
            	lista[0]= "2.5.4.17"; // OID
            	lista[1]= "*";                
                break;
            case 28: // C
            	lista[0]= "2.5.4.6"; // OID
            	lista[1]= "C";                
                break;
            case 29: // ST
            	lista[0]= "2.5.4.8"; // OID
            	lista[1]= "ST";                
                break;
            case 30: // L
            	lista[0]= "2.5.4.7"; // OID
            	lista[1]= "L";                
                break;
            case 31: // UniqueIdentifier
            	lista[0]= "2.5.4.45"; // OID
            	lista[1]= "*";
                break;
            case 32: // SerialNumber
            	lista[0]= "2.5.4.5"; // OID
            	lista[1]= "*";
                break;
            default: 
            	throw new SgiCriptoException("Identificador de Emisor no soportado.", 112);                
        }
        return lista;
    }
    
    /**
     * Este método obtiene el identificador de la extensión requerida. 
     * @param idExt Identificador de la Extensión.
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Identificr de la extensión a utilizar.
     *  */
    private String getIdentificador(int idExt) throws SgiCriptoException{
        String valor= null;
        switch (idExt){
            case 0: // AuthorityKeyIdentifier
                valor= X509Extensions.AuthorityKeyIdentifier.getId();
                break;
            case 1: // SubjectKeyIdentifier
                valor= X509Extensions.SubjectKeyIdentifier.getId();
                break;
            case 2: // KeyUsageExt
                valor= X509Extensions.KeyUsage.getId();
                break;
            case 3: // RestriccionesBasicasExt.
                valor= X509Extensions.BasicConstraints.getId();
                break;
            case 4: // Propositos de uso 
            	valor= X509Extensions.ExtendedKeyUsage.getId();
            	break;
            case 5: // Distribución de CRLs
            	valor= X509Extensions.CRLDistributionPoints.getId();
            	break;
            case 6: // Acceso a información de autoridad. 
            	valor= X509Extensions.AuthorityInfoAccess.getId();
            	break;
            case 7: // Extension Certificate Policies
            	valor= X509Extensions.CertificatePolicies.getId();
            	break;
            case 8: // NetscapeTypeCert
            	valor= "2.16.840.1.113730.1.1"; // Extension Netscape de Certificados Comerciales.
            	break;
            default:
               throw new SgiCriptoException("Identificador de Extension no soportado.", 112);
        } 
        return(valor);
    }

    /**
     * Este método regresa una lista de NetscapeCertType del certificado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Lista con los Propositos de uso del certificado.
     * SSLClient, SSLServer, S/MIME, Object Signing, Reserved,
     * SSL CA, S/MIME CA y Object Signing CA */
    public List getNetscapeTypeCert() throws SgiCriptoException{
		boolean[] ext= null;
		if (iniciado) {
			// getExtension returns the DER OCTET STRING that wraps the BIT STRING. With one-byte
			// lengths its bytes are 04 len 03 len unused-bits data, so index 5 is the first data
			// byte. For example 04 04 03 02 05 A0 gives 0xA0, which sets SSLClient and S/MIME. A
			// missing extension throws code 104 here.
			byte[] extnv= getExtension(Extensiones.Ext_netscapeCertType);
			ext= new boolean[8];
			// Bit 0 of the BIT STRING is the most significant bit, 0x80, so ext[i] lines up with
			// keyNetscape[i].
			ext[0]= (extnv[5]& (byte) 0x80)==(byte) 0x80;
			ext[1]= (extnv[5]& (byte) 0x40)==(byte) 0x40;
			ext[2]= (extnv[5]& (byte) 0x20)==(byte) 0x20;
			ext[3]= (extnv[5]& (byte) 0x10)==(byte) 0x10;
			ext[4]= (extnv[5]& (byte) 0x08)==(byte) 0x08;
			ext[5]= (extnv[5]& (byte) 0x04)==(byte) 0x04;
			ext[6]= (extnv[5]& (byte) 0x02)==(byte) 0x02;
			ext[7]= (extnv[5]& (byte) 0x01)==(byte) 0x01;
			List lista= new ArrayList();
			for (int i= 0; i < ext.length; i++) {
				if (ext[i]) {
					lista.add(keyNetscape[i]);
				}
			}
			return lista;	    
	    } else 
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado.",1000);
    }    

    /**
     * Método para obtener el objeto RSA del certificado
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return Llave RSA Publica del Certificado */
	public RSAPublicKey getRSAPublicKey() throws SgiCriptoException{
		if (iniciado){
			// Non-RSA keys fail this cast with ClassCastException, not SgiCriptoException.
			return (RSAPublicKey) getLlave();			
		} else {
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000);
		}
	}

	/**
     * Método para comprar la llave pública con la llave privada (RSA)
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * @return true si corresponde, false de lo contrario.
     * @param llavePrivada Objeto SgiLlavePrivada
     * */
    public boolean correspondeciaConLlavePrivada(SgiLlavePrivada llavePrivada) throws SgiCriptoException{
		boolean correspondencia= false;
		if (iniciado) {
			if (llavePrivada!= null) {
				// Only the moduli are compared; the exponents are not checked.
				if ((getRSAPublicKey().getModulus()).compareTo((llavePrivada.getRSAPrivateKey()).getModulus())== 0) {
					correspondencia= true;
				}
				return correspondencia;
			} else {
		    	throw new SgiCriptoException("Objeto SgiLlavePrivada no iniciado.",-0x4);
		    }
		} else
	 	   throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000);		
    }
        
    /**
     * Método que obtiene el Tipo del Certificado
     * @return Valor del Tipo(Ambiguo,Certificado de Autenticación ó Sello Digital)
     * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
     * */
    public int getType() throws SgiCriptoException {
		int tipoCert= SgiCertificado.DESCONOCIDO;
		Object valor= null;
		if (iniciado) {
			try {
				// Any of these checks that finds a missing extension throws, and the catch below
				// returns the type decided so far. getExtension and getSubjectKeyIdentifier throw
				// rather than return null, so those two null tests never fail.
				if (!getBasicConstraints() &&
						getSubjectKeyIdentifier() != null &&
						getExtension(Extensiones.Ext_crl_distribution_points) != null &&
						getExtension(Extensiones.Ext_info_access) != null &&
						getAuthorityKeyIdentifier() != null) {
					valor= getKeyUsageExt();
					if (valor != null) {
						List lista= (List) valor;
						// digitalSignature and nonRepudiation are required. Adding
						// dataEncipherment and keyAgreement makes it FIEL, otherwise SELLO.
						// Lacking either of the first two leaves DESCONOCIDO here.
						if (	lista.contains(keyUsageNames[0]) &&
								lista.contains(keyUsageNames[1])) {
							if (	lista.contains(keyUsageNames[3]) &&
									lista.contains(keyUsageNames[4])) {
								tipoCert= SgiCertificado.FIEL;
							} else {
								tipoCert= SgiCertificado.SELLO;
							}
						}
			
						// SSLClient plus S/MIME in the Netscape type forces FIEL even when key
						// usage did not match. Without that extension getNetscapeTypeCert throws,
						// and the key usage verdict already in tipoCert is returned.
						List tiposNetscape= getNetscapeTypeCert();
						if (tiposNetscape != null && tiposNetscape.contains(keyNetscape[0]) && tiposNetscape.contains(keyNetscape[2])) {
							tipoCert= SgiCertificado.FIEL;
						}
					} 
				} 
				return tipoCert;
			} catch (SgiCriptoException e) {
		 	   // Returns the local value, so a type assigned before the failing call survives.
		 	   return tipoCert;
			}
		} else 
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000);		
    }
    
	/**
	 * Método para obtener el objeto X509CertificateObject del certificado a trabajar
	 * @return Objeto con el certificado a analizar
	 * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException */
	public X509CertificateObject cargaObjX_509() throws SgiCriptoException{
		// Every call reparses the certificate from the stream and builds a new object.
		X509CertificateStructure estructura= null;
		X509CertificateObject certObj= null;
		try{
			estructura= getX509Certificate();
			certObj= new X509CertificateObject(estructura);
			return certObj;
		}catch(CertificateParsingException cpe){
			throw new SgiCriptoException(cpe.getMessage(),1000); 
		}
	}
   
	/**
	 * Método que marca y reinicia el stream recibido
	 * @param cert Stream a marcar y reiniciar.
	 * @throws SgiCripto.SgiCriptoException
	 * */
	public void cargaCert(BufferedInputStream cert) throws SgiCriptoException{
		try{
			// Marks and resets at once, so the stream position is left unchanged.
			cert.mark(tam);
			if (cert.markSupported())
				cert.reset();
		}catch(Exception e){
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado. "+e.getMessage(),1000);
		}
	}
	
	/**
	 * Método para buscar el atributo requerido dentro del certificado
	 * @param posicion Lugar a donde ir en el certificado.
	 * @param atributo Objeto Identificador
	 * @return regresa un String con el valor del atributo encontrado, o null si no existe.
	 * @throws mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException
	 */
	private String buscaAtrib(int posicion,String atributo) throws SgiCriptoException{
		ASN1Set dibObj= null;
		ASN1InputStream ais= null;
		ASN1Sequence Obj= null;
		String atribValor= null;
		DERObject cert= null;
		byte[] buf= null;
		try{
			buf= new byte[tam];
			// Mark before reading and reset after, so the shared stream is back at its start for
			// the next method. Every reader of certb keeps this order.
			certb.mark(tam);
			certb.read(buf);
			certb.reset();
			ais = new ASN1InputStream(buf);
			cert= ais.readObject();
			ais.close();
	
			// The Certificate SEQUENCE holds TBSCertificate at element 0. The Name at posicion is
			// a SEQUENCE of RDN SETs, each holding type/value SEQUENCEs.
			ASN1Sequence ts= ASN1Sequence.getInstance(cert);
			ASN1Sequence ts2= (ASN1Sequence) ts.getObjectAt(0);
			Obj= (ASN1Sequence) ts2.getObjectAt(posicion);
			
			for (int i= 0; i < Obj.size();i++){
				dibObj = (DERSet) Obj.getObjectAt(i);
				for(int k= 0; k < dibObj.size(); k++){
					ASN1Sequence dibVal= (ASN1Sequence) dibObj.getObjectAt(k);
					// Matching is on the dotted OID string and the first match wins. A Name with
					// several values for one attribute yields only the first, and an absent
					// attribute yields null.
					if (dibVal.getObjectAt(0).toString().compareTo(atributo)== 0) {
						atribValor= dibVal.getObjectAt(1).toString();
						return atribValor;
					}
				}
			}
			return null;
		}catch(IOException e){
			throw new SgiCriptoException(e.getMessage(),1000);
		}
	}

	/**
	 * Método para obtener la estructura con información del certificado recibido.
	 * @throws SgiCripto.SgiCriptoException
	 * @return Regresa un objeto de tipo X509CertificateStructure, representando el X.509 del certificado recibido. 
	 * */
	public X509CertificateStructure getX509Certificate() throws SgiCriptoException {
		if (iniciado) {
			DERObject cert= null;
			ASN1InputStream ais= null;
			X509CertificateStructure x= null;		
			try {
				certb.mark(tam);
				// Lee la estructura ASN.1 del certificado.
				ais= new ASN1InputStream(certb);
				cert= ais.readObject();
				x= X509CertificateStructure.getInstance(cert);
				certb.reset();
			       return(x);
			} catch (IOException e) {
				throw new SgiCriptoException(e.getMessage(),1000);
		    }
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000);
	}
    
    
    /**
     * Métodos para obtener el objeto X509Certificate
     * */
    public X509Certificate getX509_Certificate() throws SgiCriptoException {
		if (iniciado) {
			X509Certificate certObj= null;
			CertificateFactory cf= null;
			try {
				certb.mark(tam);
				cf = CertificateFactory.getInstance("X.509");
				// CertificateFactory consumes from certb, and the reset rewinds it within the tam
				// read limit.
				certObj= (X509Certificate) cf.generateCertificate(certb);
				certb.reset();
			    return certObj;	
			} catch(CertificateException ce) {
				throw new SgiCriptoException(ce.getMessage(),1000);
		    } catch(IOException e) {
			    throw new SgiCriptoException(e.getMessage(),1000);
		    }
		} else
			throw new SgiCriptoException("Objeto SgiCertificado no iniciado",1000);
    }
}
