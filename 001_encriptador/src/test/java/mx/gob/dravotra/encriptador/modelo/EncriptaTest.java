/*
 * Runs the whole encryption path end to end. It writes an operation text file and zips it with a
 * control file, encrypts the zip, then opens the result with the SAT key and checks that the
 * unzipped entries match byte for byte. Temporary directories keep the inputs out of the working
 * tree.
 */
package mx.gob.dravotra.encriptador.modelo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JTextArea;

import mx.gob.dravotra.encriptador.utilerias.ParamSis;
import mx.gob.dravotra.encriptador.utilerias.Utilerias;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;
import mx.gob.dravotra.sgi.SgiCripto.SgiSobre;

import org.bouncycastle.util.io.Streams;
import org.junit.BeforeClass;
import org.junit.Test;

public class EncriptaTest {
    static final String SAT = CertificaTest.SAT;
    static final String OPERACION = "OAAA010101AAA_20261201_PM";

    @BeforeClass
    public static void copiaCertificados() throws Exception {
        // JUnit runs a @BeforeClass method only for its own class, so the certificate copy is
        // called explicitly here.
        CertificaTest.copiaCertificados();
    }

    @Test
    public void encriptaElArchivoDeOperacionParaElSat() throws Exception {
        File fuente = Files.createTempDirectory("fuente").toFile();
        File tmp = Files.createTempDirectory("tmp").toFile();
        byte[] datos = "0001|AAA010101AAA|CUENTA\r\n".getBytes();
        Files.write(new File(fuente, OPERACION + ".txt").toPath(), datos);
        // The second name is the operation name with its leading O changed to C.
        assertTrue(new GestionArchivos().ProcesaArchivos(OPERACION + ".txt", "CAAA010101AAA_20261201_PM.txt"));

        String ctr = tmp + File.separator + "sat.ctr";
        // The text has no line break, yet the entry read back below ends in \r\n, so each saved
        // line gets a CRLF terminator.
        assertTrue(Utilerias.guardaTextArea(ctr, new JTextArea("Versión: 1.0.0")));
        Vector<String> archivos = new Vector<String>();
        archivos.add(ctr);
        archivos.add(fuente + File.separator + OPERACION + ".txt");
        // The checks below look entries up by bare file name, such as sat.ctr, not by full path.
        assertTrue(Utilerias.comprimirZIP(OPERACION + ".zpi", archivos, tmp + File.separator));

        String destino = tmp + File.separator + OPERACION;
        // The encryption certificate comes from the application's certificate folder filled in
        // setup, while the test later decrypts with the matching key under stubs/sat.
        assertTrue(new Encripta().Encriptar(tmp + File.separator + OPERACION + ".zpi", destino, null, null,
                SAT + "FIEL_AAA010101AAA.cer", SAT + "FIEL_AAA010101AAA.key", "12345678a".toCharArray(),
                ParamSis.getRutaAplicacion() + ParamSis.getRutaCertificado() + "SAT_Encripcion.cer", 2, null));

        SgiCertificado certSat = new SgiCertificado();
        certSat.inicia(SgiCertificado.TC_ASCII, new FileInputStream(SAT + "SAT_Encripcion.cer"));
        SgiLlavePrivada llaveSat = new SgiLlavePrivada();
        llaveSat.inicia(new FileInputStream(SAT + "SAT_Encripcion.key"), "12345678a".getBytes());
        SgiSobre sobre = new SgiSobre();
        sobre.inicia(new FileInputStream(destino));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The envelope is opened with the SAT certificate and private key, with null as the second
        // argument, and the plain zip is written to memory.
        sobre.procesa(certSat, null, llaveSat, zip);

        Map<String, byte[]> entradas = new HashMap<String, byte[]>();
        // Entries go into a map by name, so the checks do not depend on their order in the
        // archive.
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip.toByteArray()));
        for (ZipEntry e = zin.getNextEntry(); e != null; e = zin.getNextEntry())
            entradas.put(e.getName(), Streams.readAll(zin));
        assertEquals(2, entradas.size());
        assertArrayEquals("Versión: 1.0.0\r\n".getBytes(), entradas.get("sat.ctr"));
        assertArrayEquals(datos, entradas.get(OPERACION + ".txt"));

        // Las lineas en blanco del area de texto se conservan
        assertTrue(Utilerias.guardaTextArea(ctr, new JTextArea("uno\n\ndos\n")));
        assertArrayEquals("uno\r\n\r\ndos\r\n".getBytes(), Files.readAllBytes(new File(ctr).toPath()));
    }
}
