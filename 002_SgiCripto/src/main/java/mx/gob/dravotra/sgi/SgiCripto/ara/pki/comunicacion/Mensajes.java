package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.Cripto;
import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.CriptografiaException;
import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.Firma;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.IOperaciones;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.Operacion;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ByteCert;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ConvBytesException;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.UtilBytes;

import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.crypto.InvalidCipherTextException;

/**
  * Esta clase es utilizada para crear los mensajes enviados y recibidos en la
  * comunicaci&oacute;n entre la reciea y sus usuarios.<BR>
  * Para esto se ocupan los m&eacute;todos {@link #setMensaje(String, String[], byte[])}
  * y {@link #getMensaje(boolean, ByteCert)} de la clase Mensajes<BR>
  * <BR>Un mensaje de la reciea presenta el siguiente formato:
  * <UL>
  * <LI>El encabezado del mensaje consta de un primer byte que indica el destino
  * del mensaje (reciea,ara,llavespriv), dentro del mismo encabezado; enseguida est&aacute;n
  * el byte (1) donde se indica la operaci&oacute;n que se realiza y
  *
  *
  * <LI>Los siguientes 2 bytes que constituyen el completo, son para informar el tama&ntilde;o
  * del cuerpo del mensaje en bytes. Los 2 &uacute;ltimos bytes del encabezado son arreglos de
  * caracteres terminados en el caracter 0 (ASCII 0).
  * <IMG border = "0" src="doc-files/encab_msg.bmp">
  * <LI> El cuerpo del mensaje var&iacute;a de acuerdo a la operaci&oacute;n que se est&eacute;
  * realizando. El formato es mostrado en la secci&oacute;n """"
  * </UL>
  * 
  *
  * Este protocolo est&aacute; definido en el archivo de configuraci&oacute;n mensajes.cfg.
  * El formato del archivo de configuracion se muestra a continuaci&oacute;n (cada una de las secciones se
  * explicara de manera ampliada mas adelante).<BR>
  *
<PRE>
 1|INICIO_OPERACIONES
2 2 INICIO_ENCABEZADO 6 1 0 2 1 1|TIPO_OPERACION CONF 00 00 0000|FIN_ENCABEZADO
3 3 INICIO_PARAMETROS|FIN_PARAMETROS
4 4 INICIO_OPERACION SOLCFMLLAVESPRIV
 5 4 INICIO_BLOQUE|FIN_BLOQUE
6 5 INICIO_OPERACION CFMLLAVESPRIV
 7 4 INICIO_BLOQUE|FIN_BLOQUE
8 11 INICIO_OPERACION SOLCFMLLAVESPRIVARA
9 1 INICIO_BLOQUE
  10 1 INICIO_BLOQUE_FIL
   11 0 INICIO_DATOS 
    12 0 nombre FORMATO_VARIABLE 255 0 1 0 0 ""
   13 0 FIN_DATOS
  14 1 FIN_BLOQUE_FIL
  15 1 INICIO_BLOQUE_FIL
   16 0 INICIO_DATOS 
    17 0 numserie FORMATO_VARIABLE 255 0 0 0 0 ""
   18 0 FIN_DATOS
  19 1 FIN_BLOQUE_FIL
 20 |FIN_BLOQUE
 21 |INICIO_BLOQUE
  22 1 INICIO_BLOQUE_FIL
   23 0 INICIO_DATOS 
    24 0 vigencia FORMATO_VARIABLE 255 0 0 0 0 ""
   25 0 FIN_DATOS
  26 1 FIN_BLOQUE_FIL
  27 1 INICIO_BLOQUE_FIL
   28 0 INICIO_DATOS 
    29 0 rfcpas FORMATO_VARIABLE 255 0 0 0 0 ""
   30 0 FIN_DATOS
  31 1 FIN_BLOQUE_FIL
 32 |FIN_BLOQUE
33 11 FIN_OPERACION
34 4 INICIO_OPERACION DETALLESERT
35 12 INICIO_BLOQUE
 36 0 INICIO_CERTIFICADO DER 1065 1 0
<IMG border = "0" src="doc-files/X509.crt">
 38 |FIN_CERTIFICADO
39 22 FIN_BLOQUE
40 22 FIN_OPERACION
41 4 FIN_OPERACION
42 2 INICIO_DESCRIPCION Recibe solicitud de llaves privateras
43 2 FIN_DESCRIPCION
</PRE>
*/
public class Mensajes
{
    /** Bit-map de bytes que contiene el mensaje. */
    private byte[] BMensaje = new byte[32768];
    /** Destino del mensaje.
        <PRE>
Los valores para esta variable son de acuerdo a la constante:
      - 0: Reciea
      - 1: ARA
      - 2: LlavesPriv
         </PRE> */
    private byte Destino = 0;
    /** Certificado digital del Soporte T&eacute;cnico Remoto. */
    protected X509Certificate CertLocal = null;
    /** Llave Privada de RSA de SSTR. */
    protected RSAPrivateKeyStructure PvKeyLocal = null;
    /** Certificado digital de la reciea. */
    protected X509Certificate CertRmt = null;
    /** Colecci&oacute;n de operaciones que el mensaje es capaz de entender. */
    private Operacion[] Oper = null;
    /** Indica si la clase ha sido iniciada, es decir, si los objetos X509 y las llaves fueron
        leidas. */
    private boolean Iniciado = false;

  private void ver_Mensajes() {
  }

    /**
      * Lee los streams con los archivos correspondientes y los almacena.<BR>
      *
      * @param destino Varia dependiendo de si el mensaje se envia a la reciea o a la ARA.
      * <PRE>
      * Los valores para esta variable son de acuerdo a la constante:
      *      - 0: Reciea
      *      - 1: ARA
      *      - 2: LlavesPriv
      *         </PRE>
      * @param oper  Coleccion de operaciones que se va realizar.
      *
      * @param certRmts InputStream del certificado del destinatario (para verificar firma y
      *cifrar).
      *
      * @param certLocals InputStream del certificado del usuario local (generar firma).
      *
      * @param pvKeyLocals InputStream de la llave privada del usuario local (generar firma).
      *
      * @param clave Contrasena de la llave privada.
      *
      * @exception CriptografiaException  Se produce si hubo algun problema en la obtencion de la
      * llave privada o certificado digital. Utilice el metodo getMensajeError() de la clase
      * CriptografiaException para conocer la decripcion del error.
      */
    public void inicia( byte destino,
                        IOperaciones oper,
                        InputStream certRmts,
                        InputStream certLocals,
                        InputStream pvKeyLocals,
                        String clave)
        throws CriptografiaException {

        // The destination is only kept here; it is written into header byte 0 each time
        // setMensaje() builds a message.
        Destino = destino;
        // oper must not be null, and neither may its operation list: every lookup by number or
        // name walks Oper.
        Oper = oper.getOperaciones();

        if(certRmts!=null) {
            CertRmt = Cripto.ObtieneCert(certRmts);
        }
        // The private key is read only when a local certificate is also given; without it, no key
        // is loaded and messages cannot be signed.
        if(certLocals!=null) {
            CertLocal = Cripto.ObtieneCert(certLocals);
            if(pvKeyLocals!=null) {
                PvKeyLocal = Cripto.ObtienePvKey(pvKeyLocals, clave);
            }
        }
        // The object counts as initialized even when some or all streams were null. Those parts
        // then stay null until inicia() is called again.
        Iniciado = true;
    }

    /**
      * Devuelve el destino del mensaje.
      *
      * @return  Devuelve el destinatario del mensaje.
      * <PRE>
      * Los valores para esta variable son de acuerdo a la constante:
      *      - 0: Reciea
      *      - 1: ARA
      *      - 2: LlavesPriv
      *         </PRE>
      */
    public byte getIDestino() {
        // This reads byte 0 of the buffer, not the Destino field, so after read() it reports the
        // destination of the received message.
        return(BMensaje[0]);
    }

    /**
      * Establece el destino del mensaje.
      *
      * @param dest  Destino del mensaje.
      * <PRE>
      * Los valores para esta variable son de acuerdo a la constante:
      *      - 0: Reciea
      *      - 1: ARA
      *      - 2: LlavesPriv
      *         </PRE>
      */
    public void setIDestino(byte dest) {
        BMensaje[0]=dest;
    }

    /**
      * Obtiene la operaci&oacute;n que se realizar&aacute; con el mensaje.
      *
      * @return  Devuelve un n&uacute;mero entero que representa la operaci&oacute;n
      * que se realizar&aacute; con el mensaje.
      */
    public int getIOperacion() {
        // Masking with 0xff reads the operation byte as 0..255, so codes from 128 up do not come
        // back negative and still match getNumOper().
        return BMensaje[1] & 0xff;
    }

    /**
      * Establece la opercion que se realizar&aacute; con el mensaje.
      *
      * @param oper  Operaci&oacute;n a realizar.
      */
    public void setIOperacion(int oper) {
        // Only the low 8 bits are stored, so operation numbers must fit in 0..255 to round-trip
        // through getIOperacion().
        BMensaje[1] = (byte) oper;
    }

    /**
      * Devuelve el tama&ntilde;o del cuerpo del mensaje.
      *
      * @return  Tama&ntilde;o del cuerpo del mensaje en bytes.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      */
    public int getITamCuerpo() throws ConvBytesException {
        // The two high bytes are passed as zero, so the body size comes only from header bytes 2
        // and 3.
        return UtilBytes.bytes2int((byte)0, (byte)0, BMensaje[2], BMensaje[3]);
    }

    /**
      * Establece el tama&ntilde;o del cuerpo del mensaje.
      *
      * @param tamCuerpo  Tama&ntilde;o del cuerpo del mensaje.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      */
    public void setITamCuerpo(int tamCuerpo) throws ConvBytesException {
        // The cast keeps only the low 16 bits of tamCuerpo, so the header can hold body sizes that
        // fit in two bytes.
        byte[] tam = UtilBytes.short2bytes((short) tamCuerpo);
        System.arraycopy(tam, 0, BMensaje, 2, tam.length);
    }


    /**
      * Regresa el tama&ntilde;o de la firma en bytes.
      *
      * @return  El tama&ntilde;o de la firma.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      */
    public int getITamFirma() throws ConvBytesException{
        byte[] aux = new byte[4];
        // Bytes 4..7 hold the signature length, and they exist only in signed messages, whose body
        // starts at offset 8 instead of 4.
        System.arraycopy(BMensaje, 4, aux, 0, aux.length);
        return(UtilBytes.bytes2int(aux)) ;
    }

    /**
      * Establece el tama&ntilde;o de la firma.
      *
      * @param tamanio tama&ntilde;o de la firma en bytes.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      */
    public void setITamFirma(int tamanio) throws ConvBytesException{
        byte[] aux = UtilBytes.int2bytes(tamanio);
        System.arraycopy(aux, 0, BMensaje, 4, aux.length);
    }

    /**
      * Limpia la parte del byte-map de bytes donde se almacena el mensaje y el certificado digital
      * en caso de existir.
      *
      * @param buff  Byte-map donde se almacena el mensaje.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      */
    private void limpia(byte buff[]) throws ConvBytesException {
        for(int i=0; i<buff.length; i++) {
            buff[i] = (byte) 0;
        }
    }

    /**
      * Crea un nuevo mensaje que se va a enviar desde la reciea.<BR>
      * La manera de utilizar esta funci&oacute;n es la siguiente: <BR>
      * - El argumento <I>desc</I> contiene la operaci&oacute;n que realizar&aacute;
      * el mensaje, estado informaci&oacute;n cifrada y la cantidad respectiva. La informaci&oacute;n
      * se puden encontrar en el archivo de configuraci&oacute;n "mensajes.cfg" y es mostrada a
      * continuaci&oacute;n: <BR>
      * <PRE>
       1|INICIO_OPERACIONES
....
2 2 INICIO_ENCABEZADO 6 1 0 2 1 1|TIPO_OPERACION CONF 00 00 0000|FIN_ENCABEZADO
3 3 INICIO_PARAMETROS|FIN_PARAMETROS
4 4 INICIO_OPERACION SOLCFMLLAVESPRIV
 5 4 INICIO_BLOQUE|FIN_BLOQUE
6 5 INICIO_OPERACION CFMLLAVESPRIV
 7 4 INICIO_BLOQUE|FIN_BLOQUE
8 11 INICIO_OPERACION SOLCFMLLAVESPRIVARA
9 1 INICIO_BLOQUE
  10 1 INICIO_BLOQUE_FIL
   11 0 INICIO_DATOS 
    12 0 nombre FORMATO_VARIABLE 255 0 1 0 0 ""
   13 0 FIN_DATOS
  14 1 FIN_BLOQUE_FIL
  15 1 INICIO_BLOQUE_FIL
   16 0 INICIO_DATOS 
    17 0 numserie FORMATO_VARIABLE 255 0 0 0 0 ""
   18 0 FIN_DATOS
  19 1 FIN_BLOQUE_FIL
 20 |FIN_BLOQUE
 21 |INICIO_BLOQUE
  22 1 INICIO_BLOQUE_FIL
   23 0 INICIO_DATOS 
    24 0 vigencia FORMATO_VARIABLE 255 0 0 0 0 ""
   25 0 FIN_DATOS
  26 1 FIN_BLOQUE_FIL
  27 1 INICIO_BLOQUE_FIL
   28 0 INICIO_DATOS 
    29 0 rfcpas FORMATO_VARIABLE 255 0 0 0 0 ""
   30 0 FIN_DATOS
  31 1 FIN_BLOQUE_FIL
 32 |FIN_BLOQUE
33 11 FIN_OPERACION
34 4 INICIO_OPERACION DETALLESERT
....
      * </PRE>
      * - En el par&aacute;metro <I>info</I>, se contine los valores de la informaci&oacute;n
      * que va a ser enviada. El n&uacute;mero de elementos en cada arreglo debe de ser el mismo
      * que el contenido en la estructura fil en <I>desc</I>. <BR>
      * - Si la operaci&oacute;n es firmada, el cuerpo del mensaje se firma con la llave
      * privada local.
      * - El par&aacute;metro <I>cuerpo</I> es un arreglo de bytes que contiene el
      * cuerpo del mensaje. La manera de manejar este argumento a trav&eacute;s del
      * mensaje, es opaco a la clase Mensajes, lo que significa que no conlleva ningun
      * tipo de procesamiento interno de los datos.
      *
      * @param desc  Contiene el nombre de la operaci&oacute;n a realizar, estado de la
      * informaci&oacute;n a enviar, entre otros datos. Dichos datos est&aacute;n
      * especificados en el archivo de configuraci&oacute;n. La informaci&oacute;n correspondiente
      *  a esto se muestra en la tabla de arriba.
      *
      * @param fil  Valores de la informaci&oacute;n a enviar.
      *
      * @param cuerpo  Arreglo de bytes con el cuerpo del mensaje.
      *
      * @return  Devuelve true si el mensaje fue creado. Devuelve false si el objeto no fue
      * iniciado.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      * @exception CriptografiaException  Se produce si hubo algun problema en la obtencion de la
      * llave privada o certificado digital. Utilice el metodo getMensajeError() de la clase
      * CriptografiaException para conocer la decripcion del error.
      * @exception InvalidCipherTextException  Se produce si hubo algun problema en la obtencion de la
      * llave privada o certificado digital. Utilice el metodo getMensajeError() de la clase
      * InvalidCipherTextException para conocer la decripcion del error.
      */
    public boolean setMensaje(   String desc,
                                 String fil[],
                                 byte[] cuerpo)
        throws ConvBytesException, CriptografiaException, InvalidCipherTextException {

        int indx = 1;
        int auxTmCuerpo = 0;

        if(!Iniciado) {
            return(false);
        }

        // The buffer is reused for every message and must be zeroed first: fields are not followed
        // by an explicit separator, and the zero byte after each one is the one left here.
        limpia(BMensaje);

        // Se obtiene la operacion
        Operacion oper = getOperacion(desc);
        // Establece el destinatario del mensaje
        setIDestino(Destino);

        // Establece el tipo de informacion de la operacion realizar
        setIOperacion(oper.getNumOper());

        // When a raw body is given it takes the place of the last field, so one fewer string field
        // is copied from fil.
        int lon = 0;
        if(cuerpo != null) {

            lon = oper.getFormato()-1;
        } else {
            lon = oper.getFormato();
        }
        // This is the offset where the body starts: after destination, operation and size for
        // unsigned messages, and also after the 4-byte signature length for signed ones.
        int sig = 0;
        if(oper.getFirmado() == true) {
            sig = 8;
        } else {
            sig = 4;
        }

        if(oper.getFormato() == 0) {
            // Si no contiene formato, entonces el cuerpo del mensaje es nulo
        } else {
            byte[] aux;

            // fil must hold at least lon entries. Each field is copied and followed by one zero
            // byte. For example, "abc" and "de" in an unsigned message occupy 4..6 and 8..9, with
            // zeros at 7 and 10, and the body size grows to 7.
            for(int i=0; i<lon; i++) {
                // Copia la cadena con la informacion
                aux = UtilBytes.getBytes(fil[i]);
                System.arraycopy(aux, 0, BMensaje, sig, aux.length);
                sig = sig + aux.length + 1;
                auxTmCuerpo = auxTmCuerpo + aux.length + 1;

                // This keeps the number of copied fields at getFormato() or fewer, whatever lon
                // is.
                if(indx == (oper.getFormato()) ) {
                    break;
                } else {
                    indx++;
                }
            }
            if(cuerpo!=null) {
                System.arraycopy(cuerpo, 0, BMensaje, sig, cuerpo.length);
                // The raw body is also counted with one trailing zero byte. This keeps the size
                // consistent with the field sizes, because extracting the certificate on receipt
                // subtracts that extra byte.
                auxTmCuerpo = auxTmCuerpo + cuerpo.length + 1;
            }
        } // Cierra if(oper.getFormato != 0)

        // The size must be stored before signing, because Firmar() reads it to know how many body
        // bytes to sign and where to place the signature.
        setITamCuerpo(auxTmCuerpo);
        if(oper.getFirmado() == true) {
            // The signature goes right after the body, at offset size + 8, and its length goes in
            // bytes 4..7; the result of setMensaje is then the result of signing.
            return Firmar();
        }
        return(true);
    }

    /**
      * Obtiene los valores en bytes de la informaci&oacute;n contenido de un mensaje recibido
      * en la reciea.<BR>
      * El argumento <I>extraeCert</I>  esta pensado para conocer si un mensaje recibido
      * contiene un certificado digital en su cuerpo, que para todos los casos siempre
      * va al final de los campos indicados en el mensaje ya que no maneja una longitud definida.
      * En los casos donde el mensaje contenga un campo indicando un certificado digital
      * es importante establecerlo en uno para que se trate de manera correcta.
      *
      * @param extraeCert  Indica que si el cuerpo del mensaje contiene un campo que exprese
      * un certificado digital.
      *
      * @param buff  Arreglo de bytes donde se devolver&aacute; el certificado en caso
      * de que exista.
      *
      * @return  Un arreglo de cadenas con los valores del mensaje. Se regresa null en caso de no
      * se encontr&oacute; el mensaje.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      * @exception CriptografiaException  Se produce si hubo algun problema en la obtencion de la
      * llave privada o certificado digital. Utilice el metodo getMensajeError() de la clase
      * CriptografiaException para conocer la decripcion del error.
      */
    public String[] getMensaje(boolean extraeCert, ByteCert buff)
        throws ConvBytesException, CriptografiaException {

        if(!Iniciado) {
            return(null);
        }

        String[] mensaje = null;
        // The operation is taken from header byte 1 of the message last received by read().
        Operacion oper = getOperacion(getIOperacion());
        if(oper == null) {
            return(null);
        }

        if(oper.getFirmado() == true) {
            // A signed message whose signature does not verify is rejected as a whole: null comes
            // back, not a partial result.
            if(VerificaFirma() == true) {
                mensaje = getMensaje(extraeCert, buff, oper.getFormato(), 8);
            } else {
                mensaje = null;
            }
        } else {
            mensaje = getMensaje(extraeCert, buff, oper.getFormato(), 4);
        }
        return mensaje;
    }
    // Divide los campos de acuerdo al esquema de datos contenido en el arhivo de configuracion
    // La variable tamCuerpo contiene el tamanio del cuerpo del mensaje, por lo tanto,
    // incluye los destimitadores de los campos y no es la suma directa del tamnio de los
    // campos.
    private String[] Split(int formato, int posIni, int tamCuerpo, boolean tieneCert) {

        String[] cad = null;

        int cont2 = 0;
        int cont3 = 0;
        int cont4 = 0;
        int longitud = 0;
        int campos = 0;

        // A certificate field is always last and has no separator, so it is left out of the split
        // and extracted by the caller.
        if(tieneCert == true) {
            campos = formato - 1;
        } else {
            campos = formato;
        }

        cad = new String[campos];
        // cont2 indica el indice dentro del cuerpo del mensaje
        cont2 = posIni;

        while(cont3<campos) {
            // Two zero bytes in a row produce an empty string for that field, not a skipped field.
            if(BMensaje[cont2]==0) {
                // This uses the String(byte[], int, int) constructor, which decodes with the
                // platform default charset.
                cad[cont3] = new String(BMensaje, posIni + cont4 + cont3, longitud);
                cont3++;
                cont4 = cont4 + longitud;
                longitud = 0;
            } //cierra if(BMensaje[i]==0)
            else {
                longitud++;
            }

            cont2++;
        } // Cierra while(cont3<campos)
        return(cad);
    } // Cierra Split

    // Obtiene el mensaje con el formato recibido
    private String[] getMensaje(boolean extraeCert, ByteCert buff, int formato, int posIni)
        throws ConvBytesException {

        if(!Iniciado) {
            return(null);
        }

        int tamCuerpo = 0;
        String[] mensaje = null;

        if(posIni == 4 ) {
            tamCuerpo = getITamCuerpo();
        }
        else if(posIni == 8) {
            // For signed messages the field data starts at 8, and this size is computed from the
            // header size, the header offset, the signature length and the field count.
            tamCuerpo = (getITamCuerpo() - posIni -  getITamFirma()) + formato;
        }
        mensaje = Split(formato, posIni, tamCuerpo, extraeCert);

        if(extraeCert == true) {
            // cont1 starts at formato and adds the length of each split field. For example, with
            // formato 3, fields "abc" and "de" and a 500-byte certificate in an unsigned message,
            // the size is 508 and cont1 = 3 + 5 = 8. The certificate then starts at 8 - 1 + 4 = 11
            // and is 508 - 8 = 500 bytes long.
            int cont1 = formato;
            int cont2 = 0;
            while(cont2!=formato-1) {
                cont1 = cont1 + mensaje[cont2].length();
                cont2++;
            }
            // buff is sized before creaByte() so that the array it returns has room for exactly
            // the certificate bytes.
            buff.setTamByte(tamCuerpo - cont1);
            byte[] aux = buff.creaByte();
            // Extrae el certificado digital del cuerpo del mensaje
            System.arraycopy(BMensaje, (cont1 - 1) + posIni, aux, 0, tamCuerpo - cont1);
            buff.setByte(aux);

            // The result has formato - 1 entries: the string fields only, without the certificate.
            String[] aux2 = new String[formato - 1];
            for(int i=0; i<formato - 1; i++) {
                aux2[i] = mensaje[i];
            }
            mensaje = aux2;
        }

        return(mensaje);
    }

    // Este metodo regresa la operacion correspondiente apuntada por indx.
    // El metodo se encarga de investigar si la operacion apuntada por indx
    // es soportada por la reciea.
    protected  Operacion getOperacion(int indx) {

        // The first operation with a matching number wins; null means the number is not among the
        // loaded operations. Oper is set only by inicia().
        for (int i=0; i<Oper.length; i++) {
            if (Oper[i].getNumOper() == indx) {
                return Oper[i];
            }
        }
        return(null);
    }

    // Este metodo regresa la operacion cuyo nombre es oper.
    // El metodo se encarga de investigar si la operacion con ese nombre
    // es soportada por la reciea.
    protected Operacion getOperacion(String oper) {

        for (int i=0; i<Oper.length; i++) {
            // Names are compared exactly (case-sensitive); the first match wins.
            if (Oper[i].getDesc().compareTo(oper) == 0) {
                return(Oper[i]);
            }
        }
        return(null);
    }


    /**
      * Verifica si el mensaje es del formato correspondiente.
      *
      * @param mensaje  Campo del mensaje a verificar.
      *
      * @return  Devuelve true si el objeto recibido es una operaci&oacute;n. En caso contrario devuelve
      * false.
      */
    public boolean esOperacion(String mensaje) {

        Operacion oper = getOperacion(getIOperacion());
        // The description of the operation in header byte 1 is compared with the given name; an
        // unknown operation number gives false instead of an exception.
        if(oper != null && oper.getDesc().compareTo(mensaje) == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Genera la firma y la coloca en el mensaje
    private boolean Firmar() throws ConvBytesException, CriptografiaException, InvalidCipherTextException {

        if(!Iniciado) {
            return(false);
        }

        // The bytes signed are exactly the body, from offset 8 for getITamCuerpo() bytes, so the
        // size must already be set.
        byte[] doc = new byte[getITamCuerpo()];
        System.arraycopy(BMensaje, 8, doc, 0, getITamCuerpo());

        byte[] firma = Firma.generaFirma(PvKeyLocal, doc);
        if(firma != null) {
            System.arraycopy(firma, 0, BMensaje, getITamCuerpo() + 8, firma.length);
            // The signature length is written after the signature bytes, into header bytes 4..7,
            // so that the receiver knows how many bytes to take.
            setITamFirma(firma.length);
        } else {
            return(false);
        }
        return(true);
    }

    // Verifica la firma contenida en el mensaje con el certificado remoto.
    private boolean VerificaFirma() throws ConvBytesException, CriptografiaException {

        if(!Iniciado) {
            return(false);
        }

        byte[] firma = null;
        byte[] doc = null;

        boolean Valida = false;
        int longitud = 0;
        int longCuerpo = 0;
        int indx = 0;
        // This is reached only from getMensaje() after the operation was found, so getOperacion()
        // does not return null here.
        int formato = getOperacion(getIOperacion()).getFormato();

        longCuerpo = this.getITamFirma();
        longitud = this.getITamCuerpo() - 8 - longCuerpo;

        // The signature is copied from this offset, and the signed document is copied from offset
        // 8.
        indx = this.getITamCuerpo() - longCuerpo + formato - 1;

        firma = new byte[longCuerpo];
        doc = new byte[longitud + 4];

        // Extrae la firma del mensaje
        System.arraycopy(BMensaje, indx, firma, 0, firma.length);

        // Extrae el documento a verificar
        System.arraycopy(BMensaje, 8, doc, 0, doc.length);

        // The signature is checked against the remote certificate, so inicia() must have been
        // given certRmts for signed incoming messages.
        Valida = Firma.verificaFirma(this.CertRmt, doc, firma);
        return Valida;
    }


    /**
      * Obtiene el byte-map de bytes donde se encuentra el mensaje y lo env&iacute;a por el
      * OutPutStream que recibe como argumento.<BR>
      * Para su uso es necesario que ya haya sido creado el mensaje con el m&eacute;todo
      *  setMensaje(...).
      *
      *
      * @return  Se devuelve true si el mensaje fue enviado correctamente. Se devuelve false
      * si el objeto no fue propiamente inicializado. Consulte el m&eacute;todo
      * getIniciado() para verificar si el mensaje fue iniciado correctamente.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      * @exception MensajesException  Se produce si hubo algun problema con el mensaje.
      * Utilice el metodo getMensajeError() de la clase MensajesException para conocer la
      * decripcion del error.
      */
    public boolean write (OutputStream Out)
        throws MensajesException, ConvBytesException {

        if(!Iniciado) {
            return(false);
        }

        try{
            int tamFirma = 0;

            // Operations without fields have no body, so only destination, operation and size are
            // sent.
            if(getOperacion(getIOperacion()).getFormato() == 0) {
                Out.write(BMensaje, 0, 4);
            } else {
                if(getOperacion(getIOperacion()).getFirmado() == true) {
                    // The extra 4 bytes are the signature length in header bytes 4..7. For
                    // example, a 100-byte body with a 128-byte signature gives 100 + 132 + 4 = 236
                    // bytes sent.
                    tamFirma = getITamFirma() + 4;
                }
                int total = getITamCuerpo() + tamFirma + 4;
                Out.write(BMensaje, 0, total);
            }
            // The data is flushed so that the whole message is pushed out before returning, not
            // left in a buffered stream.
            Out.flush();
        } catch(IOException e) {
            throw new MensajesException(-1, "Mensajes.write(...): I/O Exception. Error al enviar mensaje. " + e.getMessage());
        }
        return true;
    }

    /**
      * Obtiene el byte-map de bytes de un mensaje recibido por el InputStream pasado
      * como argumento.<BR>
      *
      *
      *
      * @return  Se devuelve true si se recibi&oacute; propiamente el  mensaje. Se devuelve false
      * si el objeto no fue propiamente inicializado. Consulte el m&eacute;todo
      * getIniciado() para verificar si el mensaje fue iniciado correctamente.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema en la conversion de bytes.
      * Utilice el metodo getMensajeError() de la clase ConvBytesException para conocer la
      * decripcion del error.
      * @exception MensajesException  Se produce si hubo algun problema con el mensaje.
      * Utilice el metodo getMensajeError() de la clase MensajesException para conocer la
      * decripcion del error.
      */
    public boolean read (InputStream In)
        throws MensajesException, ConvBytesException {

        if(!Iniciado) {
            return(false);
        }

        try {
            int leidos = 0;
            int resto = 0;
            int posActual = 0;
            int TamCuerpo = 0;
            int totalLeido = 4;
            // The buffer is zeroed so that bytes beyond the received message cannot be mistaken
            // for field data or separators by Split().
            limpia(BMensaje);

            // Leo inicialmente el encabezado que me dice el tam del cuerpo
            leidos = In.read(BMensaje, posActual, 4);
            if(leidos < 0) {
                throw new MensajesException(-100, "Mensajes.read(...): Se cerro la conexion antes de recibir el mensaje completo.");
            }
            posActual = totalLeido;

            // The body size comes from the header just read; the loop then reads that many more
            // bytes, starting at offset 4.
            resto = TamCuerpo = getITamCuerpo();

            while(true) {
                // This handles a body size of 0 or a first read that already returned everything:
                // the loop ends without another read.
                if(leidos >= (TamCuerpo + 4) ) {
                    break;
                }
                leidos = In.read(BMensaje, posActual, resto);
                // A read that returns -1 means end of stream before the full message, which is
                // reported as an error, not as a short message.
                if(leidos < 0) {
                    throw new MensajesException(-100, "Mensajes.read(...): Se cerro la conexion antes de recibir el mensaje completo.");
                }
                resto = resto - leidos;
                posActual = posActual + leidos;
                // A read may return fewer bytes than asked for, so the loop continues until the
                // whole body has arrived.
                if( resto == 0 ) {
                    break;
                }
            }
        } catch(IOException e) {
            throw new MensajesException(-100, "Mensajes.read(...): I/O Exception. Error en la lectura de datos del socket." + e.getMessage());
        }
        return true;
    }

    /**
      * Indica si la clase fue iniciada con el m&eacute;todo inicia(...).<BR>
      *
      * @return  Devuelve true si la clase fue iniciada. false en caso contrario.
      */
    public boolean getIniciado() {
        return Iniciado;
    }
}
