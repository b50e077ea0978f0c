/*
 * Tests certificates, private keys, signatures and both kinds of encryption against the
 * certificate and key files loaded by SgiSobreTest. Signatures are made with genFirma and verified
 * through the sequence iniciaVer, verFirmaIni, verFirmaProceso, verFirmaFin. Encryption uses
 * CCifrado objects from SgiCripto.inicia, and the descifra helper gathers the output in memory.
 * Failures are checked through the code carried by SgiCriptoException.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import mx.gob.dravotra.sgi.SgiCripto.sobre.Ensobretado;

import org.junit.BeforeClass;
import org.junit.Test;

/** Certificados, llaves, firmas y cifrado con los certificados de stubs/sat */
public class SgiCriptoTest {
    /**
     * ASCII-only sample data shared by the signing and encryption tests; its 24 bytes split 12 and
     * 12 in enPartes.
     */
    static final byte[] DATOS = "0001|AAA010101AAA|CUENTA".getBytes();

    @BeforeClass
    public static void carga() throws Exception {
        // Reuses SgiSobreTest's loading; without it fiel, sat and both keys would still be null
        // when these tests run.
        SgiSobreTest.carga();
    }

    @Test
    public void leeLaFiel() throws Exception {
        SgiCertificado fiel = SgiSobreTest.fiel;
        assertEquals("00001000000000000004", fiel.getNumSerie());
        assertEquals("AAA010101AAA / XAXX010101000", fiel.getTitular(DNDato.DN_RFC));
        assertTrue(fiel.cargaObjX_509().getNotAfter().after(new Date()));
        // The end of validity is 12 digits plus Z, the yyMMddHHmmss layout checked below.
        assertTrue(fiel.getVigenciaFinal().matches("\\d{12}Z"));
        assertEquals(SgiCertificado.FIEL, fiel.getType());

        // La vigencia se da en UTC aunque la zona del equipo sea otra
        TimeZone zona = TimeZone.getDefault();
        // The default zone is moved away from UTC, so a value built in the local zone would differ
        // from the UTC text below. The finally block restores the zone so later tests are
        // unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Mexico_City"));
        try {
            SimpleDateFormat utc = new SimpleDateFormat("yyMMddHHmmss");
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            assertEquals(utc.format(fiel.cargaObjX_509().getNotAfter()) + "Z", fiel.getVigenciaFinal());
        } finally {
            TimeZone.setDefault(zona);
        }
    }

    @Test
    public void abreLaLlaveYVerificaSuCertificado() throws Exception {
        assertTrue(SgiSobreTest.llaveFiel.correspondenciaConCertificado(SgiSobreTest.fiel));
        // The sat certificate carries another public key, so the FIEL key must not match it.
        assertFalse(SgiSobreTest.llaveFiel.correspondenciaConCertificado(SgiSobreTest.sat));
        try {
            SgiSobreTest.llave("FIEL_AAA010101AAA.key", "incorrecta");
            fail("Se abrio la llave con otra contraseña");
        } catch (SgiCriptoException e) {
            assertEquals(150, e.getError());
        }
        try {
            // An empty key stream with the right password must fail with the same code 150 as a
            // wrong password.
            new SgiLlavePrivada().inicia(new ByteArrayInputStream(new byte[0]), "12345678a".getBytes());
            fail("Se abrio una llave vacia");
        } catch (SgiCriptoException e) {
            assertEquals(150, e.getError());
        }
    }

    @Test
    public void firmaYVerifica() throws Exception {
        byte[] firma = new SgiFirma().genFirma(SgiSobreTest.llaveFiel, SgiDigest.SHA1, DATOS, DATOS.length);
        assertTrue(verifica(firma, DATOS));
        byte[] cambiados = DATOS.clone();
        // Changing the first byte from '0' to '9' must make verification fail.
        cambiados[0] = '9';
        assertFalse(verifica(firma, cambiados));
    }

    private boolean verifica(byte[] firma, byte[] datos) throws Exception {
        SgiFirma verifica = new SgiFirma();
        verifica.iniciaVer(SgiSobreTest.fiel);
        verifica.verFirmaIni(firma, firma.length);
        // El buffer puede ser mas grande que los datos
        verifica.verFirmaProceso(Arrays.copyOf(datos, datos.length + 16), datos.length);
        return verifica.verFirmaFin();
    }

    @Test
    public void cifraConContrasenaComoOpenssl() throws Exception {
        // Password-based encryption; the output must begin with the 8 ASCII bytes "Salted__", as
        // OpenSSL's salted format does.
        CCifrado cifrador = SgiCripto.inicia(AlgSimetrico.AEnc_AES_256_CBC, "secreto".getBytes());
        ByteArrayOutputStream cifrado = new ByteArrayOutputStream();
        // enPartes hands the data over in two streams, so cifra cannot take available() as the
        // full length.
        cifrador.cifra(SgiSobreTest.enPartes(DATOS), cifrado);
        assertEquals("Salted__", new String(cifrado.toByteArray(), 0, 8));
        assertArrayEquals(DATOS, descifra(cifrador, cifrado.toByteArray()));
        try {
            // A wrong password must end in error -916 rather than give back other bytes.
            descifra(SgiCripto.inicia(AlgSimetrico.AEnc_AES_256_CBC, "otra".getBytes()), cifrado.toByteArray());
            fail("Se descifro con otra contraseña");
        } catch (SgiCriptoException e) {
            assertEquals(-916, e.getError());
        }
    }

    @Test
    public void cifraConElCertificadoYDescifraConLaLlave() throws Exception {
        ByteArrayOutputStream cifrado = new ByteArrayOutputStream();
        SgiCripto.inicia(SgiSobreTest.sat, null).cifra(SgiSobreTest.enPartes(DATOS), cifrado);
        // ISO-8859-1 maps each byte to one char, so the search sees the raw ciphertext; the RFC in
        // DATOS must not appear in clear.
        assertFalse(new String(cifrado.toByteArray(), "ISO-8859-1").contains("AAA010101AAA"));
        assertArrayEquals(DATOS, descifra(SgiCripto.inicia(null, SgiSobreTest.llaveSat), cifrado.toByteArray()));

        cifrado.reset();
        // Empty input must still give output that decrypts back to zero bytes.
        SgiCripto.inicia(SgiSobreTest.sat, null).cifra(new ByteArrayInputStream(new byte[0]), cifrado);
        assertArrayEquals(new byte[0], descifra(SgiCripto.inicia(null, SgiSobreTest.llaveSat), cifrado.toByteArray()));
    }

    @Test
    public void errorDeLecturaNoPasaPorExito() throws Exception {
        // The stream is closed before use, so any read from it throws. Decryption must report
        // -915, and cifrarPk7Stream -916, instead of returning normally.
        InputStream cerrado = new FileInputStream(new File(SgiSobreTest.SAT + "FIEL_AAA010101AAA.cer"));
        cerrado.close();
        try {
            SgiCripto.inicia(null, SgiSobreTest.llaveSat).descifra(cerrado, new ByteArrayOutputStream());
            fail("Se descifro un flujo cerrado");
        } catch (SgiCriptoException e) {
            assertEquals(-915, e.getError());
        }
        CCifradoSimetrico pk7 = new CCifradoSimetrico();
        // iniciaPk7 sets the algorithm before cifrarPk7Stream, which receives a key generated for
        // that same algorithm.
        pk7.iniciaPk7(AlgSimetrico.AEnc_DES_EDE_CBC);
        try {
            pk7.cifrarPk7Stream(new Ensobretado().generaLlaveSimetrica(AlgSimetrico.AEnc_DES_EDE_CBC), cerrado);
            fail("Se cifro un flujo cerrado");
        } catch (SgiCriptoException e) {
            assertEquals(-916, e.getError());
        }
    }

    /**
     * Decrypts from memory and returns every byte written to the output.
     */
    private static byte[] descifra(CCifrado cifrador, byte[] cifrado) throws Exception {
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        cifrador.descifra(new ByteArrayInputStream(cifrado), datos);
        return datos.toByteArray();
    }
}
