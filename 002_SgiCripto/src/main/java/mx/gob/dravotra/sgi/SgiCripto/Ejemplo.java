/*
 * Command-line driver for the crypto library. The first argument picks a command and the rest are
 * files and passwords in fixed positions. Each branch loads certificates and keys through the two
 * helpers, calls the library and prints what it returns. An unknown or missing command prints the
 * usage line.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Security;
import java.util.Arrays;

import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.OperacionesLLavPrivAC;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.Certificado;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Hex;

/**
 * Ejemplo de uso de la biblioteca: cada comando llama a la biblioteca con los archivos dados
 * e imprime lo que regresa.
 */
public class Ejemplo {

    public static void main(String[] a) throws Exception {
        // Registers BouncyCastle as a JCA provider before any command runs, so library calls that
        // look it up by name can find it.
        Security.addProvider(new BouncyCastleProvider());
        String comando = a.length > 0 ? a[0] : "";
        if (comando.equals("certificado")) {
            SgiCertificado cert = certificado(a[1]);
            System.out.println("Serie: " + cert.getNumSerie());
            System.out.println("Vigencia: " + cert.getVigenciaInicial() + " - " + cert.getVigenciaFinal());
            System.out.println("RFC: " + cert.getTitular(DNDato.DN_RFC));
            System.out.println("Emisor: " + cert.getEmisor());
            System.out.println("Tipo: " + cert.getType());
        } else if (comando.equals("llave")) {
            // Arguments are key file, key password and certificate; it prints whether the key
            // matches the certificate.
            System.out.println("Corresponde: " + llave(a[1], a[2]).correspondenciaConCertificado(certificado(a[3])));
        } else if (comando.equals("firma")) {
            // Arguments are key, password, certificate and data file. The data are signed with
            // SHA-1, then a separate SgiFirma verifies in this order: init with the certificate,
            // give the signature, feed the data, read the result.
            byte[] datos = Files.readAllBytes(Paths.get(a[4]));
            byte[] firma = new SgiFirma().genFirma(llave(a[1], a[2]), SgiDigest.SHA1, datos, datos.length);
            SgiFirma verifica = new SgiFirma();
            verifica.iniciaVer(certificado(a[3]));
            verifica.verFirmaIni(firma, firma.length);
            verifica.verFirmaProceso(datos, datos.length);
            System.out.println("Firma: " + new String(Hex.encode(firma)));
            System.out.println("Verificada: " + verifica.verFirmaFin());
            System.out.println("SHA-1: " + new String(Hex.encode(new SgiDigest().genDigest(SgiDigest.SHA1, datos, datos.length))));
        } else if (comando.equals("cadena")) {
            SgiCadCert cadena = new SgiCadCert();
            // The first file and a one-element list holding the second set up the chain; the third
            // file is the certificate checked against it.
            cadena.inicia(new FileInputStream(a[1]), Arrays.asList(new FileInputStream(a[2])));
            System.out.println("Emitido por la cadena: " + cadena.valida(new FileInputStream(a[3])));
        } else if (comando.equals("sobre")) {
            // Arguments are envelope type, signer certificate, signer key and password, recipient
            // certificate, recipient key and password, input and output. The envelope is written
            // to a[9], then reopened and processed to standard output.
            int tipo = Integer.parseInt(a[1]);
            SgiCertificado firmante = certificado(a[2]), destino = certificado(a[5]);
            new SgiSobre().genera(new SgiCertificado[] {firmante}, new SgiLlavePrivada[] {llave(a[3], a[4])},
                    new FileInputStream(a[8]), AlgSimetrico.AEnc_DES_EDE_CBC, new FileOutputStream(a[9]), tipo,
                    new SgiCertificado[] {destino});
            SgiSobre sobre = new SgiSobre();
            sobre.inicia(new FileInputStream(a[9]));
            // For TPKCS7_Ensobretado the first argument to procesa is the recipient certificate;
            // for any other type it is the signer's.
            sobre.procesa(tipo == SgiSobre.TPKCS7_Ensobretado ? destino : firmante, destino, llave(a[6], a[7]), System.out);
        } else if (comando.equals("cifra")) {
            // a[1] selects the algorithm and the key bytes are taken from the text of a[2].
            CCifrado cifrador = SgiCripto.inicia(Integer.parseInt(a[1]), a[2].getBytes());
            FileOutputStream cifrado = new FileOutputStream(a[4]);
            cifrador.cifra(new FileInputStream(a[3]), cifrado);
            // The ciphertext file is closed before it is reopened, so all encrypted bytes are on
            // disk when descifra reads them back.
            cifrado.close();
            cifrador.descifra(new FileInputStream(a[4]), System.out);
        } else if (comando.equals("ara")) {
            SgiARA ara = new SgiARA();
            ara.Inicia(a[1]);
            System.out.println("Conectado: " + ara.ConectaARA());
            System.out.println("Keepalive: " + ara.KeepaliveARA());
            Certificado cert = ara.SolCDxNS(a[2]);
            System.out.println("Certificado: " + cert.getCertificado().getByte().length + " bytes, estado " + cert.getEstado()
                    + ", tipo " + cert.getTipoCert() + ", vigencia " + cert.getVigenciaInicial() + " - " + cert.getVigenciaFinal());
            System.out.println("Estado: " + ara.SolEdoCDxNS(a[2]).getEstado());
            System.out.println("Serie del RFC: " + ara.ConsultaRFC(a[3]));
            // The fourth argument is F for a 13-character RFC and M otherwise, so AAAA010101AB1
            // sends F and AAA010101AAA sends M.
            System.out.println("Lista: " + ara.ConsultaRFCLista(a[3], "C", a[3].length() == 13 ? "F" : "M", "T"));
            System.out.println("Desconectado: " + ara.DesconectaARA());
        } else if (comando.equals("llavespriv")) {
            // Arguments are host and port; the same socket streams carry both the connect and the
            // disconnect messages.
            Socket socket = new Socket(a[1], Integer.parseInt(a[2]));
            MensajesLLavPrivAC mensajes = new MensajesLLavPrivAC();
            mensajes.inicia((byte) 2, new OperacionesLLavPrivAC(), null, null, null, null);
            System.out.println("Conectado: " + mensajes.Conecta(socket.getInputStream(), socket.getOutputStream()));
            System.out.println("Desconectado: " + mensajes.Desconecta(socket.getInputStream(), socket.getOutputStream()));
            socket.close();
        } else {
            System.out.println("Uso: certificado|llave|firma|cadena|sobre|cifra|ara|llavespriv <archivos...> (ver README)");
        }
        // Flushes standard output, which procesa and descifra write into directly.
        System.out.flush();
    }

    private static SgiCertificado certificado(String archivo) throws Exception {
        SgiCertificado cert = new SgiCertificado();
        cert.inicia(SgiCertificado.TC_ASCII, new FileInputStream(archivo));
        return cert;
    }

    private static SgiLlavePrivada llave(String archivo, String clave) throws Exception {
        SgiLlavePrivada llave = new SgiLlavePrivada();
        llave.inicia(new FileInputStream(archivo), clave.getBytes());
        return llave;
    }
}
