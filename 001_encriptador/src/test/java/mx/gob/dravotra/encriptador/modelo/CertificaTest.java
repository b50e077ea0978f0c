/*
 * Checks that the certificate test works against the chain installed in setup. Stub certificates
 * are copied into the application's certificate folder, then one FIEL is expected to pass and one
 * issued by another AC to fail.
 */
package mx.gob.dravotra.encriptador.modelo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import mx.gob.dravotra.encriptador.utilerias.ParamSis;

import org.junit.BeforeClass;
import org.junit.Test;

public class CertificaTest {
    static final String SAT = "../stubs/sat/";

    /** Coloca en Certificados/ las AC y el certificado de encripcion de stubs/sat, como indica el README */
    @BeforeClass
    public static void copiaCertificados() throws Exception {
        // REPLACE_EXISTING lets repeated runs, and the second call made from EncriptaTest,
        // overwrite the files already copied.
        for (String nombre : new String[] {"AC_Raiz.cer", "AC_Intermedia.cer", "SAT_Encripcion.cer"})
            Files.copy(new File(SAT + nombre).toPath(),
                    new File(ParamSis.getRutaAplicacion() + ParamSis.getRutaCertificado() + nombre).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void aceptaSoloLaFielDeLaCadenaConfigurada() {
        Certifica certifica = new Certifica();
        assertTrue(certifica.esCDFEA(SAT + "FIEL_AAA010101AAA.cer"));
        assertFalse(certifica.esCDFEA("src/test/resources/FIEL_OtraAC.cer"));
    }
}
