/*
 * Exercises configuration lookup and Filtros directly. Two known keys return their text, an
 * unknown key returns null, and the certificate filter is probed with file names, a directory and
 * a key file.
 */
package mx.gob.dravotra.encriptador.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import mx.gob.dravotra.encriptador.utilerias.Utilerias;

import org.junit.Test;

/** Lo que la ventana toma sin pantalla: sus textos de paramsis.xml y el filtro de Buscar */
public class VentanaTest {

    @Test
    public void textosDeParamsis() {
        assertEquals("Encriptador para corrección de RFC en Cuentas Bancarias", Utilerias.getConfigValue("TITULO_APLICACION"));
        assertEquals("SAT_Encripcion.cer", Utilerias.getConfigValue("CERT_Encrip"));
        assertNull(Utilerias.getConfigValue("NO_EXISTE"));
    }

    @Test
    public void filtroDeCertificados() {
        Filtros cer = new Filtros("cer", "Certificados");
        assertTrue(cer.accept(new File(CertificaTest.SAT + "FIEL_AAA010101AAA.cer")));
        // CERT.CER passes because accept lowercases the name before matching ".cer". The file need
        // not exist, since a missing path is not a directory.
        assertTrue(cer.accept(new File("CERT.CER")));
        assertTrue(cer.accept(new File(CertificaTest.SAT)));
        assertFalse(cer.accept(new File(CertificaTest.SAT + "FIEL_AAA010101AAA.key")));
        assertTrue(new Filtros().accept(new File("cualquier.txt")));
    }
}
