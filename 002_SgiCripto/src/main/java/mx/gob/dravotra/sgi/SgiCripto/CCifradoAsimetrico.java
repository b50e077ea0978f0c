/*
 * Encrypts and decrypts whole streams with RSA under PKCS#1 padding by cutting them into key-sized
 * blocks, running each block through a freshly built JCE cipher. cifra and descifra take the key
 * from the inherited certificate first, otherwise from the private key, then hand off to
 * cifrarbloques or descifrarbloques, and both of those call cifrar for each block. descifra
 * buffers all of its input so that, if the padded path fails on padding, it can rerun the same
 * bytes through decifraSopAnt, a raw BouncyCastle RSA decryption.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.params.RSAKeyParameters;

public class CCifradoAsimetrico extends CCifrado
{
    private void ver_CCifradoAsimetrico ()
    {

    }

    /**
     * With a 2048-bit key this reads 245 bytes at a time and writes 256 ciphertext bytes per
     * chunk. readNBytes keeps reading until the chunk is full or the stream ends, and the loop
     * repeats only after a full chunk. On input that is an exact multiple of the chunk size, the
     * last pass reads 0 bytes and writes nothing.
     */
    public void cifrarbloques (Key klave, int modo, InputStream is, OutputStream os) throws SgiCriptoException
    {
        try
        {
            int iBytesLei = -1;
            byte [] datos = null, datosDescifrados = null;
            int tamanyo = 0;

            // Tamaño de bloque: longitud del módulo menos los 11 bytes de relleno PKCS#1
            if (klave instanceof PublicKey)
            {
                tamanyo = ((RSAPublicKey)klave).getModulus ().bitLength () / 8;
                tamanyo -= 11;
            }
            else
            if (klave instanceof PrivateKey)
            {
                tamanyo = ((RSAPrivateKey)klave).getModulus ().bitLength () / 8;
                tamanyo -= 11;
            }

            do
            {
                datos = new byte [tamanyo];
                iBytesLei = is.readNBytes (datos, 0, tamanyo);
                datosDescifrados = (iBytesLei > 0) ? cifrar (klave, modo, datos, iBytesLei) : null;
                if (datosDescifrados != null)
                {
                    os.write (datosDescifrados);
                }
            }while (iBytesLei == tamanyo);
        }
        catch (IOException ioe)
        {
            throw new SgiCriptoException ("Error al leer/escribir datos en stream", -915);
        }
    }

    /**
     * Ciphertext blocks are the full modulus length, for example 256 bytes for a 2048-bit key,
     * because each encrypted block fills the modulus. Each block's plaintext is written straight
     * to os, so a failure on a later block leaves the earlier plaintext already written.
     */
    public void descifrarbloques (Key klave, int modo, InputStream is, OutputStream os) throws SgiCriptoException
    {
        try
        {
            int iBytesLei = -1;
            byte [] datos = null, datosDescifrados = null;
            int tamanyo = 0;

            if (klave instanceof PublicKey)
            {
                tamanyo = ((RSAPublicKey)klave).getModulus ().bitLength () / 8;
            }
            else
            if (klave instanceof PrivateKey)
            {
                tamanyo = ((RSAPrivateKey)klave).getModulus ().bitLength () / 8;
            }

            do
            {
                datos = new byte [tamanyo];
                iBytesLei = is.readNBytes (datos, 0, tamanyo);
                datosDescifrados = (iBytesLei > 0) ? cifrar (klave, modo, datos, iBytesLei) : null;
                if (datosDescifrados != null)
                {
                    os.write (datosDescifrados);
                }
            }while (iBytesLei == tamanyo);
        }
        catch (IOException ioe)
        {
            throw new SgiCriptoException ("Error al leer/escribir datos en stream", -915);
        }
    }

    /**
     * Builds a new RSA/ECB/PKCS1PADDING cipher on each call and transforms the first nLen bytes of
     * datos in one doFinal. Checked JCE failures become SgiCriptoException. A padding failure is
     * the only one given code -930, which descifra checks to choose its fallback.
     */
    public byte [] cifrar (Key klave, int modo, byte [] datos, int nLen) throws SgiCriptoException
    {
        Cipher     ciphRSA = null;
        byte []    datosPadding = null;

        try
        {
            ciphRSA = Cipher.getInstance ("RSA/ECB/PKCS1PADDING");
            ciphRSA.init (modo, klave);
            datosPadding = ciphRSA.doFinal (datos, 0, nLen);
        }
        catch (IllegalBlockSizeException otigbse)
        {
            throw new SgiCriptoException ("Tama\u00c3\u00b1o de bloque invalido.", -915);
        }
        catch (BadPaddingException otibpe)
        {
            throw new SgiCriptoException ("Padd invalido.", -930);
        }
        catch (InvalidKeyException otike)
        {
            throw new SgiCriptoException ("Llave invalida.", -915);
        }
        catch (NoSuchAlgorithmException otinsae)
        {
            throw (new SgiCriptoException ("Algoritmo de cifrado desconocido.", 901));
        }
        catch (NoSuchPaddingException otinspe)
        {
            throw new SgiCriptoException ("Cifrado sin padding", -915);
        }

        return datosPadding;
    }

    public void cifra (InputStream isDatos, OutputStream osCifrado) throws SgiCriptoException
    {
        Key     claveLlave = null;

        // If either stream is null, the call returns without writing or throwing.
        if (isDatos != null && osCifrado != null)
        {
            // A set certificate takes precedence over a private key. If neither is set, a null key
            // goes on to cifrarbloques.
            if (certificado  != null)
            {
                claveLlave = certificado.getLlave ();
            }
            else
            if (llavePrivada != null)
            {
                claveLlave = llavePrivada.getLlave ();
            }

            cifrarbloques (claveLlave, Cipher.ENCRYPT_MODE, isDatos, osCifrado);
        }
    }

    public void descifra (InputStream isCifrado, OutputStream osDatos) throws SgiCriptoException
    {
        Key     claveLlave = null;
        byte [] abArchivo = null;

        if  (isCifrado != null && osDatos != null)
        {
            try
            {
                if (certificado  != null)
                {
                    claveLlave = certificado.getLlave ();
                }
                else
                if (llavePrivada != null)
                {
                    claveLlave = llavePrivada.getLlave ();
                }

                // The whole input is held in memory so that the fallback can reread it from the
                // start.
                abArchivo = isCifrado.readAllBytes ();
                // Plaintext goes to this buffer first and reaches osDatos only after every block
                // has decrypted. That way a failed padded attempt leaves osDatos untouched before
                // the fallback writes to it.
                ByteArrayOutputStream baosDatos = new ByteArrayOutputStream ();

                try
                {
                    descifrarbloques (claveLlave, Cipher.DECRYPT_MODE, new ByteArrayInputStream (abArchivo), baosDatos);
                    osDatos.write (baosDatos.toByteArray ());
                }
                catch (SgiCriptoException ce)
                {
                    // Si falla el relleno se intenta el descifrado RSA sin padding
                    if (ce.getError () == -930)
                    {
                        decifraSopAnt (claveLlave, abArchivo, osDatos);
                    }
                    else
                    {
                        throw ce;
                    }
                }
            }
            catch (IOException ioe)
            {
                throw new SgiCriptoException ("Error al leer/escribir datos en stream", -915);
            }
        }
    }

    /**
     * Applies the raw RSA private-key operation with no padding check, so claveLlave must be an
     * RSAPrivateKey. Blocks use the engine's decrypting input size, which is the modulus length in
     * bytes, and the last block takes whatever remains. For example, 512 bytes under a 2048-bit
     * key make two 256-byte blocks.
     */
    private void decifraSopAnt (Key claveLlave, byte [] abArchivo, OutputStream osDatos) throws SgiCriptoException
    {
      //RSA bouncy engine
      RSAEngine cifrador = new RSAEngine ();

      cifrador.init (false, new RSAKeyParameters (true,
                                                  ((RSAPrivateKey)claveLlave).getModulus (),
                                                  ((RSAPrivateKey)claveLlave).getPrivateExponent ()));

      try
      {
          int bloque = cifrador.getInputBlockSize ();
          ByteArrayOutputStream baosDescifrado = new ByteArrayOutputStream ();

          for (int i = 0; i < abArchivo.length; i += bloque)
          {
              baosDescifrado.write
              (
                    cifrador.processBlock
                    (
                        abArchivo,
                        i,
                        (bloque < abArchivo.length - i) ? bloque : abArchivo.length - i
                    )
              );
          }

          osDatos.write (baosDescifrado.toByteArray ());
      }
      catch (IOException ioe)
      {
          throw new SgiCriptoException ("Error al descifrar. " + ioe.getMessage (), -931);
      }
    }
}
