package stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import mx.gob.dravotra.sgi.SgiCripto.SgiARA;
import mx.gob.dravotra.sgi.SgiCripto.SgiARAException;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesARA;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesException;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.OperacionesARA;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.OperacionesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.Certificado;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.UtilBytes;

import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PKCS12PBEParams;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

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
        ara = new SgiARA();
        ara.Inicia(cfg(servidor.escucha(0), ""));
        assertTrue(ara.ConectaARA());
    }

    static String cfg(int puerto, String extra) throws Exception {
        File cfg = File.createTempFile("ARA", ".cfg");
        FileWriter w = new FileWriter(cfg);
        w.write("HOST=127.0.0.1\nSERVICIO=" + puerto + "\nCERT=" + SAT + "ARA.cer\n" + extra);
        w.close();
        return cfg.getPath();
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

    @Test(timeout = 10000)
    public void araQueNoContestaAgotaElTiempoDeEspera() throws Exception {
        ServerSocket muda = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        SgiARA otra = new SgiARA();
        otra.Inicia(cfg(muda.getLocalPort(), "TIEMPO_ESPERA=500\n"));
        try {
            otra.ConectaARA();
            fail("Se conecto a una ARA que no contesta");
        } catch (SgiARAException e) {
            assertEquals(-100, e.getError());
        } finally {
            muda.close();
        }
    }

    @Test(timeout = 10000)
    public void mensajesRecibidos() throws Exception {
        MensajesARA m = new MensajesARA();
        m.inicia((byte) 0, new OperacionesARA(), null, null, null, null);
        m.read(new ByteArrayInputStream(new byte[] {0, (byte) 200, 0, 0}));
        assertNull(m.getMensaje(false, null));
        assertFalse(m.esOperacion("PKI_KEEPALIVE"));
        m.read(new ByteArrayInputStream(new byte[] {0, 7, 0, 0}));
        assertTrue(m.esOperacion("ERROR_ARA"));
        assertFalse(m.esOperacion("PKI_KEEPALIVE"));
        try {
            m.read(new ByteArrayInputStream(new byte[] {0, 7, 0, 10, '1', 0}));
            fail("Se leyo un mensaje incompleto");
        } catch (MensajesException e) {
            assertEquals(-100, e.getError());
        }
    }

    @Test
    public void mensajeFirmadoConLlaveLocal() throws Exception {
        KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
        generador.initialize(1024);
        PrivateKey llave = generador.generateKeyPair().getPrivate();
        MensajesARA m = new MensajesARA();
        m.inicia((byte) 1, new OperacionesARA(), null, new FileInputStream(SAT + "ARA.cer"),
                new ByteArrayInputStream(llavePBE(llave, "clave")), "clave");

        assertTrue(m.setMensaje("CERTARA", new String[] {"A", "1", "2"}, "cuerpo".getBytes()));
        ByteArrayOutputStream enviado = new ByteArrayOutputStream();
        m.write(enviado);
        byte[] bytes = enviado.toByteArray();
        int tamFirma = UtilBytes.bytes2int(Arrays.copyOfRange(bytes, 4, 8));
        assertEquals(8 + m.getITamCuerpo() + tamFirma, bytes.length);

        // El siguiente mensaje no conserva bytes de la firma anterior
        String serie = "00001000000000000004";
        assertTrue(m.setMensaje("SOLCERTARAF", new String[] {serie}, null));
        enviado.reset();
        m.write(enviado);
        assertEquals(0, enviado.toByteArray()[4 + serie.length()]);
    }

    /** Llave PKCS#8 cifrada con PBE de PKCS#12 (SHA-1 y 3DES), como la lee Cripto.ObtienePvKey */
    private static byte[] llavePBE(PrivateKey llave, String clave) throws Exception {
        byte[] sal = new byte[8];
        String oid = PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC.getId();
        Cipher cifrador = Cipher.getInstance(oid, "BC");
        cifrador.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance(oid, "BC").generateSecret(
                new PBEKeySpec(clave.toCharArray())), new PBEParameterSpec(sal, 1024));
        return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(new DERObjectIdentifier(oid),
                new PKCS12PBEParams(sal, 1024)), cifrador.doFinal(llave.getEncoded())).getEncoded();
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
