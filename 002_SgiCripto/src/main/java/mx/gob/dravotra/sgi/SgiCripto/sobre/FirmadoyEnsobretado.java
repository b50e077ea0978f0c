package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;

import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;
import mx.gob.dravotra.sgi.SgiCripto.pkcs.SignedAndEnvelopedData;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.RecipientInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.io.Streams;

/*
 * Genera y procesa un sobre PKCS#7 SignedAndEnvelopedData:
 * el contenido se cifra para los destinatarios como en Ensobretado
 * y se firma como en Firmado.
 */
public class FirmadoyEnsobretado {
	private SignedAndEnvelopedData sobre = null;
	private boolean iniciado = false;

public boolean inicia(DEREncodable d) throws SgiCriptoException {
	sobre = new SignedAndEnvelopedData(ASN1Sequence.getInstance(d));
	iniciado = true;
	return true;
}

/**
 * Genera el sobre firmado y ensobretado
 * @param certDest Certificados de los destinatarios
 * @param certFirmantes Certificados de los firmantes
 * @param llaves Llaves privadas de los firmantes
 * @param idAlgoritmo Clave del algoritmo de cifrado simetrico
 * @param entrada Datos a firmar y cifrar
 * @param tiposFirmado Algoritmo de digestion de cada firmante (ids de SgiDigest)
 * @param salida Salida para el sobre generado
 * @throws SgiCriptoException
 * @throws IOException
 */
public void generaFirmadoyEnsobretado(SgiCertificado[] certDest, SgiCertificado[] certFirmantes,
		SgiLlavePrivada[] llaves, int idAlgoritmo, InputStream entrada, int[] tiposFirmado,
		OutputStream salida) throws SgiCriptoException, IOException {
	byte[] contenido = Streams.readAll(entrada);
	Ensobretado ensobretado = new Ensobretado();
	Key llave = ensobretado.generaLlaveSimetrica(idAlgoritmo);
	ASN1EncodableVector algoritmos = new ASN1EncodableVector();
	ASN1EncodableVector firmantes = Firmado.firmantes(certFirmantes, llaves, tiposFirmado,
			contenido, new FirmaSimetrica(), algoritmos);

	ASN1EncodableVector v = new ASN1EncodableVector();
	v.add(new DERInteger(1));
	v.add(new DERSet(ensobretado.getRecipientsInfo(certDest, idAlgoritmo, llave)));
	v.add(new DERSet(algoritmos));
	v.add(ensobretado.getEncryptedContentInfo(new ByteArrayInputStream(contenido), llave, idAlgoritmo));
	v.add(new DERTaggedObject(false, 0, new DERSet(Util.certificados(certFirmantes))));
	v.add(new DERSet(firmantes));

	salida.write(new ContentInfo(PKCSObjectIdentifiers.signedAndEnvelopedData,
			new DERSequence(v)).getDEREncoded());
	salida.close();
}

/**
 * Descifra el contenido con la llave del destinatario, verifica cada firma y escribe el contenido
 * @param salida Salida para el contenido
 * @param certFirmante Certificado del firmante, o null para usar los incluidos en el sobre
 * @param certDestinatario Certificado del destinatario
 * @param llaveDestinatario Llave privada del destinatario
 * @throws SgiCriptoException
 * @throws IOException
 */
public void procesa(OutputStream salida, X509CertificateStructure certFirmante,
		X509CertificateStructure certDestinatario, SgiLlavePrivada llaveDestinatario)
		throws SgiCriptoException, IOException {
	if (!iniciado) throw new SgiCriptoException("Sobre no iniciado.", 3001);
	ASN1EncodableVector destinatarios = new ASN1EncodableVector();
	for (int i = 0; i < sobre.getRecipientInfos().size(); i++)
		destinatarios.add(new RecipientInfo(sobre.getRecipientInfos().getObjectAt(i).getDERObject()));

	Ensobretado ensobretado = new Ensobretado();
	Key llave = ensobretado.getLlaveSimetrica(certDestinatario, llaveDestinatario, destinatarios,
			sobre.getEncryptedContentInfo());
	byte[] contenido = ensobretado.getContent(llave, sobre.getEncryptedContentInfo());

	FirmaSimetrica firma = new FirmaSimetrica();
	firma.setParametros(llave, sobre.getEncryptedContentInfo());
	Firmado.verifica(sobre.getSignerInfos(), sobre.getCertificates(), certFirmante, contenido, firma);
	salida.write(contenido);
}
}
