package mx.gob.dravotra.sgi.SgiCripto.sobre;

import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DEREncodableVector;
import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;

/*
 * Utilerias comunes a los sobres PKCS#7
 */
public class Util {

/**
 * Obtiene la estructura X509CertificateStructure de cada certificado, en el mismo orden
 * @param certs Certificados
 * @return Vector con las estructuras de los certificados
 * @throws SgiCriptoException
 */
public static DEREncodableVector certificados(SgiCertificado[] certs)
	throws SgiCriptoException {
	DEREncodableVector v = new ASN1EncodableVector();
	for (int i = 0; i < certs.length; i++)
		v.add(certs[i].getX509Certificate());
	return v;
}

/**
 * Compara el emisor y el numero de serie de dos identificadores
 * @return true si ambos corresponden al mismo certificado
 */
public static boolean verifUser(IssuerAndSerialNumber uno, IssuerAndSerialNumber otro) {
	return uno.getName().equals(otro.getName())
		&& uno.getSerialNumber().equals(otro.getSerialNumber());
}
}
