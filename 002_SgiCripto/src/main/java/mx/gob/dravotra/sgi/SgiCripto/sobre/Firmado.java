package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiDigest;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.io.Streams;

/*
 * Genera y procesa un sobre PKCS#7 SignedData.
 *
 * Cada firmante agrega un SignerInfo con su IssuerAndSerialNumber, el algoritmo
 * de digestion, rsaEncryption y el resumen cifrado con su llave privada, sin
 * atributos autenticados.
 */
public class Firmado {
	/**
	 * Set only by inicia; procesa refuses to run until then.
	 */
	private SignedData firmado = null;
	private boolean iniciado = false;

public boolean inicia(DEREncodable d) throws SgiCriptoException {
	firmado = SignedData.getInstance(d);
	iniciado = true;
	return true;
}

/**
 * Genera el sobre firmado
 * @param certs Certificados de los firmantes
 * @param llaves Llaves privadas de los firmantes
 * @param tiposFirmado Algoritmo de digestion de cada firmante (ids de SgiDigest)
 * @param entrada Datos a firmar
 * @param salida Salida para el sobre generado
 * @throws SgiCriptoException
 * @throws IOException
 */
public void generaFirmado(SgiCertificado[] certs, SgiLlavePrivada[] llaves, int[] tiposFirmado,
		InputStream entrada, OutputStream salida) throws SgiCriptoException, IOException {
	// The whole input is read into memory, because the content is embedded in the sobre and
	// digested in full.
	byte[] contenido = Streams.readAll(entrada);
	ASN1EncodableVector algoritmos = new ASN1EncodableVector();
	ASN1EncodableVector firmantes = firmantes(certs, llaves, tiposFirmado, contenido,
			new FirmaRSA(), algoritmos);

	// Digest algorithms are listed once per signer, in signer order, so two signers with the same
	// digest repeat it. The content is embedded as a plain data OCTET STRING, and no CRLs are
	// included.
	SignedData sd = new SignedData(new DERSet(algoritmos),
			new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(contenido)),
			new DERSet(Util.certificados(certs)), null, new DERSet(firmantes));
	salida.write(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getDEREncoded());
	// The stream passed in is closed here, so the caller cannot write anything after the sobre.
	salida.close();
}

/**
 * Verifica cada firma del sobre y escribe el contenido
 * @param salida Salida para el contenido
 * @param certFirmante Certificado del firmante, o null para usar los incluidos en el sobre
 * @throws SgiCriptoException Si una firma no corresponde
 * @throws IOException
 */
public void procesa(OutputStream salida, X509CertificateStructure certFirmante)
		throws SgiCriptoException, IOException {
	// Fails with 3001 if inicia was not called first.
	if (!iniciado) throw new SgiCriptoException("Sobre no iniciado.", 3001);
	// The sobre must carry its content as an OCTET STRING; this method cannot check a sobre whose
	// content is not embedded.
	byte[] contenido = ((ASN1OctetString) firmado.getEncapContentInfo().getContent()).getOctets();
	verifica(firmado.getSignerInfos(), firmado.getCertificates(), certFirmante, contenido,
			new FirmaRSA());
	// Content is written only after every signature has been checked, so a failed check leaves
	// salida untouched.
	salida.write(contenido);
}

/**
 * Genera un SignerInfo por firmante y agrega su algoritmo de digestion
 */
static ASN1EncodableVector firmantes(SgiCertificado[] certs, SgiLlavePrivada[] llaves,
		int[] tiposFirmado, byte[] contenido, DelegadoDeFirmas delegado,
		ASN1EncodableVector algoritmos) throws SgiCriptoException, IOException {
	ASN1EncodableVector firmantes = new ASN1EncodableVector();
	AlgorithmIdentifier rsa = new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
	// llaves and tiposFirmado are read at the same index as certs and need at least certs.length
	// entries.
	for (int i = 0; i < certs.length; i++) {
		X509CertificateStructure cert = certs[i].getX509Certificate();
		AlgorithmIdentifier algId = new AlgorithmIdentifier(
				getAlgoritmoObjId(tiposFirmado[i]), DERNull.INSTANCE);
		byte[] resumen = new SgiDigest().genDigest(tiposFirmado[i], contenido, contenido.length);
		// The digest is computed here, and the delegate only turns it into the encrypted digest.
		// Because there are no signed attributes, the signature covers the content directly.
		byte[] firma = delegado.getFirmaCifrada(resumen, algId, llaves[i]);
		firmantes.add(new SignerInfo(
				new SignerIdentifier(new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber())),
				algId, null, rsa, new DEROctetString(firma), null));
		algoritmos.add(algId);
	}
	return firmantes;
}

/**
 * Verifica cada firma con el certificado dado, o con el certificado incluido de cada firmante
 */
static void verifica(ASN1Set firmantes, ASN1Set certificados, X509CertificateStructure certFirmante,
		byte[] contenido, DelegadoDeFirmas delegado) throws SgiCriptoException {
	int verificadas = 0;
	for (int i = 0; i < firmantes.size(); i++) {
		SignerInfo si = SignerInfo.getInstance(firmantes.getObjectAt(i));
		IssuerAndSerialNumber sid = IssuerAndSerialNumber.getInstance(si.getSID().getId());
		// With a given certificate, only SignerInfos issued to it are checked, and the rest are
		// skipped. With null, every SignerInfo must match a certificate in the sobre, or the call
		// fails with 3002.
		X509CertificateStructure cert = certFirmante;
		if (cert == null) {
			for (int j = 0; certificados != null && j < certificados.size(); j++) {
				X509CertificateStructure c = X509CertificateStructure.getInstance(certificados.getObjectAt(j));
				if (Util.verifUser(sid, new IssuerAndSerialNumber(c.getIssuer(), c.getSerialNumber())))
					cert = c;
			}
			if (cert == null)
				throw new SgiCriptoException("No se encontro el certificado del firmante.", 3002);
		} else if (!Util.verifUser(sid, new IssuerAndSerialNumber(cert.getIssuer(), cert.getSerialNumber()))) {
			continue;
		}
		// The digest is recomputed with the algorithm each SignerInfo names, so signers may use
		// different digests.
		int idDigest = SgiDigest.getAlgoritmoId(si.getDigestAlgorithm());
		byte[] resumen = new SgiDigest().genDigest(idDigest, contenido, contenido.length);
		byte[] plano;
		try {
			SgiCertificado sgiCert = new SgiCertificado();
			sgiCert.inicia(SgiCertificado.TC_ASCII, new ByteArrayInputStream(cert.getEncoded()));
			plano = delegado.getFirmaPlana(si.getEncryptedDigest().getOctets(), sgiCert);
		} catch (IOException e) {
			throw new SgiCriptoException("Firma no valida. " + e.getMessage(), 3003);
		} catch (RuntimeException e) {
			throw new SgiCriptoException("Firma no valida. " + e.getMessage(), 3003);
		}
		if (!Arrays.equals(resumen, plano))
			throw new SgiCriptoException("La firma no corresponde con el contenido.", 3003);
		verificadas++;
	}
	// Fails with 3004 when the given certificate matched no SignerInfo, even if the sobre has
	// other valid signatures.
	if (verificadas == 0)
		throw new SgiCriptoException("El certificado dado no firmo el sobre.", 3004);
}

/**
 * Obtiene el OID del algoritmo de digestion
 */
private static DERObjectIdentifier getAlgoritmoObjId(int idDigest) throws SgiCriptoException {
	switch (idDigest) {
		case SgiDigest.MD5: return PKCSObjectIdentifiers.md5;
		// SHA-1 is written with the OIW identifier. Ids with no case here fail with 600, the same
		// code SgiDigest uses for unknown algorithms.
		case SgiDigest.SHA1: return OIWObjectIdentifiers.idSHA1;
		case SgiDigest.SHA224: return NISTObjectIdentifiers.id_sha224;
		case SgiDigest.SHA256: return NISTObjectIdentifiers.id_sha256;
		case SgiDigest.SHA384: return NISTObjectIdentifiers.id_sha384;
		case SgiDigest.SHA512: return NISTObjectIdentifiers.id_sha512;
		default: throw new SgiCriptoException("Algoritmo de digestion no soportado.", 600);
	}
}
}
