/*
 * Keeps FirmaRSA's signing and recovery unchanged by delegating both methods to the parent. It
 * adds setParametros, which prepares symmetric decryption state from a CMS EncryptedContentInfo:
 * the IV, the supplied key and a CCifradoSimetrico set up for the content-encryption algorithm.
 */
package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.IOException;
import java.security.Key;

import mx.gob.dravotra.sgi.SgiCripto.AlgSimetrico;
import mx.gob.dravotra.sgi.SgiCripto.CCifradoSimetrico;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class FirmaSimetrica extends FirmaRSA
{
	private byte[] iv = null;
	int algSimetrico = 0;
	private Key llave = null;
	private AlgorithmIdentifier algId = null;
	private CCifradoSimetrico simetrico = null;
public byte[] getFirmaPlana(byte[] firmaCifrada, SgiCertificado cert) throws IOException,
SgiCriptoException {
	return super.getFirmaPlana(firmaCifrada, cert);
	
}
public byte[] getFirmaCifrada(byte[] plano, AlgorithmIdentifier id, SgiLlavePrivada prk) throws IOException,
SgiCriptoException {
	return super.getFirmaCifrada(plano, id, prk);
}
/**
 * Inicializa parametros del cifrado simetrico
 * Algoritmo simetrico y llave de cifrado simetrico 
 * Se recupera el IV del algoritmo
 * La llave de cifrado se recupera previamente
 * @param llave
 * @param ency
 * @throws SgiCriptoException
 */

public void setParametros(Key llave, EncryptedContentInfo ency) 
	throws SgiCriptoException{
	AlgorithmIdentifier kek = ency.getContentEncryptionAlgorithm();
	// The algorithm parameters must be an OCTET STRING holding the IV; any other type fails this
	// cast, and absent parameters fail on getDERObject.
	ASN1OctetString asIv = 
		(DEROctetString) kek.getParameters().getDERObject();
	int alg = AlgSimetrico.getAlgoritmoId(kek);
	this.iv = asIv.getOctets(); // iv
	this.llave=llave;	
	// A fresh cipher object is created on every call, so the latest call's algorithm, key and IV
	// replace earlier ones.
	simetrico = new CCifradoSimetrico();
	simetrico.iniciaPk7( alg);
}
}
