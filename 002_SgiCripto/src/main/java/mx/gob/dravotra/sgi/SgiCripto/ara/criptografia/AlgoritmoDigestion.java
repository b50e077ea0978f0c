/*
 * Exposes digest algorithm identifiers as dotted strings: MD2 and MD5 come from Bouncy Castle's
 * PKCS constants, and SHA-1 is written literally.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * Identificadores de los algoritmos de digestion
 */
public class AlgoritmoDigestion implements PKCSObjectIdentifiers {

	private void ver_AlgoritmoDigestion() {}
	
	public static String idMD2 = md2.getId();
	public static final String idMD5 = md5.getId();
	public static String idSHA1 = "1.3.14.3.2.26";

}
