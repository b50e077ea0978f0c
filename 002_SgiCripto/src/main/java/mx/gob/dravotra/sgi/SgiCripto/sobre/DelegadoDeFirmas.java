/*
 * Declares a delegated signing pair: one method turns pre-encryption bytes into an encrypted
 * signature with a digest algorithm and private key, and the other recovers a plain signature from
 * an encrypted one using a certificate.
 */
package mx.gob.dravotra.sgi.SgiCripto.sobre;

import java.io.IOException;

import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public interface DelegadoDeFirmas {

    byte[] getFirmaPlana(byte[] firmaCifrada, SgiCertificado certificado) throws IOException, SgiCriptoException;

    byte[] getFirmaCifrada(byte[] preCifrado, AlgorithmIdentifier digestAlgId, SgiLlavePrivada llavePrivada)throws IOException, SgiCriptoException;
}
