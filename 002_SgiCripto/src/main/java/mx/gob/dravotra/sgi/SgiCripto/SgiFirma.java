/*
 * Creates RSA signatures through the Java Signature API and checks them by hand. Signing runs
 * iniciaGen or genFirmaIni, then genFirmaProceso any number of times, then genFirmaFin; genFirma
 * does all three at once. Verification runs iniciaVer with a certificate, verFirmaIni with the
 * signature, verFirmaProceso with the message, then verFirmaFin. In that path the signature is
 * decrypted with the certificate's key, the digest algorithm is read from the decrypted
 * DigestInfo, and the header is stripped. The buffered message is then hashed with SgiDigest and
 * compared byte by byte.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.Signature;

public class SgiFirma {

  private String      algoritmo  = null;
  private Signature   firmar     = null;
  private SgiLlavePrivada     llavePrivada = null;
  private SgiCertificado certificado=null;
  /**
   * Both flags are set only by iniciaGen and iniciaVer and are never cleared.
   */
  private boolean iniciadoFirmar = false;
  private boolean iniciadoVerificacion=false;

  /**
   * Holds the whole message to verify in memory until verFirmaFin hashes it; each iniciaVer
   * creates a new one.
   */
  private ByteArrayOutputStream mensaje_ori = null;  
  /**
   * Digest recovered from the signature by verFirmaIni; null when the header was not recognised.
   */
  private byte[] digestion_firma=null;
  private int iden_algo=0;



  private void ver_SgiFirma()
  {
  }
  
  public void iniciaGen(SgiLlavePrivada llavePrivada, int idAlgoritmo) 
  throws SgiCriptoException
  {
    try
    {
      algoritmo = getAlgoritmo(idAlgoritmo);
      this.llavePrivada = llavePrivada;
      // An unknown name from getAlgoritmo, or one that no installed provider offers, raises
      // NoSuchAlgorithmException, which becomes code 306.
      firmar = Signature.getInstance(algoritmo);
      // A key unsuited to the algorithm becomes code 316. On either exception iniciadoFirmar keeps
      // its previous value.
      firmar.initSign(this.llavePrivada.getLlave());
      iniciadoFirmar = true;
    }
    catch(java.security.InvalidKeyException e)
    {
      throw new SgiCriptoException("Llave privada invalida.",316);
    }
    catch(java.security.NoSuchAlgorithmException e)
    {
      throw new SgiCriptoException("Error en algoritmo.",306);
    }
  }

  public void genFirmaIni(SgiLlavePrivada llave, int idAlgoritmo)
  throws SgiCriptoException
  {
    iniciaGen(llave,idAlgoritmo);
  }

  public void genFirmaProceso(byte datos[],int longitud)
  throws SgiCriptoException
  {
    if(iniciadoFirmar)
    {
      try
      {
        firmar.update(datos,0,longitud);
      }
      catch(java.security.SignatureException e)
      {
        throw new SgiCriptoException("Al agregar la parte del mensaje.",307);
      } 
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para firmar.",1000);    
    }
  }  

  public byte[] genFirmaFin()
  throws SgiCriptoException
  {
    byte[] resultado=null;
    if(iniciadoFirmar)
    {
      try
      {
        // sign() returns the Signature to its state after initSign, so the same key and algorithm
        // can sign another message without a new iniciaGen.
        resultado = firmar.sign();
      }
      catch(java.security.SignatureException e)
      {
        throw new SgiCriptoException("En la generacion de la firma.",308);
      }
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para firmar.",1000);    
    }
    return resultado;
  }

  
  public byte[] genFirma(SgiLlavePrivada llave, int idAlgoritmo, byte[] datos, int longitud)
  throws SgiCriptoException
  {
    genFirmaIni(llave,idAlgoritmo);
    if(iniciadoFirmar)
    {
      genFirmaProceso(datos,longitud);
      return genFirmaFin();
    }
    throw new SgiCriptoException("Objeto no iniciado para firmar.",1000);
  }


  public void iniciaVer(SgiCertificado certificado)
  throws SgiCriptoException
  {
    if(certificado==null)
      throw new SgiCriptoException("Certificado no iniciado.",-4);
    this.certificado=certificado;
    // A fresh buffer here drops any message left over from an earlier verification.
    mensaje_ori=new ByteArrayOutputStream();
    iniciadoVerificacion=true;
  }
  
  public void verFirmaIni(byte firma[],int longitud)
  throws SgiCriptoException
  {
    byte firma_des[]=null;
    if(iniciadoVerificacion)
    {
      // The algorithm code must be known before obtieneDigFirma can choose how many header bytes
      // to strip.
      firma_des=descifrado(firma);
      iden_algo=obtieneIdenAlgoritmo(firma_des);
      digestion_firma=obtieneDigFirma(iden_algo,firma_des);
      iniciadoVerificacion=true;
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);    
    }
  }  

  public void verFirmaProceso(byte datos[],int longitud)
  throws SgiCriptoException
  {
    try
    {
      // Needs iniciaVer first, because that is where the buffer is created; only the first
      // longitud bytes are appended.
      mensaje_ori.write(java.util.Arrays.copyOf(datos,longitud));  
    }
    catch(IOException e)
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);
    }
    
  }

  public boolean verFirmaFin()
  throws SgiCriptoException
  {
    byte digestion[]=null;
    if(iniciadoVerificacion)
    {
      // The hash is recomputed with iden_algo, so an unrecognised code of 0 or -1 makes SgiDigest
      // throw code 600 before compara runs.
      digestion=digestion(iden_algo);
      if(compara(digestion_firma,digestion))
        return true;
      else
        return false;    
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);    
    }
  }

  // Quita el encabezado DigestInfo y deja solo la digestion contenida en la firma
  private byte[] obtieneDigFirma(int idAlgoritmo,byte[]firma)
  throws SgiCriptoException
  {
    // Header sizes per algorithm: a 51-byte SHA256 block minus 19 leaves the 32-byte digest.
    // Unlisted codes keep 0, and the method returns null.
    int corrimiento=0;
    byte[] digest_firma=null;
    if(iniciadoVerificacion)
    {
      switch(idAlgoritmo)
      {
        case SgiDigest.MD5:
        case SgiDigest.MD2: corrimiento=18; break;          
        case SgiDigest.SHA1: corrimiento=15; break;
        case SgiDigest.SHA384:                  
        case SgiDigest.SHA256:               
        case SgiDigest.SHA512: corrimiento=19; break;
      }
      if(corrimiento!=0)
      {
        digest_firma=new byte[firma.length-corrimiento];
        System.arraycopy(firma,corrimiento,digest_firma,0,firma.length-corrimiento);  
      }
      return digest_firma;    
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);    
    }
  }
  
  private byte[] digestion(int idAlgoritmo)
  throws SgiCriptoException
  {
    if(iniciadoVerificacion)
    {
      byte[] mensaje=null;
      byte[] resultado=null;
      SgiDigest sgiDigest=null;
      sgiDigest=new SgiDigest();
      // Hashes the whole buffered message in one call with a new SgiDigest, leaving no digest
      // state on this object.
      mensaje=mensaje_ori.toByteArray();
      resultado=sgiDigest.genDigest(idAlgoritmo,mensaje,mensaje.length);
      return resultado;
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);    
    }
  }

  private byte[] descifrado(byte firma[])
  throws SgiCriptoException
  {
    CCifradoAsimetrico cf=null;
    byte firma_des[]=null;
    ByteArrayInputStream entrada=null;
    ByteArrayOutputStream salida=null;
    if(iniciadoVerificacion)
    {
      // A null or empty signature is rejected with 305 before any decryption.
      if(firma==null || firma.length==0)
        throw new SgiCriptoException("Firma no iniciada.",305);
      cf=new CCifradoAsimetrico();    
      entrada=new ByteArrayInputStream(firma);
      salida=new ByteArrayOutputStream();
      cf.descifrarbloques(certificado.getLlave(),javax.crypto.Cipher.DECRYPT_MODE,entrada,salida);
      entrada=null;
      firma_des=salida.toByteArray();
      return firma_des;
    }
    else
    {
      throw new SgiCriptoException("Objeto no iniciado para Verificar.",1000);    
    }
  }
  
  private String getAlgoritmo(int idAlgoritmo)
  throws SgiCriptoException
  {
    String algo=null;
    switch(idAlgoritmo)
    {
      case SgiDigest.GOST3411:  algo="GOST3411withRSA"; break;
      case SgiDigest.MD2:       algo="MD2withRSA"; break;
      case SgiDigest.MD4:       algo="MD4withRSA"; break;
      case SgiDigest.MD5:       algo="MD5withRSA"; break;
      case SgiDigest.RIPEMD128: algo="RIPEMD128withRSA"; break;
      case SgiDigest.RIPEMD160: algo="RIPEMD160withRSA"; break;
      case SgiDigest.RIPEMD256: algo="RIPEMD256withRSA"; break;
      case SgiDigest.RIPEMD320: algo="RIPEMD320withRSA"; break;
      case SgiDigest.SHA1:      algo="Sha1withRSA"; break;
      case SgiDigest.SHA224:    algo="SHA224withRSA"; break;
      case SgiDigest.SHA256:    algo="SHA256withRSA"; break;
      case SgiDigest.SHA384:    algo="SHA384withRSA"; break;
      case SgiDigest.SHA512:    algo="SHA512withRSA"; break;
      case SgiDigest.Tiger:     algo="TigerwithRSA"; break;
      case SgiDigest.Whirlpool: algo="WhirlpoolwithRSA"; break;
      default: throw new SgiCriptoException("Algoritmo no soportado",600);    
    }
    return algo;
  }

  /**
   * Equal only when the lengths match and every byte matches; the loop stops at the first
   * difference.
   */
  private boolean compara(byte[] firma,byte[] digestion)
  {
    boolean band=firma.length==digestion.length;
    for(int i=0;band && i<firma.length;i++)
    {
      if(firma[i]!=digestion[i])
      {
        band=false;
        break;
      }    
    }
    return band;
  }
  
  // Identifica el algoritmo de digestion a partir de la longitud y el OID del DigestInfo descifrado
  private int obtieneIdenAlgoritmo(byte[] firma_des)
  {
    int idAlgoritmo=0;
    // Anything whose first byte is not 48 is rejected with -1.
    if(firma_des[0]!=48)
      return -1;
    // Byte 1 is read as the length of what follows, so the block is that value plus 2. 32 gives 34
    // bytes (18 + 16 for MD2/MD5), 33 gives 35 (15 + 20 for SHA1), and 49, 65 and 81 give 51, 67
    // and 83 (19 + 32, 48 and 64 for SHA256, SHA384 and SHA512). These match the offsets in
    // obtieneDigFirma.
    if(firma_des[1]==32)
    {
      // Within one length group, a single byte of the algorithm OID tells the members apart; here
      // byte 13 is 2 for MD2 and 5 for MD5.
      if(firma_des[13]==2)
        idAlgoritmo=SgiDigest.MD2;
      else
      if(firma_des[13]==5)
        idAlgoritmo=SgiDigest.MD5;    
    }
    else
    if(firma_des[1]==33)
    {
      if(firma_des[14]==20)
        idAlgoritmo=SgiDigest.SHA1;
    }
    else
    if(firma_des[1]==49)
    {
      if(firma_des[14]==1)
        idAlgoritmo=SgiDigest.SHA256;
    }
    else
    if(firma_des[1]==65)
    {
      if(firma_des[14]==2)
        idAlgoritmo=SgiDigest.SHA384;
    }
    else
    if(firma_des[1]==81)
    {
      if(firma_des[14]==3)
        idAlgoritmo=SgiDigest.SHA512;
    }
    else    
    {return -1;}
    // A result of 0 means the length byte matched but the algorithm byte did not.
    return idAlgoritmo;
  }  
  
}
