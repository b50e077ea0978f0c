/*
 * Encrypts and decrypts bytes with a symmetric block cipher in one of two ways: in OpenSSL's
 * salted format with a key and IV derived from a password, or with a caller's key (the Pk7
 * methods). Every path reads the fields that inicia fills from AlgSimetrico.getAlgoritmo: the
 * cipher name, the transformation string and the key size. cifra and descifra read the whole
 * stream, generaLlaveGeneral derives the key and IV from the password and salt, and cifraGeneral
 * runs the Cipher. The Pk7 methods act only after iniciaPk7; the self-generating ones derive a
 * fresh IV and keep it in pk7_iv for getPk7IV.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.generators.OpenSSLPBEParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.io.Streams;

public class CCifradoSimetrico extends CCifrado {
	
	// Sin implementar
	private void ver_CCifradoSimetrico()
	{
	}

	/**
	 * Password fed to the OpenSSL-style derivation; iniciaPk7 sets it to an empty array.
	 */
	private byte password_cif[] = null;
	/**
	 * Key algorithm name, used for SecretKeySpec and the AES test in inicia; algoritmo_com is the
	 * full transformation given to Cipher.getInstance.
	 */
	private String algoritmo_cif = null;
	private String algoritmo_com = null;	
	/**
	 * Key length handed to generateDerivedParameters, which Bouncy Castle counts in bits.
	 */
	private int algoritmo_llave = 0;
	/**
	 * IV length in bits for the same call; inicia replaces the default with 128 or 64.
	 */
	private int algoritmo_iv = 8;
	/**
	 * IV of the latest self-generating cifrarPk7 call, overwritten on every such call.
	 */
	private byte pk7_iv[] = null;
	private boolean iniciado = false;
	/**
	 * When false, every cifrarPk7 variant returns null instead of throwing.
	 */
	private boolean iniciadoPk7 = false;			
	
	/**
	 * Same as the byte-array cifrarPk7 below, but the plaintext comes from a stream.
	 */
	public byte[] cifrarPk7Stream(Key llave, InputStream flujo) throws SgiCriptoException
	{
		byte salt[] = null;
		SecureRandom random  = null;
		ParametersWithIV params = null;
		
		if(iniciadoPk7)
		{
			random = new SecureRandom();
			random.setSeed(random.generateSeed(8));
			salt   = new byte[8];
			random.nextBytes(salt);
			// Only the IV of the derived parameters is used; the caller's key does the encryption.
			// The literal 1 is the iteration count.
			params = generaLlaveGeneral(salt, 1, algoritmo_llave, algoritmo_iv);
			
			// Read getPk7IV before the next encryption on this instance, or the IV needed to
			// decrypt is lost.
			pk7_iv = params.getIV();
			return this.cifrarPk7Stream(llave, params.getIV(), flujo);
		}
		
		return null;
	}
	
	public byte[] cifrarPk7(Key llave, byte datos[]) throws SgiCriptoException
	{
		byte salt[] = null;
		SecureRandom random  = null;
		ParametersWithIV params = null;
		
		if(iniciadoPk7)
		{
			random = new SecureRandom();
			random.setSeed(random.generateSeed(8));
			salt   = new byte[8];
			random.nextBytes(salt);
			params = generaLlaveGeneral(salt, 1, algoritmo_llave, algoritmo_iv);
			
			pk7_iv = params.getIV();
			return this.cifrarPk7(llave, params.getIV(), datos);
		}
		
		return null;
	}
	
	public byte[] getPk7IV()
	{
		return pk7_iv;
	}
	
	/**
	 * The IV length must fit the transformation's block size, or init fails and the error becomes
	 * -916.
	 */
	public byte[] cifrarPk7(Key llave, byte iv[], byte datos[]) throws SgiCriptoException
	{
		if(iniciadoPk7)
			return this.cifraGeneral(llave, iv, datos, Cipher.ENCRYPT_MODE); 
		
		return null;
	}
	
	public byte[] cifrarPk7Stream(Key llave, byte iv[], InputStream flujo) throws SgiCriptoException
	{
		if(iniciadoPk7)
			return this.cifraGeneralStream(llave, iv, flujo, Cipher.ENCRYPT_MODE); 
		
		return null;
	}
	
	/**
	 * Output layout: the 8 bytes "Salted__", then the 8-byte salt, then the ciphertext, as
	 * OpenSSL's enc writes it.
	 */
	private byte[] cifradoGeneral(byte[] datos) throws SgiCriptoException
	{
		byte salt[]              = null;
		ParametersWithIV params  = null;
		KeyParameter llave       = null;
		byte buffer_des[]        = null;
		int modo                 = Cipher.ENCRYPT_MODE;
		String magic             = "Salted__";
		byte respuesta[]         = null;
		SecureRandom random      = null;
		
		// Generador de numeros aleatorios
		random = new SecureRandom();
		// Eight bytes exactly fill the salt slot at offset 8 that descifradoGeneral reads back.
		salt   = random.generateSeed(8);		
		
		// Genera el iv y la llave		
		params = generaLlaveGeneral(salt, modo, algoritmo_llave, algoritmo_iv);
		// The derived parameters wrap a KeyParameter whose raw bytes become the SecretKeySpec.
		llave = (KeyParameter)params.getParameters();
		
		// Cifra
		buffer_des = cifraGeneral(new SecretKeySpec(llave.getKey(), algoritmo_cif), params.getIV(), datos, Cipher.ENCRYPT_MODE);		
		
		if(buffer_des != null)
		{
			// Example: if a 16-byte-block cipher pads 20 bytes of plaintext to 32, the result is 8
			// + 8 + 32 = 48 bytes.
			respuesta = new byte[magic.length()+salt.length+buffer_des.length];
			System.arraycopy(magic.getBytes(), 0, respuesta, 0, magic.getBytes().length);
			System.arraycopy(salt, 0, respuesta,              8, salt.length);
			System.arraycopy(buffer_des, 0, respuesta,                            16, buffer_des.length);
		}
		
		return respuesta;	
	}
	
	/**
	 * algoritmos[2] must be numeric, or Integer.parseInt throws NumberFormatException before any
	 * field after the first two is set.
	 */
	public void inicia(int algoritmo, byte password[])
	{
		String algoritmos[] = AlgSimetrico.getAlgoritmo(algoritmo);
		
		this.password_cif   = password;
		algoritmo_cif  = algoritmos[0];
		algoritmo_com  = algoritmos[1];
		algoritmo_llave     =  Integer.parseInt(algoritmos[2]);
		
		// AES gets a 128-bit (16-byte) IV; any other name gets 64 bits (8 bytes).
		if(algoritmo_cif.compareTo("AES") == 0)
			algoritmo_iv = 128;
		else	
			algoritmo_iv = 64;		
		
		iniciado = true;
	}
	
	public void iniciaPk7(int algoritmo)
	{
		// The empty password still lets generaLlaveGeneral run, so the Pk7 methods can derive IVs
		// from it.
		this.inicia(algoritmo, "".getBytes());
		this.iniciadoPk7 = true;
	}
	  
	/**
	 * The whole input is held in memory. An IOException becomes -916, and neither stream is closed
	 * here.
	 */
	public void cifra(InputStream in, OutputStream out) throws SgiCriptoException
	{
		byte datos[]     = null;		
		
		try 
		{
			datos = in.readAllBytes();
			out.write(this.cifradoGeneral(datos));			
		}
		catch(IOException io)
		{
			throw new SgiCriptoException(io.getMessage(), -916);
		}
	}
	
	public void descifra(InputStream in, OutputStream out)  throws SgiCriptoException
	{
		byte datos[]     	= null;
		try{
		datos = in.readAllBytes();
		out.write(this.descifradoGeneral(datos));
		}
		catch (IOException io)
		{
			throw new SgiCriptoException(io.getMessage(), -916);
		}
		
	}
	
	/**
	 * Reverses cifradoGeneral: it checks the header, takes the salt, derives the same key and IV,
	 * and decrypts the rest.
	 */
	private byte[] descifradoGeneral(byte[] datos) throws SgiCriptoException
	{
		byte salt[]             = null;
		byte tmp[]              = null;
		ParametersWithIV params = null;
		KeyParameter llave      = null;
		byte buffer_des[]       = null;
		// Despite its name, modo is passed as the iteration count. Cipher.ENCRYPT_MODE equals 1,
		// matching the encrypting side; the real direction is DECRYPT_MODE below.
		int modo                = Cipher.ENCRYPT_MODE;
		int size_aux            = 0;
		
		salt = new byte[8];
		tmp  = new byte[8];			
		// Fewer than 16 bytes cannot hold header and salt. Exactly 16 leaves an empty ciphertext
		// for doFinal.
		if(datos.length < 16)
			throw new SgiCriptoException("Cifrado incorrrecto.", -918);
		// Example: a 40-byte input splits into an 8-byte header, an 8-byte salt and 24 bytes of
		// ciphertext.
		size_aux = datos.length-16;
		buffer_des = new byte[size_aux];
		
		// Obtiene la cabecera
		System.arraycopy(datos, 0, tmp, 0, 8);
		
		// El archivo no esta cifrado
		if((new String(tmp)).compareTo("Salted__") != 0)
			throw new SgiCriptoException("Cifrado incorrrecto.", -918);
		
		// Se separan el salt y los datos cifrados, con el formato de openssl
		System.arraycopy(datos, 8, salt,        0, 8);
		System.arraycopy(datos, 16, buffer_des, 0, size_aux);
		
		params = generaLlaveGeneral(salt, modo, algoritmo_llave, algoritmo_iv);
		llave = (KeyParameter)params.getParameters();
		
		return cifraGeneral(new SecretKeySpec(llave.getKey(), algoritmo_cif), params.getIV(), buffer_des, Cipher.DECRYPT_MODE);
	}
	
	/**
	 * Unlike the encrypt methods, this does not check iniciadoPk7; the iv usually comes from
	 * getPk7IV.
	 */
	public byte[] descifrarPk7(Key llave, byte iv[], byte datos[]) throws SgiCriptoException
	{		
		return this.cifraGeneral(llave, iv, datos, Cipher.DECRYPT_MODE); 
	}	
	
	/**
	 * Builds a new Cipher on each call and maps every checked JCE failure to -916, keeping its
	 * message.
	 */
	private byte[] cifraGeneral(Key llave, byte iv[], byte[] datos, int modo) throws SgiCriptoException
	{
		IvParameterSpec ivParam  = null;
		Cipher cifrador          = null;
		
		try{
			ivParam       = new IvParameterSpec(iv);
			cifrador      = Cipher.getInstance(algoritmo_com);
			cifrador.init(modo, llave, ivParam);	
			
			return cifrador.doFinal(datos);
		}
		catch(IllegalBlockSizeException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(BadPaddingException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(InvalidKeyException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(InvalidAlgorithmParameterException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}		
		catch(NoSuchPaddingException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
	}	
	
	/**
	 * Streaming form of cifraGeneral: pipeAll copies the input through a CipherOutputStream into
	 * memory.
	 */
	private byte[] cifraGeneralStream(Key llave, byte iv[], InputStream in, int modo) throws SgiCriptoException
	{
		IvParameterSpec ivParam  = null;
		Cipher cipher          = null;
		CipherOutputStream cos = null;
		ByteArrayOutputStream buffer = null;
		
		try
		{
			ivParam       = new IvParameterSpec(iv);
			cipher        = Cipher.getInstance(algoritmo_com);
			cipher.init(modo, llave, ivParam);
			
			// available() only sizes the buffer at the start; the buffer grows as needed.
			buffer = new ByteArrayOutputStream(in.available());
			cos     = new CipherOutputStream(buffer, cipher);
			Streams.pipeAll(in, cos);
			cos.flush();
			// Closing the CipherOutputStream finishes the cipher and writes the last padded block;
			// without the close, the tail would be missing from buffer.
			cos.close();
			
			return buffer.toByteArray();
			
		} catch (IllegalStateException e) {
			throw new SgiCriptoException(e.getMessage(), -916);
		} catch (IOException e) {
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(InvalidKeyException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(InvalidAlgorithmParameterException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
		catch(NoSuchAlgorithmException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}		
		catch(NoSuchPaddingException e)
		{
			throw new SgiCriptoException(e.getMessage(), -916);
		}
	}
	
	/**
	 * Bouncy Castle's OpenSSLPBEParametersGenerator derives key and IV the way OpenSSL's
	 * EVP_BytesToKey does, by default with MD5; both sizes are in bits.
	 */
	private ParametersWithIV generaLlaveGeneral(byte salt[], int modo, int variable, int variable_iv)
	{
		ParametersWithIV params  = null;
		OpenSSLPBEParametersGenerator gen = null;
		
		gen = new OpenSSLPBEParametersGenerator();
        gen.init(password_cif, salt, modo);				
		
		// Proceso equivalente a lo que hace openssl
		params = (ParametersWithIV)gen.generateDerivedParameters(variable, variable_iv);
		
		return params;
	}		
}
