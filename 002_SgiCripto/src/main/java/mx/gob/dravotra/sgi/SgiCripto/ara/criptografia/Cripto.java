/*
 * Provides static helpers that produce a random decimal string, load an X.509 certificate and
 * recover an RSA private key from an encrypted PKCS#8 structure. ObtienePvKey reads the ASN.1
 * EncryptedPrivateKeyInfo and passes its encrypted bytes and algorithm identifier to PKCS5Procesa,
 * which streams them through a password-based cipher. It then parses the plaintext as a
 * PrivateKeyInfo holding an RSA key. Failures are rethrown as CriptografiaException with code -1.
 * The cipher lookups name the "BC" provider, so Bouncy Castle must be registered with the JCA
 * first.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class Cripto {
	private void ver_Cripto() {}

	/** Genera un número pseudoaleatorio. */
	public static String NumeroAleatorio() {
		SecureRandom secureRandom = null;
        byte bytes[] = new byte[20];
        Properties properties = System.getProperties();
        String sOs = properties.getProperty("os.name");
        long rnd = 0;

        try {
            // The generator follows the os.name property: SHA1PRNG when it contains "Windows",
            // NativePRNG otherwise, and the default SecureRandom when the named algorithm is
            // unavailable.
            if(sOs.indexOf("Windows") != -1) {
				secureRandom = SecureRandom.getInstance("SHA1PRNG");
			} else {
				secureRandom = SecureRandom.getInstance("NativePRNG");
			}
        } catch(NoSuchAlgorithmException exception1) {
            System.out.println("[Cripto.java] - No se encontró el algoritmo ");
            secureRandom = new SecureRandom();
        }
        secureRandom.nextBytes(bytes);
        rnd = secureRandom.nextLong();
        // Nonpositive values are replaced by their absolute value, so -42 yields "42"; the
        // returned text has no fixed length.
        if(rnd <= 0) {
			rnd = Math.abs(rnd);
		}
        return Long.toString(rnd);
    }

	/**
	 * Desencripta el contenido.
	 *
	 * @param cipherAlgID	Algoritmo con el que se encriptó el contenido.
	 * @param encDataSt		Entrada para datos encriptados.
	 * @param passwd		Arreglo de caracteres con la contraseña para desencriptar. 
	 * @param decDataSt		Salida para datos desencriptados.
	 */
	public static void PKCS5Procesa(AlgorithmIdentifier cipherAlgID,
			 					 	InputStream encDataSt,
									 char[] passwd,
									 OutputStream decDataSt) throws CriptografiaException {
		try {
			String algOID = cipherAlgID.getObjectId().getId();
			// The algorithm parameters are decoded as PKCS#12 PBE parameters, whose IV field
			// supplies the salt and whose iteration count goes into the spec; the algorithm OID
			// names both the key factory and the cipher.
			PKCS12PBEParams	params = PKCS12PBEParams.getInstance(cipherAlgID.getParameters());		
			PBEParameterSpec pbeSpec = new PBEParameterSpec(params.getIV(), params.getIterations().intValue());
			PBEKeySpec pbeKeySpec = new PBEKeySpec(passwd);
			SecretKey s = SecretKeyFactory.getInstance(algOID, "BC").generateSecret(pbeKeySpec);
			Cipher c = Cipher.getInstance(algOID, "BC");
  			c.init(Cipher.DECRYPT_MODE, s, pbeSpec);	
			// Input is read in 512-byte chunks; the output buffer is sized by getOutputSize for
			// one full chunk and is reused by every update and by doFinal.
			byte[] encDataOut = new byte[512], decDataOut = new byte[c.getOutputSize(encDataOut.length)];
			// An update may return zero bytes while the cipher holds back a partial or final
			// block, and read returns -1 only at end of stream.
			for (int i = 0; (i = encDataSt.read(encDataOut, 0, encDataOut.length)) > -1;) {		// Se obtiene la información enceritada para desencriptar.
 				decDataSt.write(decDataOut, 0, c.update(encDataOut, 0, i, decDataOut));
			}
			// doFinal emits the held-back block with padding removed; without it the plaintext
			// tail would never be written.
			decDataSt.write(decDataOut, 0, c.doFinal(decDataOut, 0));
		} catch (Exception e) {
			// Other exceptions, such as a missing provider or bad padding, keep their own message.
			String msge = null;
			if (e instanceof NoSuchAlgorithmException) {
				msge = "Algoritmo de desencripciï¿½n desconocido";
			} else if (e instanceof InvalidKeySpecException || e instanceof InvalidKeyException) {
				msge = "Error al preparar la desencripciï¿½n (" + e.getMessage() + ")";
			} else if (e instanceof ShortBufferException) {
				msge = "Error al realizar la desencripciï¿½n (buffer destino insuficiente)";
			} else if (e instanceof IllegalBlockSizeException) {
				msge = "Error al realizar la desencripciï¿½n (" + e.getMessage() + ")";
			} else {
				msge = e.getMessage();
			}
			throw new CriptografiaException(-1, msge);
		}
	}

	/**
	 * Obtiene la llave privada.
	 *
	 * @param encDataSt 	Entrada para datos encriptados.
	 * @param passwd		Contraseña con la que se desencriptará.
	 */
	public static RSAPrivateKeyStructure ObtienePvKey(InputStream encDataSt,
													String passwd) throws CriptografiaException {
		ASN1InputStream ais = new ASN1InputStream(encDataSt);
		DERObject o = null;
		try {
			// Only the first ASN.1 object of the stream is read, and it must be an
			// EncryptedPrivateKeyInfo.
			o = ais.readObject();
		} catch (IOException e) {
			throw new CriptografiaException(-1, "Error al leer la llave privada " + e.getMessage());
		}
		EncryptedPrivateKeyInfo privKInfo = EncryptedPrivateKeyInfo.getInstance(o);
		PrivateKeyInfo prInfo = null;
		try {
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ByteArrayInputStream bIn = new ByteArrayInputStream(privKInfo.getEncryptedData());
			Cripto.PKCS5Procesa(privKInfo.getEncryptionAlgorithm(), bIn, passwd.toCharArray(), bOut);
			byte[] privKProcBytes = bOut.toByteArray();
			prInfo = new PrivateKeyInfo((ASN1Sequence)org.bouncycastle.asn1.ASN1Object.fromByteArray(privKProcBytes));
		} catch (IOException e) {
			throw new CriptografiaException(-1, "Error al procesar la llave privada" + e.getMessage());
		}
		// The inner key is parsed as an RSA key sequence; a CriptografiaException from
		// PKCS5Procesa is not caught here and reaches the caller unchanged.
		return new RSAPrivateKeyStructure((ASN1Sequence)prInfo.getPrivateKey());
	}

	/** Obtiene el certificado.
	 */
	public static X509Certificate ObtieneCert(InputStream certSt) throws CriptografiaException {
		try {
			// Reads one certificate from the current position of certSt and leaves the stream
			// open.
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate cert =(X509Certificate)cf.generateCertificate(certSt);
			return cert;
		} catch (Exception e) {
			String msge = null;
			if (e instanceof IOException) {
				msge = "Error de lectura al cargar el certificado";
			} else if (e instanceof CertificateException) {
				msge = "Formato de certificado invï¿½lido";
			} else {
				msge = "Error al cargar certificado (" + e.getMessage() + ")";
			}
			throw new CriptografiaException(-1, msge);
		}
	}
}
