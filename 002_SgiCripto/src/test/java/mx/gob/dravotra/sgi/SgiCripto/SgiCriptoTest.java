package mx.gob.dravotra.sgi.SgiCripto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/** Certificados, llaves, firmas y cifrado con los certificados de stubs/sat */
public class SgiCriptoTest {
    static final byte[] DATOS = "0001|AAA010101AAA|CUENTA".getBytes();

    @BeforeClass
    public static void carga() throws Exception {
        SgiSobreTest.carga();
    }

    @Test
    public void leeLaFiel() throws Exception {
        SgiCertificado fiel = SgiSobreTest.fiel;
        assertEquals("00001000000000000004", fiel.getNumSerie());
        assertEquals("AAA010101AAA / XAXX010101000", fiel.getTitular(1));
        assertTrue(fiel.cargaObjX_509().getNotAfter().after(new Date()));
        assertTrue(fiel.getVigenciaFinal().matches("\\d{12}Z"));
        assertEquals(SgiCertificado.FIEL, fiel.getType());
    }

    @Test
    public void abreLaLlaveYVerificaSuCertificado() throws Exception {
        assertTrue(SgiSobreTest.llaveFiel.correspondenciaConCertificado(SgiSobreTest.fiel));
        assertFalse(SgiSobreTest.llaveFiel.correspondenciaConCertificado(SgiSobreTest.sat));
        try {
            SgiSobreTest.llave("FIEL_AAA010101AAA.key", "incorrecta");
            fail("Se abrio la llave con otra contraseña");
        } catch (SgiCriptoException e) {
            assertEquals(150, e.getError());
        }
    }

    @Test
    public void firmaYVerifica() throws Exception {
        byte[] firma = new SgiFirma().genFirma(SgiSobreTest.llaveFiel, SgiDigest.SHA1, DATOS, DATOS.length);
        assertTrue(verifica(firma, DATOS));
        byte[] cambiados = DATOS.clone();
        cambiados[0] = '9';
        assertFalse(verifica(firma, cambiados));
    }

    private boolean verifica(byte[] firma, byte[] datos) throws Exception {
        SgiFirma verifica = new SgiFirma();
        verifica.iniciaVer(SgiSobreTest.fiel);
        verifica.verFirmaIni(firma, firma.length);
        verifica.verFirmaProceso(datos, datos.length);
        return verifica.verFirmaFin();
    }

    @Test
    public void cifraConContrasenaComoOpenssl() throws Exception {
        CCifrado cifrador = SgiCripto.inicia(AlgSimetrico.AEnc_AES_256_CBC, "secreto".getBytes());
        ByteArrayOutputStream cifrado = new ByteArrayOutputStream();
        cifrador.cifra(new ByteArrayInputStream(DATOS), cifrado);
        assertEquals("Salted__", new String(cifrado.toByteArray(), 0, 8));
        assertArrayEquals(DATOS, descifra(cifrador, cifrado.toByteArray()));
        try {
            descifra(SgiCripto.inicia(AlgSimetrico.AEnc_AES_256_CBC, "otra".getBytes()), cifrado.toByteArray());
            fail("Se descifro con otra contraseña");
        } catch (SgiCriptoException e) {
            assertEquals(-916, e.getError());
        }
    }

    @Test
    public void cifraConElCertificadoYDescifraConLaLlave() throws Exception {
        ByteArrayOutputStream cifrado = new ByteArrayOutputStream();
        SgiCripto.inicia(SgiSobreTest.sat, null).cifra(new ByteArrayInputStream(DATOS), cifrado);
        assertFalse(new String(cifrado.toByteArray(), "ISO-8859-1").contains("AAA010101AAA"));
        assertArrayEquals(DATOS, descifra(SgiCripto.inicia(null, SgiSobreTest.llaveSat), cifrado.toByteArray()));
    }

    private static byte[] descifra(CCifrado cifrador, byte[] cifrado) throws Exception {
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        cifrador.descifra(new ByteArrayInputStream(cifrado), datos);
        return datos.toByteArray();
    }
}
