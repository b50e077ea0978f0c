/*
 * Maps digest algorithm identifiers to the integer codes declared here, and computes message
 * digests with Bouncy Castle. getAlgoritmoId turns an ASN.1 AlgorithmIdentifier into one of those
 * codes. genDigestIni builds the matching Digest and marks the object ready, genDigestProceso
 * feeds it bytes, and genDigestFin returns the hash. The instance holds one Digest and a ready
 * flag, so calls must run Ini, then Proceso any number of times, then Fin. genDigest runs all
 * three in one call.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.GOST3411Digest;
import org.bouncycastle.crypto.digests.MD2Digest;
import org.bouncycastle.crypto.digests.MD4Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.RIPEMD128Digest;
import org.bouncycastle.crypto.digests.RIPEMD160Digest;
import org.bouncycastle.crypto.digests.RIPEMD256Digest;
import org.bouncycastle.crypto.digests.RIPEMD320Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.TigerDigest;
import org.bouncycastle.crypto.digests.WhirlpoolDigest;

public class SgiDigest {

  /**
   * Set only by genDigestIni and never cleared, so once an algorithm has been chosen the other
   * methods accept calls for the life of the object.
   */
  private boolean iniciado=false;
  /**
   * The single Digest in use; each genDigestIni call replaces it, which drops any input fed to the
   * previous one.
   */
  private Digest  algoritmo_digestion=null;
  
  /**
   * Integer codes shared with SgiFirma, which switches on them to pick a signature name and a
   * DigestInfo header size. getAlgoritmoId never returns RIPEMD320 or Whirlpool, so those two are
   * reached only by passing the code directly.
   */
  public static final int GOST3411=1;
  public static final int MD2 = 2;
  public static final int MD4 = 3;
  public static final int MD5 = 4;
  public static final int RIPEMD128 = 5;
  public static final int RIPEMD160 = 6;
  public static final int RIPEMD256 =7;
  public static final int RIPEMD320 = 8;
  public static final int SHA1 =9;
  public static final int SHA224 = 10;
  public static final int SHA256 = 11;
  public static final int SHA384 = 12;
  public static final int SHA512 = 13;
  public static final int Tiger = 14;
  public static final int Whirlpool = 15;  
  
  private void ver_SgiDigest()
  {
  }
  
  /**
   * Static and stateless: reads the dotted OID string of algo and returns a code. It matches
   * either by a prefix plus a trailing number, or by exact comparison with Bouncy Castle's OID
   * constants. Any unmatched OID throws code 600.
   */
  public static int getAlgoritmoId(AlgorithmIdentifier algo)
  throws SgiCriptoException
  {
    String iden=algo.getObjectId().getId();
    int ide_algo=-1;
    if(iden.startsWith("1.2.840.113549.1.1"))
    {
      // Takes the text after the prefix and its following dot, so 1.2.840.113549.1.1.11 gives "11"
      // and then SHA256. The remainder must be a bare integer, otherwise Integer.decode throws
      // NumberFormatException, which is not wrapped in SgiCriptoException.
      int subid=Integer.decode(iden.substring("1.2.840.113549.1.1".length()+1));
      switch(subid)
      {
        case 2: ide_algo=MD2; break;
        case 4: ide_algo=MD5; break;
        case 3: ide_algo=MD4; break;
        case 5: ide_algo=SHA1; break;
        case 11: ide_algo=SHA256; break;
        case 12: ide_algo=SHA384; break;
        case 13: ide_algo=SHA512; break;
        case 14: ide_algo=SHA224; break;
        default: throw new SgiCriptoException("Identificador de algoritmo de digestion no implementado",600);
      }          
    }
    else if(iden.startsWith("1.2.840.113549.1.5"))
    {
      int subid=Integer.decode(iden.substring("1.2.840.113549.1.5".length()+1));
      switch(subid)
      {
        case 1: ide_algo=MD2; break;
        case 3: 
        case 6: ide_algo=MD5; break;
        case 4: ide_algo=MD2; break;
        case 10: 
        case 11: ide_algo=SHA1; break;        
        default: throw new SgiCriptoException("Identificador de algoritmo de digestion no implementado",600);
      }          
    }
    else if(iden.equals(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md2.getId()))
      ide_algo=MD2;
    else if(iden.equals(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md4.getId()))
      ide_algo=MD4;
    else if(iden.equals(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.md5.getId()))
      ide_algo=MD5;
    else if(iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.md4WithRSAEncryption.getId()) || iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.md4WithRSA.getId()))
      ide_algo=MD4;
    else if(iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.md5WithRSA.getId()))
      ide_algo=MD5;
    else if(iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.idSHA1.getId()) || iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.sha1WithRSA.getId()) || iden.equals(org.bouncycastle.asn1.oiw.OIWObjectIdentifiers.dsaWithSHA1.getId()))
      ide_algo=SHA1;
    else if(iden.equals(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha256.getId()))
      ide_algo=SHA256;
    else if(iden.equals(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha384.getId()))
      ide_algo=SHA384;
    else if(iden.equals(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha512.getId()))
      ide_algo=SHA512;
    else if(iden.equals(org.bouncycastle.asn1.nist.NISTObjectIdentifiers.id_sha224.getId()))
      ide_algo=SHA224;
    else if(iden.equals(org.bouncycastle.asn1.cryptopro.CryptoProObjectIdentifiers.gostR3411.getId()))
      ide_algo=GOST3411;
    else if(iden.equals(org.bouncycastle.asn1.gnu.GNUObjectIdentifiers.Tiger_192.getId()))
      ide_algo=Tiger;
    else if(iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd160.getId()) || iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.rsaSignatureWithripemd160.getId()))
      ide_algo=RIPEMD160;
    else if(iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd128.getId()) || iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.rsaSignatureWithripemd128.getId()))
      ide_algo=RIPEMD128;
    else if(iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.ripemd256.getId()) || iden.equals(org.bouncycastle.asn1.teletrust.TeleTrusTObjectIdentifiers.rsaSignatureWithripemd256.getId()))
      ide_algo=RIPEMD256;
    else
      throw new SgiCriptoException("Identificador de algoritmo de digestion no implementado",600);        
    // Every branch above either sets a code or throws, so -1 is never returned.
    return ide_algo;
  }
  
  /**
   * Returns the same Digest it keeps, so bytes fed to it directly and bytes given to
   * genDigestProceso add to one hash.
   */
  public Digest genDigestIni(int idAlgoritmo)
  throws SgiCriptoException
  {
    switch(idAlgoritmo)
    {
      case GOST3411: algoritmo_digestion=new GOST3411Digest(); break;
      case MD2:      algoritmo_digestion=new MD2Digest(); break;
      case MD4:      algoritmo_digestion=new MD4Digest(); break;
      case MD5:      algoritmo_digestion=new MD5Digest(); break;
      case RIPEMD128: algoritmo_digestion=new RIPEMD128Digest(); break;
      case RIPEMD160: algoritmo_digestion=new RIPEMD160Digest(); break;
      case RIPEMD256: algoritmo_digestion=new RIPEMD256Digest(); break;
      case RIPEMD320: algoritmo_digestion=new RIPEMD320Digest(); break;
      case SHA1:      algoritmo_digestion=new SHA1Digest(); break;
      case SHA224:    algoritmo_digestion=new SHA224Digest(); break;
      case SHA256:    algoritmo_digestion=new SHA256Digest(); break;
      case SHA384:    algoritmo_digestion=new SHA384Digest(); break;
      case SHA512:    algoritmo_digestion=new SHA512Digest(); break;
      case Tiger:     algoritmo_digestion=new TigerDigest(); break;
      case Whirlpool: algoritmo_digestion=new WhirlpoolDigest(); break;
      // Unknown codes, including 0 and -1, throw before iniciado or the current Digest is touched,
      // so an earlier setup stays usable.
      default: throw new SgiCriptoException("Algoritmo de digesti\u00c3\u00b3n inv\u00c3\u00a1lido.",600);              
    }
    iniciado=true;
    return algoritmo_digestion;    
  }  
  
  /**
   * Returns Bouncy Castle's algorithm name, e.g. SHA-256 after genDigestIni(SHA256).
   */
  public String getAlgoritmo()
  throws SgiCriptoException
  {
    if(iniciado)
      return algoritmo_digestion.getAlgorithmName();
    else
      throw new SgiCriptoException("Objeto no inicializado",1000);
  }
  
  public byte[] genDigest(int idAlgoritmo,byte datos[],int longitud)
  throws SgiCriptoException
  {
    // genDigestIni either sets iniciado or throws, so the check below always passes once it
    // returns.
    genDigestIni(idAlgoritmo);
    if(iniciado)
    {
      genDigestProceso(datos,longitud);
      return genDigestFin();    
    }
    else
      throw new SgiCriptoException("Objeto no inicializado",1000);
  }
 
  public void genDigestProceso(byte datos[],int longitud)
  throws SgiCriptoException
  {
    if(iniciado)
    {
      // Only the first longitud bytes of datos are hashed; longitud must not exceed datos.length.
      algoritmo_digestion.update(datos,0,longitud);
    }
    else
    {
      throw new SgiCriptoException("Objeto no inicializado",1000);
    }
  }  

  public byte[] genDigestFin()
  throws SgiCriptoException
  {
    byte resultado[]=null;
    if(iniciado)
    {
      // The output is sized by the algorithm, e.g. 32 bytes for SHA256 and 20 for SHA1.
      resultado=new byte[algoritmo_digestion.getDigestSize()];
      // doFinal writes the hash and resets the Digest, so later genDigestProceso calls start a new
      // hash with the same algorithm.
      algoritmo_digestion.doFinal(resultado,0);    
    }
    else
    {
      throw new SgiCriptoException("Objeto no inicializado",1000);    
    }
    return resultado;
  }

}
