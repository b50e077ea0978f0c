/*
 * Builds PKCS#7 envelopes with SgiSobre in three forms, signed, enveloped and
 * signed-and-enveloped, opens them again and checks that tampered envelopes or a wrong signer are
 * refused. carga adds the BouncyCastle provider and loads two certificates and their keys into
 * static fields that SgiCriptoTest also uses, so it has to run before any test. In this file
 * genera always signs with llaveFiel, encrypts with DES-EDE-CBC and passes both certificates. abre
 * calls inicia and then procesa, giving the expected signer, recipient and key.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.security.Security;

import mx.gob.dravotra.sgi.SgiCripto.sobre.CMSEnvelopedAndSignedDataStreamGenerator;
import mx.gob.dravotra.sgi.SgiCripto.sobre.Util;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

public class SgiSobreTest {
    /**
     * Relative path, resolved against the working directory, so the tests must run from the module
     * folder next to stubs.
     */
    static final String SAT = "../stubs/sat/";
    static final byte[] CONTENIDO = "Contenido del sobre PKCS#7\r\n".getBytes();
    static SgiCertificado fiel, sat;
    static SgiLlavePrivada llaveFiel, llaveSat;

    static SgiCertificado certificado(String nombre) throws Exception {
        SgiCertificado cert = new SgiCertificado();
        cert.inicia(SgiCertificado.TC_ASCII, new FileInputStream(SAT + nombre));
        return cert;
    }

    /** Flujo en dos partes: available() solo reporta la parte en curso */
    static InputStream enPartes(byte[] datos) {
        // Splits at length/2: 28 bytes of CONTENIDO give 14 and 14, while 5 bytes would give 2 and
        // 3.
        return new SequenceInputStream(new ByteArrayInputStream(datos, 0, datos.length / 2),
                new ByteArrayInputStream(datos, datos.length / 2, datos.length - datos.length / 2));
    }

    static SgiLlavePrivada llave(String nombre, String clave) throws Exception {
        SgiLlavePrivada llave = new SgiLlavePrivada();
        llave.inicia(new FileInputStream(SAT + nombre), clave.getBytes());
        return llave;
    }

    @BeforeClass
    public static void carga() throws Exception {
        // addProvider returns -1 and changes nothing when the provider is already installed, so a
        // second call from SgiCriptoTest is harmless.
        Security.addProvider(new BouncyCastleProvider());
        fiel = certificado("FIEL_AAA010101AAA.cer");
        sat = certificado("SAT_Encripcion.cer");
        // Both keys open with the same password.
        llaveFiel = llave("FIEL_AAA010101AAA.key", "12345678a");
        llaveSat = llave("SAT_Encripcion.key", "12345678a");
    }

    private byte[] genera(int tipoSobre) throws Exception {
        ByteArrayOutputStream sobre = new ByteArrayOutputStream();
        // The content is read in two parts; fiel and sat go in the last array, and the enveloped
        // test opens with llaveSat.
        new SgiSobre().genera(new SgiCertificado[] {fiel}, new SgiLlavePrivada[] {llaveFiel},
                enPartes(CONTENIDO), AlgSimetrico.AEnc_DES_EDE_CBC, sobre, tipoSobre,
                new SgiCertificado[] {fiel, sat});
        return sobre.toByteArray();
    }

    private byte[] abre(byte[] sobre, SgiCertificado titular, SgiCertificado destinatario,
            SgiLlavePrivada llave) throws Exception {
        SgiSobre lector = new SgiSobre();
        // inicia has to read the envelope before procesa can check it and write the content.
        lector.inicia(new ByteArrayInputStream(sobre));
        ByteArrayOutputStream contenido = new ByteArrayOutputStream();
        lector.procesa(titular, destinatario, llave, contenido);
        return contenido.toByteArray();
    }

    @Test
    public void firmadoIdaYVuelta() throws Exception {
        byte[] sobre = genera(SgiSobre.TPKCS7_Firmado);
        assertArrayEquals(CONTENIDO, abre(sobre, fiel, null, null));
        // A null expected signer is accepted and still yields the content.
        assertArrayEquals(CONTENIDO, abre(sobre, null, null, null));
    }

    @Test
    public void ensobretadoIdaYVuelta() throws Exception {
        byte[] sobre = genera(SgiSobre.TPKCS7_Ensobretado);
        // Here sat is passed in the signer slot and the recipient is null, unlike the
        // signed-and-enveloped case.
        assertArrayEquals(CONTENIDO, abre(sobre, sat, null, llaveSat));
    }

    @Test
    public void firmadoYEnsobretadoIdaYVuelta() throws Exception {
        byte[] sobre = genera(SgiSobre.TPKCS7_FirmadoYEnsobretado);
        assertArrayEquals(CONTENIDO, abre(sobre, fiel, sat, llaveSat));
        // Without an expected signer, the recipient and its key still recover the content.
        assertArrayEquals(CONTENIDO, abre(sobre, null, sat, llaveSat));
    }

    @Test
    public void generadorEnFlujoFirmadoYEnsobretado() throws Exception {
        CMSEnvelopedAndSignedDataStreamGenerator generador = new CMSEnvelopedAndSignedDataStreamGenerator();
        generador.addRecipients(new SgiCertificado[] {sat}, AlgSimetrico.AEnc_DES_EDE_CBC);
        generador.addCerts((ASN1EncodableVector) Util.certificados(new SgiCertificado[] {fiel}));
        // The signer is given by a dotted policy-style OID and the SHA-1 digest OID; the last two
        // arguments are null.
        generador.addSigner(llaveFiel.getLlave(), fiel, "1.2.246.530.1.2.15.2.4",
                OIWObjectIdentifiers.idSHA1.getId(), null, null);
        ByteArrayOutputStream sobre = new ByteArrayOutputStream();
        // open takes the encryption OID, the signing key and the "BC" provider; the envelope is
        // complete only after close, so sobre is read after it.
        OutputStream salida = generador.open(sobre,
                AlgSimetrico.getAlgoritmoObjId(AlgSimetrico.AEnc_DES_EDE_CBC).getId(), llaveFiel.getLlave(), "BC");
        salida.write(CONTENIDO);
        salida.close();
        assertArrayEquals(CONTENIDO, abre(sobre.toByteArray(), fiel, sat, llaveSat));
    }

    @Test
    public void firmaAlteradaSeRechaza() throws Exception {
        // Parses the signed envelope down to its first SignerInfo so the signature bytes can be
        // changed.
        ContentInfo ci = new ContentInfo((ASN1Sequence) ASN1Object.fromByteArray(genera(SgiSobre.TPKCS7_Firmado)));
        SignedData sd = SignedData.getInstance(ci.getContent());
        SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        byte[] firma = si.getEncryptedDigest().getOctets();
        // Flips the lowest bit of the middle byte, e.g. byte 64 of a 128-byte signature.
        firma[firma.length / 2] ^= 1;
        // The SignerInfo is rebuilt with the altered signature and null attribute sets; the
        // SignedData is rebuilt without CRLs.
        SignerInfo alterado = new SignerInfo(si.getSID(), si.getDigestAlgorithm(), null,
                si.getDigestEncryptionAlgorithm(), new DEROctetString(firma), null);
        SignedData sdAlterado = new SignedData(sd.getDigestAlgorithms(), sd.getEncapContentInfo(),
                sd.getCertificates(), null, new org.bouncycastle.asn1.DERSet(alterado));
        // The altered signature must be refused with code 3003.
        rechaza(new ContentInfo(ci.getContentType(), sdAlterado).getDEREncoded(), fiel, 3003);
    }

    @Test
    public void firmanteAjenoSeRechaza() throws Exception {
        // The envelope is signed with fiel, so naming sat as signer must fail with 3004.
        rechaza(genera(SgiSobre.TPKCS7_Firmado), sat, 3004);
    }

    /**
     * Expects abre to throw SgiCriptoException with exactly the given code.
     */
    private void rechaza(byte[] sobre, SgiCertificado titular, int error) throws Exception {
        try {
            abre(sobre, titular, null, null);
            fail("Se acepto el sobre");
        } catch (SgiCriptoException e) {
            assertEquals(error, e.getError());
        }
    }
}
