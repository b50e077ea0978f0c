package mx.gob.dravotra.sgi.SgiCripto.ara.util;

/**
 * Conversiones entre enteros, cadenas y arreglos de bytes de los mensajes.
 * Los enteros se representan con el byte mas significativo primero.
 */
public class UtilBytes {

    /** Une cuatro bytes en un entero, b1 es el mas significativo. */
    public static int bytes2int(byte b1, byte b2, byte b3, byte b4) {
        return ((b1 & 0xff) << 24) | ((b2 & 0xff) << 16) | ((b3 & 0xff) << 8) | (b4 & 0xff);
    }

    /** Une un arreglo de cuatro bytes en un entero. */
    public static int bytes2int(byte[] b) {
        return bytes2int(b[0], b[1], b[2], b[3]);
    }

    /** Separa un short en dos bytes. */
    public static byte[] short2bytes(short s) {
        return new byte[] {(byte) (s >> 8), (byte) s};
    }

    /** Separa un entero en cuatro bytes. */
    public static byte[] int2bytes(int i) {
        return new byte[] {(byte) (i >> 24), (byte) (i >> 16), (byte) (i >> 8), (byte) i};
    }

    /** Convierte una cadena a bytes, un byte por caracter. */
    public static byte[] getBytes(String cadena) {
        byte[] b = new byte[cadena.length()];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) cadena.charAt(i);
        return b;
    }

    /** Convierte bytes a caracteres, un caracter por byte. */
    public static char[] bytes2char(byte[] b) {
        char[] c = new char[b.length];
        for (int i = 0; i < b.length; i++)
            c[i] = (char) (b[i] & 0xff);
        return c;
    }
}
