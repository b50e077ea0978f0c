package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import mx.gob.dravotra.sgi.SgiCripto.AlgSimetrico;
import mx.gob.dravotra.sgi.SgiCripto.CCifrado;
import mx.gob.dravotra.sgi.SgiCripto.CCifradoSimetrico;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCripto;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.util.io.Streams;

/*
 * Given a set of public keys, generates a CMS EnvelopedData structure,
 * and parses that structure.
 * 
 * Entrada: EnvelopedData ASN1 Sequence
 *   KeyTransportRecipientInfo
 *   RecipientIdentifier
 *   KeyTransportEncryptedKey
 *   KeyContentencryptionAlgorithm
 *   objectIdentifier
 *    entryptedBlob
 * Salida: data en blob
 *
 * 
 * *** Por ahora soporta 1 solo registro
 * ***
 */

public class Ensobretado {
	/**
	 * Filled by inicia. procesa and getRecipientsInfo() read these fields, so they must not be
	 * used before inicia has run.
	 */
	private EncryptedContentInfo encryptedContentInfo = null;
	private DERSet destinatarios = null;
	private int idenSimetrico;
	
	private boolean iniciado = false;

/**
 * d must be the EnvelopedData SEQUENCE itself, not the ContentInfo wrapper that generaEnsobretado
 * writes. The recipient set must be DER-encoded, or the DERSet cast fails. This method always
 * returns true; any failure surfaces as an exception.
 */
public boolean inicia(DEREncodable d) throws SgiCriptoException {
	
	EnvelopedData env= new EnvelopedData((ASN1Sequence)d);
	
	this.encryptedContentInfo = env.getEncryptedContentInfo();
	this.destinatarios = (DERSet) env.getRecipientInfos();
	// The symmetric algorithm id is read from the content encryption algorithm here, so procesa
	// can later name the recovered key.
	this.idenSimetrico= getIdenSimetrico(encryptedContentInfo);

	iniciado = true;
	return true;
}

/*
 * Procesa un EvelopedData y devuelve los datos
 * En este caso el destinatario se espera que figure y tenga el mismo
 * certificado que el cifrador (certificado pub)
 */
public void procesa(X509CertificateStructure cert, SgiLlavePrivada prk, 
		OutputStream portador) throws SgiCriptoException, IOException {

	// inicia must have run first; otherwise this throws error 2001.
	if (! iniciado) throw new SgiCriptoException("Sobre no iniciado.",
			2001);

	// Passing null for the EncryptedContentInfo keeps the algorithm id found by inicia.
	Key idkey = 
		getLlaveSimetrica(cert, prk, getRecipientsInfo(),null);
		byte[] inputBytes = getContent(idkey, encryptedContentInfo);
	portador.write(inputBytes);
}
/**
 * Genera el RecipientInfo con la llave cifrada para el destinatario.
 */
private RecipientInfo destinatarioInfo(X509CertificateStructure certDest,
		AlgorithmIdentifier identifier,
		ASN1OctetString bs) {

    // Recipients are always identified by issuer and serial number. getLlaveCifradaDest matches on
    // the same pair.
    IssuerAndSerialNumber info = 
    	new IssuerAndSerialNumber(certDest.getIssuer(), 
    			certDest.getSerialNumber().getValue());
    RecipientIdentifier riden = new RecipientIdentifier(info);
    
    KeyTransRecipientInfo kinfo = new KeyTransRecipientInfo (riden,
    		identifier,bs);
    RecipientInfo rinfo = new RecipientInfo(kinfo);

	return rinfo;
}
/**
 * Genera el ensobretado con un OutPut stream
 * @param certDest Certificado del destinatario del sobre
 * @param idAlgoritmo Clave del algoritmo de cifrado simetrico
 * @param in Bytes a ensobretar
 * @param out Salida para almacenar el ensobre generado
 * @throws SgiCriptoException
 */
public void generaEnsobretadoMod(SgiCertificado[] certDest, int idAlgoritmo,
		InputStream in, OutputStream out)
throws SgiCriptoException {
	try{
		// Uso el OutPutStream como me los dan
		CMSEnvelopedDataStreamGenerator generador = 
				new CMSEnvelopedDataStreamGenerator();
		
		for (int j = 0; j < certDest.length; j++) {
	    	generador.addKeyTransRecipient(certDest[j].getX509_Certificate());
	    }
        // Needs the "BC" provider registered; otherwise the NoSuchProviderException becomes error
        // 2002.
        OutputStream cmsOut = generador.open(out, 
        		AlgSimetrico.getAlgoritmoObjId(idAlgoritmo).getId(), "BC");
        Streams.pipeAll(in,cmsOut); 
        // Closing the CMS stream writes the trailing parts of the envelope; without it the output
        // is truncated.
        cmsOut.close();
  	}catch (NoSuchProviderException npe) { 	throw new SgiCriptoException(
			"No se encontro algoritmo. "+npe.getMessage(),
			2002);
	}catch (NoSuchAlgorithmException nse) { throw new 
		SgiCriptoException("No se encontro algoritmo. "+nse.getMessage(),
		2003);
	}catch (CMSException nse) { throw new SgiCriptoException(
			"Error al crear el sobre. "+nse.getMessage(),
			2005);
	}catch (IOException e) {throw new SgiCriptoException("Error IO. "+e.getMessage(),
			2006);}
	
}
/**
 * Genera el ensobretado con un OutPut stream
 * @param certDest Certificado del destinatario del sobre
 * @param idAlgoritmo Clave del algoritmo de cifrado simetrico
 * @param in Bytes a ensobretar
 * @param out Salida para almacenar el ensobre generado
 * @throws SgiCriptoException
 */
public void generaEnsobretado(SgiCertificado[] certDest, int idAlgoritmo,
		InputStream in, OutputStream out)
	throws SgiCriptoException {
	// A fresh random key is generated for every envelope and shared by all of its recipients.
	Key key = generaLlaveSimetrica(idAlgoritmo);
	DERSequence encryptedContentInfo;
	
	// The whole input is read into memory.
	encryptedContentInfo = getEncryptedContentInfo(in,key, idAlgoritmo);
	DERSequence envData = getEnvelopedData(getRecipientsInfo(certDest,
			idAlgoritmo,key),encryptedContentInfo);

	// Wraps the EnvelopedData in a ContentInfo: the envelopedData OID plus an explicit [0] tag.
	// inicia does not strip this wrapper.
	DEREncodableVector v = new ASN1EncodableVector();
	v.add(PKCSObjectIdentifiers.envelopedData);
	v.add(new DERTaggedObject(true, 0, envData));

	ASN1Encodable ensobre = new DERSequence(v);
	// out is closed here, so the caller cannot keep writing to it.
	try {out.write(ensobre.getDEREncoded());out.close();}
	catch (IOException e) {throw new SgiCriptoException(
		"Error al escribir en la salida. "+e.getMessage(),
		2003);}
}

/**
 * Obtiene el Segmento de Content informacion para los destinatarios
 * dado un certificado, su algoritmo de cifrado y una llave de cifrado 
 * simetrico; si existe más de un certificado
 * se genera un registro por certificado
 * @param certDest
 * @param idAlgoritmo
 * @param key
 * @return
 * @throws SgiCriptoException
 */
public ASN1EncodableVector getRecipientsInfo(
		SgiCertificado[] certDest,
		int idAlgoritmo, 
		Key key)
	throws SgiCriptoException {

	ASN1EncodableVector recinfos = new ASN1EncodableVector();
	
	// certs.get(i) must correspond to certDest[i]. The index pairs each encrypted key with its
	// issuer and serial number.
	DEREncodableVector certs = Util.certificados(certDest);
	// Key transport is RSA with null parameters.
	AlgorithmIdentifier identifier = 
		new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, null);
		
		// A single stream over the raw key bytes is shared by all recipients.
		ByteArrayInputStream isra = new ByteArrayInputStream(key.getEncoded());

		CCifrado ccifradolla = null;        
	
		ByteArrayOutputStream byouts=null;
		for(int i=0; i<certDest.length; i++){
			// Initialised with the certificate only, so cifra encrypts with that recipient's
			// public key.
			ccifradolla = SgiCripto.inicia(certDest[i], null);
			byouts = new ByteArrayOutputStream();
			// reset rewinds the stream to the start; without it every recipient after the first
			// would encrypt an empty stream.
			isra.reset();
			ccifradolla.cifra(isra,byouts);
			recinfos.add (destinatarioInfo(
					(X509CertificateStructure) certs.get(i),identifier,
		         		new DEROctetString(byouts.toByteArray())));
		}
	return recinfos;
}
/**
 * Genera La informacion del Contenido cifrado
 * @param in
 * @param key
 * @param idAlgoritmo
 * @return
 * @throws SgiCriptoException
 */
public DERSequence getEncryptedContentInfo(InputStream in,Key key, int idAlgoritmo)
throws SgiCriptoException {
	byte[] inb;
	byte[] bsalida=null;

	AlgorithmIdentifier identifier;
	// cifro lo a guardar
	
    CCifradoSimetrico ccifradopk7 = new CCifradoSimetrico();
    DERSequence result;
    ccifradopk7.iniciaPk7( idAlgoritmo);

   	byte[] b = null;
   	try {
    	// The whole input is buffered, so memory use is the content size plus the ciphertext.
    	inb = Streams.readAll(in);
    	bsalida = ccifradopk7.cifrarPk7(key, inb);

    	// The IV is read after encryption and stored as an OCTET STRING in the algorithm
    	// parameters; getContent and FirmaSimetrica read it back from there.
    	b = ccifradopk7.getPk7IV();
    	identifier  = new AlgorithmIdentifier(AlgSimetrico.getAlgoritmoObjId
   				(idAlgoritmo),new DEROctetString(b)); 
   	} catch (IOException e) {throw new SgiCriptoException(
        	"Sobre no iniciado.",
        	2004);}

    result = getEncryptedContentInfo(identifier,bsalida);
    return result;
}
/**
 * Genera La informacion del Contenido cifrado
 * @param identifier
 * @param bsalida
 * @return
 */
public DERSequence getEncryptedContentInfo(
		AlgorithmIdentifier identifier,
		byte[] bsalida){
	DEREncodableVector v = new ASN1EncodableVector();
    v.add(PKCSObjectIdentifiers.data);
    v.add(identifier);
	// Implicit tag (false): [0] replaces the OCTET STRING tag, as EncryptedContentInfo expects for
	// encryptedContent.
	DERTaggedObject segundo = new DERTaggedObject(false, 0, new DEROctetString (bsalida));
    v.add(segundo);
    return new DERSequence(v);
}
/**
 * Combina la informacion de los destinatarios y las llaves con los datos cifrados
 * @param recipientInfo
 * @param content
 * @return
 */
public DERSequence getEnvelopedData(ASN1EncodableVector recipientInfo, DERSequence content){
	DEREncodableVector v = new ASN1EncodableVector();
	
	// Version 0 fits recipients identified only by issuer and serial number, with no originator
	// info or unprotected attributes.
	v.add(new DERInteger(0));
    v.add(new DERSet(recipientInfo));
    v.add(content);
    
	return new DERSequence(v);
}

/**
 * Genera una Llave aleatoria para cifrado simetrico
 * @param idAlgoritmo
 * @return SecretKey Llave generada
 * @throws SgiCriptoException
 */
public Key generaLlaveSimetrica(int idAlgoritmo)
throws SgiCriptoException {
	KeyGenerator keyGenerator;
	Key key;
	
	try
	{
		String[] algoritmo = AlgSimetrico.getAlgoritmo(idAlgoritmo);
		keyGenerator = KeyGenerator.getInstance(algoritmo[0]);
		// Index 0 of the AlgSimetrico entry is the JCA algorithm name and index 2 is the key size
		// in bits, as text. A non-numeric size throws NumberFormatException, not
		// SgiCriptoException.
		keyGenerator.init(Integer.parseInt(algoritmo[2]));
		key = keyGenerator.generateKey();
	    
	}catch (NoSuchAlgorithmException nsae) {throw new SgiCriptoException(
			"Algoritmo no encontrado. "+nsae.getMessage(),
			2005);}
	return key;
	
}
/**
 * 	Obtiene el Octectstring que esta cifrado para el destinatario
 */
private DEROctetString getLlaveCifradaDest(
		X509CertificateStructure certDest,
		ASN1EncodableVector v){
	ASN1Sequence encSequence = null;
	DEROctetString baskey=null;
	// The recipient is chosen by comparing this issuer and serial number with each entry's.
	IssuerAndSerialNumber iss = new IssuerAndSerialNumber(certDest.getIssuer(), 
 			certDest.getSerialNumber().getValue());
	for (int i=0; i<v.size();i++){
		// In KeyTransRecipientInfo, position 1 is the recipient identifier and position 3 is the
		// encrypted key. The cast requires the issuer-and-serial form. The first match wins, and
		// null is returned when none matches.
		encSequence = ASN1Sequence.getInstance(((RecipientInfo)v.get(i)).toASN1Object());
		
		
		if (Util.verifUser(iss, new 
				 IssuerAndSerialNumber((ASN1Sequence) encSequence.getObjectAt(1)))){
			baskey = (DEROctetString) encSequence.getObjectAt(3);
			break;
		}
	}
	return baskey;
}

/**
 * Obtiene la llave simetrica que da acceso a la informacion a partir del certificado de un Destinatario
 * su llave privada y el recipienteInfo enviado y se obtiene la llave simetrica
 */
public Key getLlaveSimetrica(X509CertificateStructure certDest,
		SgiLlavePrivada prk,
		ASN1EncodableVector v,
		EncryptedContentInfo ency)
	throws SgiCriptoException {
	Key secretKeyS=null;
	DEROctetString baskey=null;
	baskey = getLlaveCifradaDest(certDest, v);
	CCifrado ccifrado = null;
    ByteArrayOutputStream byouts=null;
    if (baskey==null)throw new SgiCriptoException(
			"El certificado dado no se encuentra entre los destinatarios."
			,2007);
    
	// Initialised with the private key only, so descifra undoes the public-key encryption done in
	// getRecipientsInfo.
	ccifrado = SgiCripto.inicia(null, prk);
	byouts = new ByteArrayOutputStream();
	ccifrado.descifra(baskey.getOctetStream(),byouts);
	
	// When ency is given, its algorithm replaces the one from inicia. When it is null, the value
	// from inicia is used, which is 0 if inicia never ran.
	if (ency != null)
		this.idenSimetrico = this.getIdenSimetrico(ency); 

	// The decrypted bytes are the raw key, and index 0 names the algorithm for SecretKeySpec.
	secretKeyS = new SecretKeySpec(byouts.toByteArray(),AlgSimetrico.getAlgoritmo(idenSimetrico)[0] );
	return secretKeyS;
}
/**
 * Obtiene la informacion cifrada de un octectstring y su identificador de llave simetrica
 * @param encryptedSecretKey
 * @param ency
 * @return
 * @throws SgiCriptoException
 */
public byte[] getContent(Key encryptedSecretKey, 
		EncryptedContentInfo ency)
throws SgiCriptoException {

	CCifradoSimetrico ccifradopk7;
	byte[] resultado=null;
	AlgorithmIdentifier kek = ency.getContentEncryptionAlgorithm();
	// The parameters must be an OCTET STRING, as written by getEncryptedContentInfo; missing
	// parameters throw NullPointerException.
	DEROctetString asIv = 
		(DEROctetString) kek.getParameters().getDERObject();
	int idSimetrico = AlgSimetrico.getAlgoritmoId(kek);
	// keyBytes holds the IV, not key material.
	byte[] keyBytes = asIv.getOctets();
	ccifradopk7 = new CCifradoSimetrico();
	
	ccifradopk7.iniciaPk7(idSimetrico);
	
	resultado = ccifradopk7.descifrarPk7(encryptedSecretKey, 
			keyBytes, ency.getEncryptedContent().getOctets());
	return resultado;
}
/**
 * Recupera la lista de Destinatarios 
 * @return
 */
public ASN1EncodableVector getRecipientsInfo(){
   	// destinatarios is null until inicia runs, so inicia must be called first.
   	ASN1EncodableVector recinfos = new ASN1EncodableVector();
	
	DEREncodable r;
	
	for (int i=0; i < destinatarios.size(); i++){
		r = this.destinatarios.getObjectAt(i);
		recinfos.add(
				new RecipientInfo(r.getDERObject()));
		
	}
	return recinfos;
}
/**
 * Obtiene el Identificador del algoritmo de identificador simetrico
 * @param encryptedContentInfo
 * @return
 * @throws SgiCriptoException
 */
private int  getIdenSimetrico( EncryptedContentInfo encryptedContentInfo
		) throws SgiCriptoException{

	AlgorithmIdentifier kek = encryptedContentInfo.getContentEncryptionAlgorithm();

	return AlgSimetrico.getAlgoritmoId(kek);
	
}
/**
 * Genera un EnvelopedData con libreria CMSEnvelopedDataGenerarator 
 * @param certDest
 * @param idAlgoritmo
 * @param in
 * @return
 * @throws SgiCriptoException
 */
public CMSEnvelopedData getEnvelopedData(SgiCertificado[] certDest, 
		int idAlgoritmo,
		InputStream in)
	throws SgiCriptoException {
	CMSEnvelopedData ed=null;
	try{ 
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
 

		// create the generator for creating an enveloped message
		CMSEnvelopedDataStreamGenerator  edGen = 
				new CMSEnvelopedDataStreamGenerator ();

		// pass in the collection of recipients
		for (int j = 0; j < certDest.length; j++) {
	    	edGen.addKeyTransRecipient(certDest[j].getX509_Certificate());
	    }
        // The envelope is streamed into memory and parsed back so that a CMSEnvelopedData can be
        // returned.
        OutputStream out = edGen.open(bOut, 
        		AlgSimetrico.getAlgoritmoObjId(idAlgoritmo).getId(), "BC");
        Streams.pipeAll(in,out);
        // close must come before toByteArray; otherwise the bytes parsed back are incomplete.
        out.close();
  
        ByteArrayInputStream bbais = new ByteArrayInputStream( bOut.toByteArray());
        // re-read the generated envelope
        BufferedInputStream  bIn = new BufferedInputStream (bbais);
       
        ed = new CMSEnvelopedData(bIn);
        

    } catch (NoSuchAlgorithmException e) {
    	throw new SgiCriptoException("No se encontro el algoritmo. "+e.getMessage()
    			,2007);
    } catch (NoSuchProviderException e) {
    	throw new SgiCriptoException("No se carg\u00f3 proveedor. "+e.getMessage(),
    			2008);
    } catch (CMSException e) {
    	throw new SgiCriptoException("No se creo el sobre ensobretado. "+e.getMessage()
    			,2009);
    } catch (IOException e) {
    	throw new SgiCriptoException("Error IO. "+e.getMessage()
    			,2010);
    }
	return ed;
		
	
}
/**
 * Genera La informacion del Contenido cifrado a partir del algoritmo
 * y del contenido ya etiquetado
 * @param algoritmo
 * @param contenido
 * @return
 */
public DERSequence getEncryptedContentInfo(ASN1Sequence algoritmo,
		DERTaggedObject contenido){
	// contenido must already carry the implicit [0] tag, because it is added as given.
	DEREncodableVector v = new ASN1EncodableVector();
    v.add(PKCSObjectIdentifiers.data);
    v.add(algoritmo);
    v.add(contenido);
    return new DERSequence(v);
}

}
