/*
 * Stand-in: base de los servidores de prueba que sustituyen al servidor ARA y al servidor de
 * llaves privadas de AC del SAT (no son los servidores reales). Atiende en loopback los mensajes
 * con el formato de Mensajes: encabezado [destino, operacion, tamano (2 bytes)] y campos
 * terminados en 0.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import mx.gob.dravotra.sgi.SgiCripto.ara.util.UtilBytes;

public abstract class Servidor implements Runnable {
    private ServerSocket servidor;

    /** Escucha en loopback en el puerto dado (0 = uno libre) y regresa el puerto. */
    public int escucha(int puerto) throws IOException {
        servidor = new ServerSocket(puerto, 50, InetAddress.getLoopbackAddress());
        new Thread(this).start();
        return servidor.getLocalPort();
    }

    public void cierra() throws IOException {
        servidor.close();
    }

    public void run() {
        while (!servidor.isClosed()) {
            try {
                final Socket cliente = servidor.accept();
                new Thread(new Runnable() {
                    public void run() {
                        atiende(cliente);
                    }
                }).start();
            } catch (IOException e) {
                // servidor cerrado
            }
        }
    }

    private void atiende(Socket cliente) {
        try {
            DataInputStream in = new DataInputStream(cliente.getInputStream());
            OutputStream out = cliente.getOutputStream();
            boolean sigue = true;
            while (sigue) {
                byte[] encabezado = new byte[4];
                in.readFully(encabezado);
                byte[] cuerpo = new byte[UtilBytes.bytes2int((byte) 0, (byte) 0, encabezado[2], encabezado[3])];
                in.readFully(cuerpo);
                sigue = responde(encabezado[0], encabezado[1] & 0xff, campos(cuerpo), out);
                out.flush();
            }
        } catch (EOFException e) {
            // el cliente cerro la conexion
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                cliente.close();
            } catch (IOException e) {
            }
        }
    }

    /** Responde un mensaje; regresa false para terminar la conexion. */
    protected abstract boolean responde(byte destino, int operacion, String[] campos, OutputStream out)
            throws Exception;

    /** Separa los campos terminados en 0. */
    static String[] campos(byte[] cuerpo) {
        String texto = new String(UtilBytes.bytes2char(cuerpo));
        return texto.isEmpty() ? new String[0] : texto.split("\0", -1);
    }

    /** Une los campos, cada uno terminado en 0. */
    static byte[] cuerpo(String... campos) {
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        for (String campo : campos) {
            cuerpo.write(UtilBytes.getBytes(campo), 0, campo.length());
            cuerpo.write(0);
        }
        return cuerpo.toByteArray();
    }

    /** Envia el mensaje en una sola escritura: el cliente lee el encabezado de una vez. */
    static void envia(OutputStream out, byte destino, int operacion, byte[] cuerpo) throws IOException {
        ByteArrayOutputStream mensaje = new ByteArrayOutputStream();
        mensaje.write(destino);
        mensaje.write(operacion);
        mensaje.write(UtilBytes.short2bytes((short) cuerpo.length));
        mensaje.write(cuerpo);
        out.write(mensaje.toByteArray());
    }
}
