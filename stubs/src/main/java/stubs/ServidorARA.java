/*
 * Stand-in del servidor ARA del SAT (no es el servidor real). Tiene el certificado y la llave
 * de la ARA y una carpeta de certificados (.cer), leidos con SgiCertificado, y contesta los
 * mensajes de MensajesARA con los numeros de OperacionesARA:
 *   VERSION_LIB -> VERSION_LIB; SOLCONEXIONARA (numero aleatorio cifrado con el certificado de
 *   la ARA) -> CONEXIONARA con el numero descifrado; SOLCERTARAF (serie) -> CERTARAF firmado
 *   (estado, tipo, vigencia inicial, vigencia final, certificado DER); SOLEDOCERTARA (serie) ->
 *   EDOCERTARA (estado, vigencia final, tipo); SOLCERTRFC (RFC) -> CERTRFC (serie);
 *   SOLLISTACERTRFC (texto, C/I/F, F/M, obligacion) -> LISTACERT (RFC separados por |);
 *   PKI_KEEPALIVE -> PKI_KEEPALIVE; SOLDESCONEXIONARA termina la conexion.
 * Estado: A vigente, C fuera de vigencia. Serie o RFC desconocido: ERROR_ARA 10 o 11.
 * Uso: java -cp stubs/target/stubs.jar stubs.ServidorARA <puerto> <ARA.cer> <ARA.key> <clave> <carpeta>
 */
package stubs;

import static java.math.BigInteger.ZERO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Security;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.Cipher;

import mx.gob.dravotra.sgi.SgiCripto.DNDato;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;
import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.Firma;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.UtilBytes;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

public class ServidorARA extends Servidor {
    static final int SOLDESCONEXIONARA = 0, SOLCONEXIONARA = 1, SOLEDOCERTARA = 3, CONEXIONARA = 4,
            EDOCERTARA = 6, ERROR_ARA = 7, SOLCERTRFC = 14, SOLLISTACERTRFC = 15, LISTACERT = 16,
            CERTRFC = 17, SOLCERTARAF = 18, CERTARAF = 20, VERSION_LIB = 22, PKI_KEEPALIVE = 255;

    private final RSAPrivateKey llave;
    private final RSAPublicKey publico;
    private final List<byte[]> certificados = new ArrayList<byte[]>();

    public ServidorARA(String certARA, String llaveARA, String clave, String carpeta) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        SgiLlavePrivada llavePrivada = new SgiLlavePrivada();
        llavePrivada.inicia(new FileInputStream(llaveARA), clave.getBytes());
        SgiCertificado cert = certificado(Files.readAllBytes(new File(certARA).toPath()));
        if (!llavePrivada.correspondenciaConCertificado(cert))
            throw new SgiCriptoException("La llave no corresponde al certificado de la ARA.", -1);
        llave = llavePrivada.getRSAPrivateKey();
        publico = cert.getRSAPublicKey();
        File[] archivos = new File(carpeta).listFiles();
        Arrays.sort(archivos);
        for (File archivo : archivos)
            if (archivo.getName().toLowerCase().endsWith(".cer"))
                certificados.add(Files.readAllBytes(archivo.toPath()));
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Servidor ARA en el puerto "
                + new ServidorARA(args[1], args[2], args[3], args[4]).escucha(Integer.parseInt(args[0])));
    }

    protected boolean responde(byte destino, int operacion, String[] campos, OutputStream out) throws Exception {
        switch (operacion) {
            case VERSION_LIB:
            case PKI_KEEPALIVE:
                envia(out, destino, operacion, new byte[0]);
                break;
            case SOLCONEXIONARA:
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, llave);
                envia(out, destino, CONEXIONARA,
                        cuerpo(new String(UtilBytes.bytes2char(rsa.doFinal(Base64.decode(campos[1]))))));
                break;
            case SOLCERTARAF:
            case SOLEDOCERTARA:
                porSerie(out, destino, operacion, campos[0]);
                break;
            case SOLCERTRFC:
                String serie = null;
                for (byte[] der : certificados)
                    if (serie == null && campos[0].equalsIgnoreCase(rfc(certificado(der))))
                        serie = certificado(der).getNumSerie();
                envia(out, destino, serie == null ? ERROR_ARA : CERTRFC,
                        serie == null ? cuerpo("11", "El RFC no tiene certificados.") : cuerpo(serie));
                break;
            case SOLLISTACERTRFC:
                envia(out, destino, LISTACERT, cuerpo(lista(campos[0], campos[1], campos[2])));
                break;
            case SOLDESCONEXIONARA:
                return false;
            default:
                envia(out, destino, ERROR_ARA, cuerpo("99", "Operacion no soportada."));
        }
        return true;
    }

    /** Contesta CERTARAF o EDOCERTARA con el certificado del numero de serie. */
    private void porSerie(OutputStream out, byte destino, int operacion, String serie) throws Exception {
        byte[] der = null;
        for (byte[] c : certificados)
            if (certificado(c).getNumSerie().equals(serie))
                der = c;
        if (der == null) {
            envia(out, destino, ERROR_ARA, cuerpo("10", "El certificado no existe."));
            return;
        }
        SgiCertificado cert = certificado(der);
        if (operacion == SOLEDOCERTARA) {
            envia(out, destino, EDOCERTARA, cuerpo(estado(cert), cert.getVigenciaFinal(), "" + cert.getType()));
            return;
        }
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        datos.write(cuerpo(estado(cert), "" + cert.getType(), cert.getVigenciaInicial(), cert.getVigenciaFinal()));
        datos.write(der);
        enviaFirmado(out, destino, CERTARAF, datos.toByteArray());
    }

    /** RFC del certificado: x500UniqueIdentifier hasta el primer espacio. */
    private static String rfc(SgiCertificado cert) throws SgiCriptoException {
        String titular = cert.getTitular(DNDato.DN_RFC);
        return titular == null ? null : titular.split(" ")[0];
    }

    /** RFC que contienen (C), empiezan (I) o terminan (F) con el texto, de persona fisica (F, 13) o moral (M, 12). */
    private String lista(String texto, String busqueda, String tipo) throws SgiCriptoException {
        Set<String> rfcs = new LinkedHashSet<String>();
        for (byte[] der : certificados) {
            String rfc = rfc(certificado(der));
            if (rfc == null || rfc.length() != (tipo.equals("F") ? 13 : 12))
                continue;
            if (busqueda.equals("I") ? rfc.startsWith(texto)
                    : busqueda.equals("F") ? rfc.endsWith(texto) : rfc.contains(texto))
                rfcs.add(rfc);
        }
        return String.join("|", rfcs);
    }

    private static String estado(SgiCertificado cert) throws SgiCriptoException {
        Date hoy = new Date();
        return hoy.before(cert.cargaObjX_509().getNotBefore()) || hoy.after(cert.cargaObjX_509().getNotAfter())
                ? "C" : "A";
    }

    private static SgiCertificado certificado(byte[] der) throws SgiCriptoException {
        SgiCertificado cert = new SgiCertificado();
        cert.inicia(SgiCertificado.TC_ASCII, new ByteArrayInputStream(der));
        return cert;
    }

    /** Envia un mensaje firmado: tamano de la firma en los bytes 4 a 7, el cuerpo y su firma al
     * final, hecha como la hace Mensajes al firmar (Firma.generaFirma, ya en Base64). */
    private void enviaFirmado(OutputStream out, byte destino, int operacion, byte[] cuerpo) throws Exception {
        // Firma.generaFirma solo usa el modulo y los exponentes
        byte[] firmaB64 = Firma.generaFirma(new RSAPrivateKeyStructure(llave.getModulus(), publico.getPublicExponent(),
                llave.getPrivateExponent(), ZERO, ZERO, ZERO, ZERO, ZERO), cuerpo);
        ByteArrayOutputStream mensaje = new ByteArrayOutputStream();
        mensaje.write(UtilBytes.int2bytes(firmaB64.length));
        mensaje.write(cuerpo);
        mensaje.write(firmaB64);
        envia(out, destino, operacion, mensaje.toByteArray());
    }
}
