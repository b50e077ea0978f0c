/*
 * Hashes a stream's bytes with a Bouncy Castle digest chosen from an algorithm identifier.
 * generaDigestion asks toStringDigestAlgorithm to turn the identifier's OID into MD2, MD4, MD5 or
 * SHA-1, builds the matching digest, feeds the stream through it and returns the hash. An
 * unrecognised OID fails before any input is read.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import java.io.InputStream;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class Digestion {
	
	private void ver_Digestion() {}

	/** Obtiene el nombre del algoritmo de integridad del <code>AlgorithmIdentifier</code> recibido.
	 */
	private static String toStringDigestAlgorithm(AlgorithmIdentifier ai) throws CriptografiaException {
		String aid = ai.getObjectId().getId();
		String digestAlg = null;			
			
		if (aid.startsWith("1.2.840.113549.1.1")) {
			// Under this prefix the arc after the dot picks the digest: "1.2.840.113549.1.1.4"
			// leaves "4", decoded to 4, giving MD5. An arc outside 2 to 5 leaves digestAlg null.
			switch(Integer.decode(aid.substring("1.2.840.113549.1.1".length() + 1)).intValue()) {
				case 2: {
					digestAlg = "MD2";
					break;
				}
				case 3: {
					digestAlg = "MD4";
					break;
				}
				case 4: {
					digestAlg = "MD5";
					break;
				}
				case 5: {
					digestAlg = "SHA-1";
					break;
				}								
			}
		} else if (aid.equals(PKCSObjectIdentifiers.md2.getId())) {
			digestAlg = "MD2";		
		} else if (aid.equals(PKCSObjectIdentifiers.md5.getId())) {
			digestAlg = "MD5";
		} else if (aid.equals("1.3.14.3.2.26")) {
			digestAlg = "SHA-1";
		}
			
		// Any OID not matched above ends here with code -1.
		if (digestAlg == null) {
			throw new CriptografiaException(-1, "Digestion.toStringDigestAlgorithm(...): Algoritmo no implementado");
		}
		return digestAlg;
	}

	/** Genera la digestión de los datos.
	 */
	public static byte[] generaDigestion(InputStream dataIn, AlgorithmIdentifier signOID ) throws CriptografiaException {

		String	signAlg = Digestion.toStringDigestAlgorithm(signOID);
		Digest digest = null;
		if (signAlg.equals("MD2")) {
			digest = new MD2Digest();
		} else if (signAlg.equals("MD4")) {
			digest = new MD4Digest();
		} else if (signAlg.equals("MD5")) {
			digest = new MD5Digest();
		} else if (signAlg.equals("SHA-1")) {
			digest = new SHA1Digest();
		}
		byte[] buffer = new byte[2048];
		try {
			int len = 0;
			// Loops in 2048-byte chunks until read returns -1 at end of stream.
			while ((len = dataIn.read(buffer, 0, buffer.length)) > 0 ) {
				digest.update(buffer, 0, len);
			}
		} catch (Exception e) {
			// Read failures, and a null stream, are rethrown with the cause's message appended
			// directly.
			throw new CriptografiaException(-1, "Digestion.generaDigestion(...): Al generar la digestion" + e.getMessage());
		}
		byte[] digestBuff = null;
		digestBuff = new byte[digest.getDigestSize()];
		// The buffer is sized by getDigestSize, for example 16 bytes for MD5 and 20 for SHA-1.
		digest.doFinal(digestBuff, 0);

		return digestBuff;
	}


}
