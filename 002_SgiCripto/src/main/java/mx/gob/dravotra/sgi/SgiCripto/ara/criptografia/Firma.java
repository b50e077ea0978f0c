/*
 * Creates and checks RSA signatures over a byte buffer. generaFirma digests the content under the
 * AlgoritmoDigestion.idMD5 identifier and wraps the digest in a DigestInfo framed by a 0x01, 0xFF
 * run, 0x00 prefix. It encrypts that with the private key through Encripcion.RSA and
 * Base64-encodes the result. verificaFirma reverses these steps with the certificate's public key,
 * strips the frame and compares the stored digest with a fresh one over the content.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Clase para generar la firma digital.
 */
public class Firma {
	private void ver_Firma() {}

	/**
	 * Genera la firma digital del contenido con la llave privada,
	 * usando digestión MD5, y la regresa codificada en Base64.
	 */
	public static byte[] generaFirma(RSAPrivateKeyStructure priv, byte[] buffContent)
			throws CriptografiaException, InvalidCipherTextException {
		byte[] byteFirma = null;		//Contiene el arreglo de bytes de la firma.
		AlgorithmIdentifier macAlg;
		macAlg = new AlgorithmIdentifier(new DERObjectIdentifier(AlgoritmoDigestion.idMD5), DERNull.INSTANCE);
		byte[] digestBuff = generaAntefirma(new ByteArrayInputStream(buffContent), macAlg, priv);	//Genera la antefirma.
		byteFirma = Encripcion.RSA(true, priv, digestBuff);// encripta la antefirma con la llave privada
		byteFirma = org.bouncycastle.util.encoders.Base64.encode(byteFirma);
		return byteFirma;
	}

	/**
	 * Verifica la firma digital para el contenido.
	 * Desencripta la firma, calcula la digestión del contenido
	 * y por último compara sus resultados.
	 */
	public static boolean verificaFirma(X509Certificate cert, byte[] buffContent, byte[] firma)
			 throws CriptografiaException {
		byte[] snForLevel = null;
	    byte[] buffDigest = null;

		try{
			snForLevel = org.bouncycastle.util.encoders.Base64.decode(firma);
			// The certificate key must be RSA for this cast. Decrypting undoes the PKCS#1 layer
			// added by Encripcion.RSA, and quitaPadingPKCS1 then removes the frame built by
			// generaAntefirma, leaving DER DigestInfo bytes.
			RSAPublicKey publicKey = (RSAPublicKey)cert.getPublicKey();
			DigestInfo digInf = DigestInfo.getInstance(org.bouncycastle.asn1.ASN1Object.fromByteArray(quitaPadingPKCS1(
				 Encripcion.RSA(false, new  RSAPublicKeyStructure(publicKey.getModulus(), publicKey.getPublicExponent()), snForLevel))));

			// The digest is recomputed with the algorithm recorded inside the signature, and the
			// result is true only when both byte arrays match exactly.
			buffDigest =Digestion.generaDigestion(new ByteArrayInputStream(buffContent), digInf.getAlgorithmId());
			if (java.util.Arrays.equals(digInf.getDigest(), buffDigest)) {
				return true;
			} else {
				return false;
			}
		}
		catch (IOException e) {
			throw new CriptografiaException(-1, "Firma.verificaFirma(...) I/O Exception. " + e.getMessage());
		}
	}

	/**
	 * Valida el padding o relleno del mensaje recibido.
	 */
	private static byte[] quitaPadingPKCS1(byte[] byteRecibido) throws CriptografiaException {
		int idx = 1;
		// Expects byte 0 to be 0x01, skips the following run of 0xFF bytes and requires a 0x00
		// separator; for {01, FF, FF, 00, 30, ...} the result starts at index 4 with the 0x30. Any
		// other layout raises CriptografiaException.
		if (byteRecibido[0] == 0x01) {
			while (byteRecibido[idx] == (byte) 0xff && idx <  byteRecibido.length) {
				idx++;
			}
			if (idx < byteRecibido.length && byteRecibido[idx] == (byte) 0x00) {
				idx++;
				byte[] res = new byte[byteRecibido.length - idx];
				System.arraycopy(byteRecibido, idx, res, 0, res.length);
				return res;
			} else {
				throw new CriptografiaException(-1, "Firma.quitaPaddingPKCS1(...): Formato de firma (padding) invï¿½lido");
			}
		} else {
			throw new CriptografiaException(-1, "Firma.quitaPaddingPKCS1(...): Formato de firma (padding) invï¿½lido");
		}
	}
	/**
	 * Genera la antefirma
	 */
	private static byte[] generaAntefirma(Object in, AlgorithmIdentifier signOID, RSAPrivateKeyStructure priv)
	throws CriptografiaException{
		byte[] digestBuff = Digestion.generaDigestion((InputStream)in, signOID);
		RSAEngine asymCipher = new RSAEngine();
		asymCipher.init(true, new RSAKeyParameters(true, priv.getModulus(), priv.getPublicExponent()));
		int blockSize = asymCipher.getInputBlockSize();

		DigestInfo dInfo = new DigestInfo(signOID, digestBuff);
		byte[] eInfo = dInfo.getDEREncoded();

		// Three bytes are reserved for 0x01, at least one 0xFF and the 0x00 separator, so a
		// DigestInfo longer than blockSize - 3 is rejected.
		if ((eInfo.length + 3) > blockSize) {
			throw new CriptografiaException(-1, "Firma.generaAntefirma(...): Genera antefirma");
		}
		byte[] out = new byte[blockSize];
		// Example: blockSize 100 and a 34-byte eInfo give basePadd 66, so out[0] is 0x01, out[1]
		// to out[64] are 0xFF, out[65] is 0x00 and eInfo fills out[66] to out[99].
		int basePadd = blockSize - eInfo.length;
		int start = 0;
		out[start++] = 0x01;
		for (; start < basePadd - 1; start++) {
			out[start] = (byte)0xFF;
		}
		out[start]= 0x00;
		start = start + 1;
		System.arraycopy(eInfo, 0, out, start, eInfo.length);
		return out;
	}
}
