/*
 * Stand-in del servidor de llaves privadas de AC (no es el servidor real): contesta
 * SOLCONEXIONLLAVEPRIV con CONEXIONLLAVEPRIV, recibe ACUSECON y cierra la conexion con
 * DESCONEXIONLLAVEPRIV, con los numeros de OperacionesLLavPrivAC.
 * Uso: java -cp stubs/target/stubs.jar stubs.ServidorLlavesPrivAC <puerto>
 */
package stubs;

import java.io.OutputStream;

public class ServidorLlavesPrivAC extends Servidor {
    static final int SOLCONEXIONLLAVEPRIV = 1, CONEXIONLLAVEPRIV = 2, ACUSECON = 3, DESCONEXIONLLAVEPRIV = 4;

    public static void main(String[] args) throws Exception {
        System.out.println("Servidor de llaves privadas en el puerto "
                + new ServidorLlavesPrivAC().escucha(Integer.parseInt(args[0])));
    }

    protected boolean responde(byte destino, int operacion, String[] campos, OutputStream out) throws Exception {
        switch (operacion) {
            case SOLCONEXIONLLAVEPRIV:
                envia(out, destino, CONEXIONLLAVEPRIV, cuerpo("1"));
                return true;
            case ACUSECON:
                return true;
            default:
                return false;
        }
    }
}
