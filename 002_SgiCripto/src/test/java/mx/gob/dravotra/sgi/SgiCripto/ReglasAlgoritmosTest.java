/*
 * Checks that AlgSimetrico and SgiDigest map numeric algorithm ids and ASN.1 algorithm identifiers
 * to each other in both directions. It also checks the cipher names and key sizes for two
 * symmetric ids and one digest value. Unknown input must end in SgiCriptoException, with code 500
 * from AlgSimetrico and 600 from SgiDigest.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

/** Identificadores de algoritmos de AlgSimetrico y SgiDigest */
public class ReglasAlgoritmosTest {

    /**
     * Wraps a dotted OID in an AlgorithmIdentifier without parameters, the form getAlgoritmoId
     * receives in these tests.
     */
    private static AlgorithmIdentifier oid(String oid) {
        return new AlgorithmIdentifier(new DERObjectIdentifier(oid));
    }

    @Test
    public void algoritmosSimetricos() throws Exception {
        assertEquals("1.2.840.113549.3.7", AlgSimetrico.getAlgoritmoObjId(AlgSimetrico.AEnc_DES_EDE_CBC).getId());
        assertEquals(AlgSimetrico.AEnc_DES_EDE_CBC, AlgSimetrico.getAlgoritmoId(oid("1.2.840.113549.3.7")));
        // Round trip: the OID given for AES-256-CBC, wrapped again, must lead back to the same id,
        // so both directions of the table have to agree.
        assertEquals(AlgSimetrico.AEnc_AES_256_CBC, AlgSimetrico.getAlgoritmoId(
                new AlgorithmIdentifier(AlgSimetrico.getAlgoritmoObjId(AlgSimetrico.AEnc_AES_256_CBC))));
        // getAlgoritmo gives three strings: key algorithm, cipher transformation and key length in
        // bits, e.g. 168 for DESede.
        assertArrayEquals(new String[] {"DESEDE", "DESede/CBC/PKCS5Padding", "168"},
                AlgSimetrico.getAlgoritmo(AlgSimetrico.AEnc_DES_EDE_CBC));
        assertArrayEquals(new String[] {"AES", "AES/CBC/PKCS5Padding", "256"},
                AlgSimetrico.getAlgoritmo(AlgSimetrico.AEnc_AES_256_CBC));
        try {
            AlgSimetrico.getAlgoritmoId(oid("1.2.3.4"));
            fail("Se acepto un algoritmo desconocido");
        } catch (SgiCriptoException e) {
            assertEquals(500, e.getError());
        }
        try {
            // AEnc_BF_CBC is a valid id, yet asking for its OID must fail with 500 rather than
            // return a value.
            AlgSimetrico.getAlgoritmoObjId(AlgSimetrico.AEnc_BF_CBC);
            fail("Se dio un OID sin implementar");
        } catch (SgiCriptoException e) {
            assertEquals(500, e.getError());
        }
    }

    @Test
    public void algoritmosDeDigestion() throws Exception {
        assertEquals(SgiDigest.SHA1, SgiDigest.getAlgoritmoId(oid("1.3.14.3.2.26")));
        // A second, different OID must also resolve to SHA1, so the lookup is many-to-one.
        assertEquals(SgiDigest.SHA1, SgiDigest.getAlgoritmoId(oid("1.2.840.113549.1.1.5")));
        assertEquals(SgiDigest.SHA256, SgiDigest.getAlgoritmoId(oid("2.16.840.1.101.3.4.2.1")));
        assertEquals(SgiDigest.MD5, SgiDigest.getAlgoritmoId(oid("1.2.840.113549.2.5")));
        // The length argument is 3, so all of "abc" is digested; the result is compared as
        // lowercase hex.
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
                new String(Hex.encode(new SgiDigest().genDigest(SgiDigest.SHA1, "abc".getBytes(), 3))));
        try {
            SgiDigest.getAlgoritmoId(oid("1.2.3.4"));
            fail("Se acepto un algoritmo desconocido");
        } catch (SgiCriptoException e) {
            assertEquals(600, e.getError());
        }
        try {
            // An unknown numeric id fails with the same code 600 as an unknown OID.
            new SgiDigest().genDigestIni(99);
            fail("Se acepto un id desconocido");
        } catch (SgiCriptoException e) {
            assertEquals(600, e.getError());
        }
    }
}
