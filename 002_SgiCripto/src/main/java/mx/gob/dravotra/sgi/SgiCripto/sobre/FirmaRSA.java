/*
 * Signs by wrapping a digest and its algorithm in a DigestInfo, DER-encoding it and encrypting
 * that with a private key through CCifrado. getFirmaPlana reverses this: it decrypts with the
 * certificate and parses the DigestInfo back. Each method gets its own CCifrado from
 * SgiCripto.inicia, passing either the certificate or the private key and null for the other.
 */
package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import mx.gob.dravotra.sgi.SgiCripto.CCifrado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCripto;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/*
 * Firma RSA: Firma y Verifica RSA
 * 
 * Genera una firma plana no cifrada
 *
 * 
 */

public class FirmaRSA implements DelegadoDeFirmas{

public byte[] getFirmaPlana(byte[] firmaCifrada, SgiCertificado cert) throws IOException,
SgiCriptoException {
	// Built with the certificate and no private key, so descifra works with the certificate's key.
	CCifrado ccifrado = SgiCripto.inicia(cert, null);
	ByteArrayInputStream isra = new ByteArrayInputStream(firmaCifrada);
	ByteArrayOutputStream bout = new ByteArrayOutputStream();
	ccifrado.descifra(isra, bout);
	
	// The decrypted bytes must parse as a DER DigestInfo sequence; its algorithm identifier is
	// discarded and only the digest octets are returned.
	DigestInfo di = new DigestInfo(ASN1Sequence.getInstance(ASN1Object.fromByteArray(bout.toByteArray())));
	return di.getDigest();
}
/**
 * Cifra con la llave privada el DigestInfo formado por el resumen
 * y su algoritmo
 * @param bs 
 * @param id 
 * @param prk 
 */
public byte[] getFirmaCifrada(byte[] bs, AlgorithmIdentifier id, SgiLlavePrivada prk) 
throws IOException, SgiCriptoException{
	DigestInfo dinfo;
	byte[] result;
	ByteArrayOutputStream portador;
	ByteArrayInputStream bais;
	CCifrado ccifrado;
	
	
	ccifrado = SgiCripto.inicia(null, 
			prk);
	
	dinfo = new DigestInfo(id, bs);
	
	// The DER-encoded DigestInfo, not the bare digest, is what gets encrypted, which is the form
	// getFirmaPlana parses back.
	result= dinfo.getDEREncoded();
	bais = new ByteArrayInputStream(result);
	portador = new ByteArrayOutputStream();
	ccifrado.cifra(bais, portador);
	
	return portador.toByteArray();
}

}
