package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;

import mx.gob.dravotra.sgi.SgiCripto.SgiARA;
import mx.gob.dravotra.sgi.SgiCripto.SgiARAException;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.OperacionesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.Certificado;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SgiARATest {
    static final String SAT = "sat/";
    static final String SERIE_FIEL = "00001000000000000004";
    static ServidorARA servidor;
    static SgiARA ara;

    @BeforeClass
    public static void iniciaServidor() throws Exception {
        servidor = new ServidorARA(SAT + "ARA.cer", SAT + "ARA.key", "12345678a", SAT);
        File cfg = File.createTempFile("ARA", ".cfg");
        FileWriter w = new FileWriter(cfg);
        w.write("HOST=127.0.0.1\nSERVICIO=" + servidor.escucha(0) + "\nCERT=" + SAT + "ARA.cer\n");
        w.close();
        ara = new SgiARA();
        ara.Inicia(cfg.getPath());
        assertTrue(ara.ConectaARA());
    }

    @AfterClass
    public static void detieneServidor() throws Exception {
        ara.DesconectaARA();
        servidor.cierra();
    }

    @Test
    public void consultaCertificados() throws Exception {
        assertTrue(ara.KeepaliveARA());

        Certificado cert = ara.SolCDxNS(SERIE_FIEL);
        assertArrayEquals(Files.readAllBytes(new File(SAT + "FIEL_AAA010101AAA.cer").toPath()),
                cert.getCertificado().getByte());
        assertEquals("A", cert.getEstado());

        Certificado estado = ara.SolEdoCDxNS(SERIE_FIEL);
        assertEquals("A", estado.getEstado());
        assertEquals(cert.getVigenciaFinal(), estado.getVigenciaFinal());

        assertEquals(SERIE_FIEL, ara.ConsultaRFC("AAA010101AAA"));
        assertEquals("[AAA010101AAA]", ara.ConsultaRFCLista("AAA", "I", "M", "T").toString());
    }

    @Test
    public void serieDesconocidaDaErrorDeLaAra() throws Exception {
        try {
            ara.SolCDxNS("99999999999999999999");
            fail("Se obtuvo un certificado inexistente");
        } catch (SgiARAException e) {
            assertEquals(10, e.getError());
        }
    }

    @Test
    public void conectaYDesconectaConLlavesPrivadas() throws Exception {
        ServidorLlavesPrivAC llaves = new ServidorLlavesPrivAC();
        Socket socket = new Socket("127.0.0.1", llaves.escucha(0));
        MensajesLLavPrivAC mensajes = new MensajesLLavPrivAC();
        mensajes.inicia((byte) 2, new OperacionesLLavPrivAC(), null, null, null, null);
        assertTrue(mensajes.Conecta(socket.getInputStream(), socket.getOutputStream()));
        assertTrue(mensajes.Desconecta(socket.getInputStream(), socket.getOutputStream()));
        assertEquals(-1, socket.getInputStream().read());
        socket.close();
        llaves.cierra();
    }
}
