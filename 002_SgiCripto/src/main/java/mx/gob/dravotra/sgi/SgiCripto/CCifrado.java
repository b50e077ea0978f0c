package mx.gob.dravotra.sgi.SgiCripto;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Representa la clase base para las clases de cifrado y descifrado de seguridad.
 */

public abstract class CCifrado
{

    protected SgiCertificado        certificado = null;
    protected SgiLlavePrivada       llavePrivada = null;

    public final static int         cifrado = 1;
    public final static int         descifrado = 2;

    private void ver_CCifrado ()
    {

    }

    /**
     *  Establece la llave privada.
     *  @param  llavePrivada Contiene la llave privada.
     */
    public void setLlavePrivada (SgiLlavePrivada llavePrivada)
    {
        this.llavePrivada = llavePrivada;
    }

    /**
     *  Establece la llave pública.
     *  @param  certificado Certificado con la llave pública para cifrar datos.
     */
    public void setLlavePublica (SgiCertificado certificado)
    {
        this.certificado = certificado;
    }

    /**
     * @param   isDatos Contiene los datos a cifrar.
     * @param   osCifrado Canal de salida para escribir los datos cifrados.
     * @throws  SgiCriptoException Si no se pueden cifrar los datos.
     */
    public abstract void cifra (InputStream isDatos, OutputStream osCifrado) throws SgiCriptoException;

    /**
     * @param   isCifrado Contiene los datos a descifrar.
     * @param   osDatos Canal de salida para escribir los datos descifrados.
     * @throws  SgiCriptoException Si no se pueden descifrar los datos.
     */
    public abstract void descifra (InputStream isCifrado, OutputStream osDatos) throws SgiCriptoException;

}
