/*
 * Loads an RSA private key from a DER-encoded PKCS#8 EncryptedPrivateKeyInfo, read from a stream
 * and decrypted with a password, and keeps it for later use. inicia calls getLlavePriv, which
 * first tries the PBES1 path (obtienePKInfoPKCS8, using a JCE SecretKeyFactory and Cipher). When
 * that reports code 151 it tries the PBES2 path (obtienePKInfo, using Bouncy Castle's PBKDF2
 * generator and a CBC block cipher chosen by getAlgoritmosSimetrico). The decrypted PrivateKeyInfo
 * is turned into a key through the BC KeyFactory. The iniciado flag gates the accessors and the
 * certificate check, so inicia must succeed first.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERInteger;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.DESEngine;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.engines.RC2Engine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class SgiLlavePrivada {

	/**
	 * Set to true only at the end of a successful inicia; while it is false, getLlave throws code
	 * 1000 and getRSAPrivateKey returns null.
	 */
	private boolean iniciado = false;
	/**
	 * Holds the key built by getLlavePriv; each call to inicia replaces it.
	 */
	private PrivateKey llavePriv =	null;
	
	//Nada de c?digo ac? abajo
	private void ver_SgiLlavePrivada(){
	}
	
	public SgiLlavePrivada(){
		
	}
	
	/**
	 * Rejects a null stream or password with code -4, then decodes and decrypts the key, then
	 * closes the caller's stream.
	 */
	public void inicia(InputStream fpKey, byte[] clave) throws SgiCriptoException{
		
		if ( (fpKey == null) || (clave == null) )
			throw new SgiCriptoException("Par\u00c3\u00a1metro nulo.", -4);

		llavePriv = getLlavePriv(fpKey, clave);
	
		try{
			fpKey.close();
			fpKey = null;
		}catch(IOException e){
			// llavePriv has already been replaced at this point, but iniciado stays unchanged when
			// closing fails.
			throw new SgiCriptoException(
				"Error al cerrar el archivo.",
				153);
		}
		
		// Reached only after both decryption and closing succeed.
		iniciado = true;
		
	}

	public PrivateKey getLlave() throws SgiCriptoException{
		if (iniciado == true)	
			return llavePriv;
		else{
			throw new SgiCriptoException("Objeto SgiLlavePrivada no inicializado.",
				1000);
		}
	}

	/**
	 * Unlike getLlave, returns null instead of throwing when inicia has not succeeded.
	 */
	public RSAPrivateKey getRSAPrivateKey() throws SgiCriptoException{
		
		if (iniciado == true){
			return (RSAPrivateKey) llavePriv;
		}else{
			return null;
		}
	}
	
	/**
	 * Treats key and certificate as a pair when their RSA moduli are equal; exponents are not
	 * compared. Example: a key with modulus n and a certificate whose public key also has modulus
	 * n give true, and any other modulus gives false. A null certificate or an uninitialised
	 * object raises code 1000.
	 */
	public boolean correspondenciaConCertificado(SgiCertificado cert)
		throws SgiCriptoException{
						
		boolean bResultado = false;

		if (iniciado == true){		

			if (cert != null){
				
				if ((getRSAPrivateKey().getModulus().compareTo((cert.getRSAPublicKey()).getModulus())) == 0){
					bResultado = true;			   
				}
			}else{
				throw new SgiCriptoException("Objeto de certificado no iniciado.",
					1000);
			}
		}else{
			throw new SgiCriptoException("Objeto SgiLlavePrivada no iniciado.",
				1000);
		}
		
		return bResultado;
	}

	/*********************************************************************************************
	 *
	 * Descifra una llave privada PKCS#8 protegida con un esquema PBE (PKCS#5 v1).
	 * Cualquier falla se reporta con el c?digo 151.
	 *
	 *********************************************************************************************/
	private PrivateKeyInfo obtienePKInfoPKCS8(
			EncryptedPrivateKeyInfo encInfo,
			String clave)
	throws SgiCriptoException{

		SecretKey secretKey = null;

		ASN1Sequence sdat2 = null;
		DERObject derTemp = null;
		AlgorithmIdentifier keyAI = null;
		
		byte[] salt = new byte[8];	
		int iterationCount = -1;
		DEREncodable derTemp2 = null;
		SecretKeyFactory factory = null;

		try{
			keyAI = encInfo.getEncryptionAlgorithm();

			// Maps the algorithm OID to a JCE PBE name; only the two OIDs known to getPBE are
			// accepted, and any other gives code 151, which makes getLlavePriv fall back to PBES2.
			String algoritmoPBE = getPBE(keyAI.getObjectId().getId());
			
			// OID incompatible con la llave
			if (algoritmoPBE == null)
				throw new SgiCriptoException(
					"PBE no soportado",
					151);	
			
			PBEKeySpec pbeKeySpec = new PBEKeySpec(clave.toCharArray());
	
			// OID y PBE compatible con la llave
			factory = SecretKeyFactory.getInstance(algoritmoPBE);
					
			secretKey = factory.generateSecret(pbeKeySpec);
			
			derTemp = null;

			derTemp = keyAI.toASN1Object();

			PBEParameterSpec pbeParamSpec = null;                    			

			// The AlgorithmIdentifier is a SEQUENCE of OID and parameters; element 1 is the PBE
			// parameter SEQUENCE holding the salt OCTET STRING at 0 and the INTEGER iteration
			// count at 1.
			sdat2 = ASN1Sequence.getInstance(derTemp);
			derTemp2 = sdat2.getObjectAt(1);   
			derTemp = derTemp2.getDERObject();

			sdat2 = ASN1Sequence.getInstance(derTemp);
			derTemp2 = sdat2.getObjectAt(0);  
			DERInteger iteraciones = (DERInteger) sdat2.getObjectAt(1);                
			derTemp2 = derTemp2.getDERObject();

			// The salt is cut from the DER encoding, so the copy at offset 2 assumes a one-byte
			// tag, a one-byte length and at least 8 salt bytes; a shorter encoding throws an index
			// exception that skips the 151 handlers, so getLlavePriv reports 150 without trying
			// PBES2.
			byte[] saltCodificado = ((DERObject) derTemp2).getDEREncoded();
			iterationCount = iteraciones.getValue().intValue();                
										
			// Se omiten la etiqueta y la longitud del OCTET STRING
			System.arraycopy(saltCodificado, 2, salt, 0, 8);
			pbeParamSpec = new PBEParameterSpec(salt, iterationCount);

			// The transformation appends CBC and PKCS5 padding to the PBE name, giving for example
			// PBEWithMD5AndDES/CBC/PKCS5Padding.
			Cipher cipher = Cipher.getInstance(algoritmoPBE + "/CBC/PKCS5Padding"); 

			cipher.init(Cipher.DECRYPT_MODE, secretKey, pbeParamSpec);
			
			byte[] cleartext = null; 			
		
			// A wrong password can surface here as BadPaddingException, or below as unparseable
			// plaintext; both become code 151 and so lead to the PBES2 attempt.
			cleartext = cipher.doFinal(encInfo.getEncryptedData());
			
			// The plaintext must begin with a DER SEQUENCE; it is wrapped as a PrivateKeyInfo
			// without further checks.
			return new PrivateKeyInfo((ASN1Sequence) ASN1Object.fromByteArray(cleartext));			
		}catch(InvalidKeySpecException invalKey){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);
		
		}catch(IOException ioe){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);
	
		}catch(IllegalBlockSizeException illegalBlock){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);

		}catch(BadPaddingException badPadd){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);
		
		}catch(InvalidKeyException invalidKey){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);

		}catch(InvalidAlgorithmParameterException invalAlg){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);

		}catch(NoSuchAlgorithmException noSuchAlg){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);

		}catch(NoSuchPaddingException noSuchPadd){
			throw new SgiCriptoException("Llave PKCS8 Malformada",
				151);
		}		
	}

	/**
	 * Decrypts a PBES2 EncryptedPrivateKeyInfo: derives the key with PBKDF2 from the raw password
	 * bytes, salt and iteration count, decrypts with the scheme's cipher in CBC mode with PKCS#7
	 * padding, and parses the result. Library failures become code 150, and an unknown cipher OID
	 * becomes code 152.
	 */
	private PrivateKeyInfo obtienePKInfo(EncryptedPrivateKeyInfo encInfo, byte[] password)
		throws SgiCriptoException{

		BlockCipher cipherExactoCBC = null;
		int cipherKeySize = 0;
		byte[] iv = null;
		byte[] encryptedData = null;
		ASN1OctetString params = null;
		BufferedBlockCipher engine;
		byte[] clear = null;
		int nClear = 0;
		
		try{
			
			PBEParametersGenerator pGen;

			cipherKeySize = 0;
			pGen = new PKCS5S2ParametersGenerator();

			PBES2Parameters alg = new PBES2Parameters((DERSequence) encInfo.getEncryptionAlgorithm().getParameters());
			PBKDF2Params func = PBKDF2Params.getInstance(alg.getKeyDerivationFunc().getParameters());
			EncryptionScheme scheme = alg.getEncryptionScheme();

			cipherKeySize = 0;

			// Starts from the optional keyLength, in bytes, converted to bits; only the RC2 branch
			// keeps this value. Example: keyLength 16 gives 128 bits, and an absent keyLength
			// leaves 0.
			if (func.getKeyLength() != null){
				cipherKeySize = func.getKeyLength().intValue() * 8;
			}

			int iCount = func.getIterationCount().intValue();
			byte[] salt = func.getSalt();
			pGen.init(password, salt, iCount);

			String sOIDCifrado = alg.getEncryptionScheme().getObjectId().getId();
			cipherExactoCBC = getAlgoritmosSimetrico(sOIDCifrado);

			if (cipherExactoCBC == null)
				throw new SgiCriptoException(
					("Algoritmo " + sOIDCifrado + " no soportado."),
					152);

			// DESede, DES and AES use fixed key sizes of 192, 64 and 256 bits, and their scheme
			// parameter is the IV OCTET STRING itself; RC2 parameters are a SEQUENCE whose element
			// 1 holds the IV.
			if( cipherExactoCBC instanceof DESedeEngine ){
				cipherKeySize = 192;
				params = (ASN1OctetString) scheme.getObject();
				iv = params.getOctets();

			}else if(cipherExactoCBC instanceof DESEngine ){	
				cipherKeySize = 64;
				params = (ASN1OctetString) scheme.getObject();
				iv = params.getOctets();

			}else if( cipherExactoCBC instanceof AESEngine ){
				cipherKeySize = 256;
				params = (ASN1OctetString) scheme.getObject();
				iv = params.getOctets();

			}else if(cipherExactoCBC instanceof RC2Engine ){
				ASN1Sequence seq = ASN1Sequence.getInstance(scheme.getParameters()
																.getDERObject());                                                            
				params = (DEROctetString) seq.getObjectAt(1);
				iv = params.getOctets();                
			}

			ParametersWithIV paramsc = null;

			engine = new PaddedBufferedBlockCipher(new CBCBlockCipher(cipherExactoCBC));

			// generateDerivedParameters takes the size in bits and relies on the pGen.init call
			// made above with salt and iteration count.
			paramsc = new ParametersWithIV(pGen.generateDerivedParameters(cipherKeySize), iv);

			nClear = 0;

			engine.init(false, paramsc);
			encryptedData = encInfo.getEncryptedData();
			// getOutputSize gives an upper bound for the plaintext; nClear adds up the bytes
			// produced by processBytes and doFinal.
			clear = new byte[engine.getOutputSize(encryptedData.length)];
			nClear = engine.processBytes(encryptedData, 0, encryptedData.length, clear, 0);
			// doFinal removes the padding and throws InvalidCipherTextException when the padding
			// is malformed, which a wrong password can cause; that is reported as 150.
			nClear += engine.doFinal(clear, nClear);

			ASN1Sequence seq = (ASN1Sequence) ASN1Object.fromByteArray(clear);
			PrivateKeyInfo asn1ParsedKey = new PrivateKeyInfo(seq);

			cipherKeySize = 0;
			clear = null;
			cipherExactoCBC = null;

			return asn1ParsedKey;

		}catch (DataLengthException dataLenException){
			throw new SgiCriptoException(
				dataLenException.getMessage(),
				150);
		
		}catch (IllegalStateException illegStateException){
			throw new SgiCriptoException(
				illegStateException.getMessage(),
				150);

		}catch (InvalidCipherTextException invalidCipherTextException){
			throw new SgiCriptoException(
				invalidCipherTextException.getMessage(),
				150);

		}catch (IOException ioe){
			throw new SgiCriptoException(
				ioe.getMessage(),
				150);
		}
	}

	
	/**
	 * Reads one DER object, expects an EncryptedPrivateKeyInfo SEQUENCE, decrypts it and builds
	 * the key from its modulus and private exponent. Any exception, including SgiCriptoException
	 * codes from the helpers, is rewrapped as code 150 with the original message in brackets.
	 */
	private PrivateKey getLlavePriv(InputStream fpKey, byte[] passw)
		throws SgiCriptoException{
		
		PrivateKeyInfo asn1ParsedKey = null;
	
		EncryptedPrivateKeyInfo epki = null;
		DERObject derObject = null;
		ASN1InputStream ainput = null;
		ASN1Sequence objSequence = null;
		RSAPrivateKeySpec keySpec = null;
		RSAPrivateKeyStructure objetoRSA = null;
	
		try{

			asn1ParsedKey = null;
			PrivateKey privateKey = null;
		
			ainput = new ASN1InputStream(fpKey);
			derObject = ainput.readObject();

			// An empty stream makes readObject return null; this 150 is itself rewrapped by the
			// catch below.
			if (derObject == null)
				throw new SgiCriptoException("Llave privada vacia.", 150);

			objSequence = (ASN1Sequence) derObject;
			epki = new EncryptedPrivateKeyInfo(objSequence);

			// Si falla el esquema PBES1 se intenta con PBES2
			try{
				// The JCE path gets the password as a String built with the platform charset,
				// while PBES2 gets the raw bytes; every checked failure in obtienePKInfoPKCS8
				// carries 151 and so leads to the PBES2 attempt.
				asn1ParsedKey = obtienePKInfoPKCS8(epki, new String(passw));
			}catch(SgiCriptoException sce){
				if (sce.getError() == 151)
					asn1ParsedKey = obtienePKInfo(epki,passw);
				}
			
			derObject = null;
					
			objetoRSA = RSAPrivateKeyStructure.getInstance(asn1ParsedKey.getPrivateKey());

			// Only modulus and private exponent go into the spec; the CRT values in the structure
			// are not passed on.
			keySpec = new RSAPrivateKeySpec(objetoRSA.getModulus(), objetoRSA.getPrivateExponent());
					
			// The KeyFactory is requested by the key's OID string from the BC provider, which must
			// be registered.
			KeyFactory keyFact = KeyFactory.getInstance(asn1ParsedKey.getAlgorithmId().getObjectId().getId(), "BC");
			privateKey = keyFact.generatePrivate(keySpec);
		
			keySpec = null;
			objetoRSA = null;
			keyFact = null;
					
			return privateKey;
				
		}catch(Exception e){
			throw new SgiCriptoException("Llave privada estropeada o mal formada. [ " + e.getMessage() + "]",
				150);
		}
				
	}
	
	
	/**
	 * Maps a cipher OID to a new Bouncy Castle engine: one OID to DES, two to DESede, one to AES
	 * and one to RC2; any other OID returns null, which obtienePKInfo reports as 152.
	 */
	private BlockCipher getAlgoritmosSimetrico(String strOIDSimSignature){
		BlockCipher bResultado = null;
		
		if(strOIDSimSignature.compareTo("1.3.14.3.2.7") == 0)
			bResultado = new DESEngine();
		else if((strOIDSimSignature.compareTo("1.3.14.3.2.17") == 0) || (strOIDSimSignature.compareTo("1.2.840.113549.3.7") == 0))
			bResultado = new DESedeEngine();
		else if(strOIDSimSignature.compareTo("2.16.840.1.101.3.4.1.42") == 0)
			bResultado = new AESEngine();
		else if(strOIDSimSignature.compareTo("1.2.840.113549.3.2") == 0)
			bResultado = new RC2Engine();
		return bResultado;
	}

	/**
	 * Returns the JCE name for two PBES1 OIDs and null for any other; at most one comparison can
	 * match, so their order does not matter.
	 */
	private String getPBE(String oid){
		String resultado = null;
		if (oid.compareTo("1.2.840.113549.1.5.3") == 0)
			resultado = "PBEWithMD5AndDES";
		if (oid.compareTo("1.2.840.113549.1.5.1") == 0)
			resultado = "PBEWithMD2AndDES";		
		return resultado;
	}
}
