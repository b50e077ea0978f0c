/*
 * Applies RSA with PKCS#1 v1.5 block encoding to a message of any length, in either direction and
 * with either a private or a public key structure. It splits the message into chunks and
 * concatenates the output of each chunk.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import java.io.ByteArrayOutputStream;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

/**
 * Clase para todo lo relativo a encriptaciones.
 */
public class Encripcion {
	private void ver_Encripcion() {}

	/** Método para encriptar/ desencriptar mensajes con RSA.
	 */

	public static byte[] RSA(boolean forEncryption, Object key, byte[] msg) throws CriptografiaException {
		RSAEngine asymCipher =  new RSAEngine();
		RSAKeyParameters rsaKey = null;

		// Private structures give the modulus and private exponent, public ones the modulus and
		// public exponent; any other key object is rejected.
		if (key instanceof RSAPrivateKeyStructure) {
			rsaKey = new RSAKeyParameters(true,
						((RSAPrivateKeyStructure) key).getModulus(),
						((RSAPrivateKeyStructure) key).getPrivateExponent());
		} else if (key instanceof RSAPublicKeyStructure) {
			rsaKey = new RSAKeyParameters (false,
					((RSAPublicKeyStructure) key).getModulus(),
					((RSAPublicKeyStructure) key).getPublicExponent());
		} else {
			throw new CriptografiaException(-1, "Encripcion.RSA(): tipo de llave invalido");
		}
		PKCS1Encoding xc =new PKCS1Encoding(asymCipher);
		xc.init(forEncryption, rsaKey);
		int blockSize = xc.getInputBlockSize();
		int padd = forEncryption?10:0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int idx = 0;
		while ( idx < msg.length) {
			byte[] cFinal;
			// Each chunk is the smaller of blockSize - padd and the bytes left; when encrypting
			// with blockSize 117, a 250-byte message splits into 107, 107 and 36 bytes. An empty
			// message returns an empty array.
			int segSize = (blockSize - padd) < (msg.length - idx)?(blockSize - padd):(msg.length - idx);
			try {
				cFinal = xc.processBlock(msg, idx, segSize);
			} catch (InvalidCipherTextException e) {
				throw new CriptografiaException(-1, "Encripcion.RSA(): error al procesar el mensaje" + e.getMessage());
			}
			baos.write(cFinal, 0, cFinal.length);
			idx += segSize;
		}
		return baos.toByteArray();
	}
}
