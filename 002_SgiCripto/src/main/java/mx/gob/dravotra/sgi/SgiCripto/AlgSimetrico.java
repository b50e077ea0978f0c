/*
 * Translates between integer symmetric-cipher selectors, JCE-style algorithm and transformation
 * names with a key length, and ASN.1 algorithm identifiers. getAlgoritmo turns a selector into the
 * strings a caller needs to build a key and a cipher. getAlgoritmoId reads an AlgorithmIdentifier
 * back into a selector, and getAlgoritmoObjId goes the other way for the subset that has an
 * identifier. The class keeps no state and every method is static, working only on its argument,
 * so the three can be called in any order.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgSimetrico
{
    /**
     * Selectors run from 1 to 32 with no gaps. Each one names a cipher, a key size where sizes
     * differ, and a mode. Members without a mode suffix map to a bare algorithm name in
     * getAlgoritmo and, for AES, to the ECB identifiers in getAlgoritmoObjId.
     */
    public final static int AEnc_AES_128_CBC   = 1;
    public final static int AEnc_AES_128_CFB   = 2;
    public final static int AEnc_AES_128_OFB   = 3;
    public final static int AEnc_AES_192_CBC   = 4;
    public final static int AEnc_AES_192_CFB   = 5;
    public final static int AEnc_AES_192_OFB   = 6;
    public final static int AEnc_AES_256_CBC   = 7;
    public final static int AEnc_AES_256_CFB   = 8;
    public final static int AEnc_AES_256_OFB   = 9;
    public final static int AEnc_AES_128       = 10;
    public final static int AEnc_AES_192       = 11;
    public final static int AEnc_AES_256       = 12;
    public final static int AEnc_DES_CBC       = 13;
    public final static int AEnc_DES_CFB       = 14;
    public final static int AEnc_DES_OFB       = 15;
    public final static int AEnc_DES_EDE       = 16;
    public final static int AEnc_DES_EDE_CFB   = 17;
    public final static int AEnc_DES_EDE_OFB   = 18;
    public final static int AEnc_DES_EDE_CBC   = 19;
    public final static int AEnc_DES_EDE3      = 20;
    public final static int AEnc_DES_EDE3_CBC  = 21;
    public final static int AEnc_DES_EDE3_CFB  = 22;
    public final static int AEnc_DES_EDE3_OFB  = 23;
    public final static int AEnc_RC2_CBC       = 24;
    public final static int AEnc_RC2_CFB       = 25;
    public final static int AEnc_RC2_OFB       = 26;
    public final static int AEnc_RC4_CBC       = 27;
    public final static int AEnc_RC4_CFB       = 28;
    public final static int AEnc_RC4_OFB       = 29;
    public final static int AEnc_BF_CBC        = 30;
    public final static int AEnc_BF_CFB        = 31;
    public final static int AEnc_BF_OFB        = 32;

    private void ver_AlgSimetrico ()
    {

    }

    /**
     * Returns three slots: the key algorithm name, the cipher transformation, and the key length
     * in bits as a decimal string. The two switches fill these independently, so a selector that
     * matches neither leaves all three slots null instead of throwing. Example: AEnc_AES_192_CFB
     * (5) gives AES, AES/CFB/PKCS5Padding and 192.
     */
    public static String [] getAlgoritmo (int tipo)
    {
        String [] aparam = new String [3];

        switch (tipo)
        {
            // The bare AES selectors give just AES as the transformation, with no mode or padding
            // segment.
            case AEnc_AES_128:
            case AEnc_AES_192:
            case AEnc_AES_256:

                aparam [0] = "AES";
                aparam [1] = "AES";
                break;

            case AEnc_AES_128_CBC:
            case AEnc_AES_128_CFB:
            case AEnc_AES_128_OFB:

                aparam [0] = "AES";
                // The nested ternary picks the mode from the selector: CBC first, then CFB, and
                // anything else in this group is OFB. Padding is PKCS5Padding for all three.
                aparam [1] = "AES/" + ((AEnc_AES_128_CBC == tipo) ? "CBC" : (AEnc_AES_128_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            case AEnc_AES_192_CBC:
            case AEnc_AES_192_CFB:
            case AEnc_AES_192_OFB:

                aparam [0] = "AES";
                aparam [1] = "AES/" + ((AEnc_AES_192_CBC == tipo) ? "CBC" : (AEnc_AES_192_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            case AEnc_AES_256_CBC:
            case AEnc_AES_256_CFB:
            case AEnc_AES_256_OFB:

                aparam [0] = "AES";
                aparam [1] = "AES/" + ((AEnc_AES_256_CBC == tipo) ? "CBC" : (AEnc_AES_256_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;


            case AEnc_DES_CBC:
            case AEnc_DES_CFB:
            case AEnc_DES_OFB:

                aparam [0] = "DES";
                aparam [1] = "DES/" + ((AEnc_DES_CBC == tipo) ? "CBC" : (AEnc_DES_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            case AEnc_DES_EDE:

                aparam [0] = "DESede";
                aparam [1] = "DESede";
                break;

            case AEnc_DES_EDE_CFB:
            case AEnc_DES_EDE_OFB:

                aparam [0] = "DESede";
                aparam [1] = "DESede/" + ((AEnc_DES_EDE_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            // Only AEnc_DES_EDE_CBC reaches this case, so the mode segment always comes out CBC.
            // The key algorithm name here is spelled DESEDE, while the sibling cases use DESede.
            case AEnc_DES_EDE_CBC:

                aparam [0] = "DESEDE";
                aparam [1] = "DESede/" + ((AEnc_DES_EDE_CBC == tipo) ? "CBC" : (AEnc_DES_EDE_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

             case AEnc_DES_EDE3:

                aparam [0] = "DESede3";
                aparam [1] = "DESede3";
                break;

            case AEnc_DES_EDE3_CBC:
            case AEnc_DES_EDE3_CFB:
            case AEnc_DES_EDE3_OFB:

                // The EDE3 family uses DESede3 both as the key algorithm and as the transformation
                // prefix.
                aparam [0] = "DESede3";
                aparam [1] = "DESede3/" + ((AEnc_DES_EDE3_CBC == tipo) ? "CBC" : (AEnc_DES_EDE3_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            case AEnc_RC2_CBC:
            case AEnc_RC2_CFB:
            case AEnc_RC2_OFB:

                aparam [0] = "RC2";
                aparam [1] = "RC2/" + ((AEnc_RC2_CBC == tipo) ? "CBC" : (AEnc_RC2_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;

            case AEnc_RC4_CBC:
            case AEnc_RC4_CFB:
            case AEnc_RC4_OFB:

                // All three RC4 selectors collapse to plain RC4 in both slots, so their CBC, CFB
                // and OFB suffixes select nothing.
                aparam [0] = "RC4";
                aparam [1] = "RC4";
                break;

            case AEnc_BF_CBC:
            case AEnc_BF_CFB:
            case AEnc_BF_OFB:

                aparam [0] = "Blowfish";
                aparam [1] = "Blowfish/" + ((AEnc_BF_CBC == tipo) ? "CBC" : (AEnc_BF_CFB == tipo) ? "CFB" : "OFB") + "/PKCS5Padding";
                break;
        }

        // This second pass sets only the key length. AES sizes follow the selector, DES gives 64,
        // the DES_EDE group 168, the DES_EDE3 group 192, RC2 and RC4 40, and Blowfish 32.
        switch (tipo)
        {
            case AEnc_AES_128_CBC:
            case AEnc_AES_128_CFB:
            case AEnc_AES_128_OFB:

            case AEnc_AES_128:

                aparam [2] = "128";
                break;

            case AEnc_AES_192_CBC:
            case AEnc_AES_192_CFB:
            case AEnc_AES_192_OFB:

            case AEnc_AES_192:

                aparam [2] = "192";
                break;

            case AEnc_AES_256_CBC:
            case AEnc_AES_256_CFB:
            case AEnc_AES_256_OFB:

            case AEnc_AES_256:

                aparam [2] = "256";
                break;

            case AEnc_DES_CBC:
            case AEnc_DES_CFB:
            case AEnc_DES_OFB:

                aparam [2] = "64";
                break;

            case AEnc_DES_EDE:
            case AEnc_DES_EDE_CFB:
            case AEnc_DES_EDE_OFB:
            case AEnc_DES_EDE_CBC:

                aparam [2] = "168";
                break;

            case AEnc_DES_EDE3:
            case AEnc_DES_EDE3_CBC:
            case AEnc_DES_EDE3_CFB:
            case AEnc_DES_EDE3_OFB:

                aparam [2] = "192";
                break;

            case AEnc_RC2_CBC:
            case AEnc_RC2_CFB:
            case AEnc_RC2_OFB:

                aparam [2] = "40";
                break;

            case AEnc_RC4_CBC:
            case AEnc_RC4_CFB:
            case AEnc_RC4_OFB:

                aparam [2] = "40";
                break;

            case AEnc_BF_CBC:
            case AEnc_BF_CFB:
            case AEnc_BF_OFB:

                aparam [2] = "32";
                break;
        }

        return aparam;
    }

    /**
     * Reads the OID string from the identifier and returns the matching selector. Any OID outside
     * the NIST AES arc and the five listed DES, triple-DES and RC2 identifiers throws with code
     * 500.
     */
    public static int getAlgoritmoId (AlgorithmIdentifier ai) throws SgiCriptoException
    {
        String oid = ai.getObjectId ().getId ();
        int tipo = -1;

        // Rama de los algoritmos AES del NIST
        if (oid.startsWith ("2.16.840.1.101.3.4.1"))
        {
            // The arc after the prefix and its dot is decoded as a number. 1 maps to the bare
            // AEnc_AES_128, and 2 to 4 map to CBC, OFB and CFB. The runs 21 to 24 and 41 to 44
            // repeat that pattern for 192 and 256 bits, and 5, 25 and 45 fold into the bare
            // selector of their size. Example: 2.16.840.1.101.3.4.1.42 gives 42 and so
            // AEnc_AES_256_CBC. Any other number in this arc falls through with tipo still -1,
            // which is returned rather than thrown. A suffix containing a further dot makes
            // Integer.decode throw NumberFormatException.
            switch (Integer.decode (oid.substring ("2.16.840.1.101.3.4.1".length () + 1)).intValue ())
            {
                case 1:
                    tipo = AEnc_AES_128;
                    break;
                case 2:
                    tipo = AEnc_AES_128_CBC;
                    break;
                case 3:
                    tipo = AEnc_AES_128_OFB;
                    break;
                case 4:
                    tipo = AEnc_AES_128_CFB;
                    break;
                case 5:
                    tipo = AEnc_AES_128;
                    break;
                case 21:
                    tipo = AEnc_AES_192;
                    break;
                case 22:
                    tipo = AEnc_AES_192_CBC;
                    break;
                case 23:
                    tipo = AEnc_AES_192_OFB;
                    break;
                case 24:
                    tipo = AEnc_AES_192_CFB;
                    break;
                case 25:
                    tipo = AEnc_AES_192;
                    break;
                case 41:
                    tipo = AEnc_AES_256;
                    break;
                case 42:
                    tipo = AEnc_AES_256_CBC;
                    break;
                case 43:
                    tipo = AEnc_AES_256_OFB;
                    break;
                case 44:
                    tipo = AEnc_AES_256_CFB;
                    break;
                case 45:
                    tipo = AEnc_AES_256;
                    break;
            }
        }
        else if (oid.equals (OIWObjectIdentifiers.desCBC.getId ()))
        {
            tipo = AEnc_DES_CBC;
        }
        else if (oid.equals (OIWObjectIdentifiers.desCFB.getId ()))
        {
            tipo = AEnc_DES_CFB;
        }
        else if (oid.equals (OIWObjectIdentifiers.desOFB.getId ()))
        {
            tipo = AEnc_DES_OFB;
        }
        else if (oid.equals (PKCSObjectIdentifiers.des_EDE3_CBC.getId ()))
        {
            // The triple-DES CBC OID maps to AEnc_DES_EDE_CBC, the 168-bit selector, not to the
            // DES_EDE3 group. getAlgoritmoObjId maps that selector back to the same OID.
            tipo = AEnc_DES_EDE_CBC;
        }
        else if (oid.equals (PKCSObjectIdentifiers.RC2_CBC.getId ()))
        {
            tipo = AEnc_RC2_CBC;

        }
        else
        {
            throw new SgiCriptoException ("Identificador de algoritmo de cifrado no implementado", 500);
        }

        return tipo;
    }

    /**
     * Returns the BouncyCastle OID constant for a selector. Only seventeen selectors are mapped:
     * the twelve AES ones, the three single-DES modes, AEnc_DES_EDE_CBC and AEnc_RC2_CBC. Every
     * other selector throws with code 500, including bare DES_EDE, the DES_EDE3 group, RC2 CFB and
     * OFB, RC4 and Blowfish. Passing any of the seventeen results through getAlgoritmoId gives the
     * same selector back.
     */
    public static DERObjectIdentifier getAlgoritmoObjId (int tipo) throws SgiCriptoException
    {
        DERObjectIdentifier oid = null;

        switch (tipo)
        {
            case AEnc_AES_128_CBC:
                oid = NISTObjectIdentifiers.id_aes128_CBC;
                break;
            case AEnc_AES_128_OFB:
                oid = NISTObjectIdentifiers.id_aes128_OFB;
                break;
            case AEnc_AES_128_CFB:
                oid = NISTObjectIdentifiers.id_aes128_CFB;
                break;
            case AEnc_AES_128:
                // A bare AES selector is written out as the ECB identifier of its size.
                oid = NISTObjectIdentifiers.id_aes128_ECB;
                break;
            case AEnc_AES_192_CBC:
                oid = NISTObjectIdentifiers.id_aes192_CBC;
                break;
            case AEnc_AES_192_OFB:
                oid = NISTObjectIdentifiers.id_aes192_OFB;
                break;
            case AEnc_AES_192_CFB:
                oid = NISTObjectIdentifiers.id_aes192_CFB;
                break;
            case AEnc_AES_192:
                oid = NISTObjectIdentifiers.id_aes192_ECB;
                break;
            case AEnc_AES_256_CBC:
                oid = NISTObjectIdentifiers.id_aes256_CBC;
                break;
            case AEnc_AES_256_OFB:
                oid = NISTObjectIdentifiers.id_aes256_OFB;
                break;
            case AEnc_AES_256_CFB:
                oid = NISTObjectIdentifiers.id_aes256_CFB;
                break;
            case AEnc_AES_256:
                oid = NISTObjectIdentifiers.id_aes256_ECB;
                break;
            case AEnc_DES_CBC:
                oid = OIWObjectIdentifiers.desCBC;
                break;
            case AEnc_DES_CFB:
                oid = OIWObjectIdentifiers.desCFB;
                break;
            case AEnc_DES_OFB:
                oid = OIWObjectIdentifiers.desOFB;
                break;
            case AEnc_DES_EDE_CBC:
                oid = PKCSObjectIdentifiers.des_EDE3_CBC;
                break;
            case AEnc_RC2_CBC:
                oid = PKCSObjectIdentifiers.RC2_CBC;
                break;
            default:
                throw new SgiCriptoException ("Identificador de algoritmo de encripci\u00ef\u00bf\u00bdn no implementado", 500);
        }

        return oid;
    }
}
