package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion;

import java.io.InputStream;
import java.io.OutputStream;

import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.CriptografiaException;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ConvBytesException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/**
  * Esta clase es utilizada para crear los mensajes enviados y recibidos en la
  * comunicaci&oacute;n entre la reciea y el servidor de llaves privadas de AC.<BR>
  * Para esto se ocupan los m&eacute;todos {@link #setMensaje(String, String[], byte[])}
  * y {@link #getMensaje(boolean, ByteCert)} de la clase Mensajes<BR>
  *<BR>Todos los mensajes que se intercambian constan de un encabezado de 4 bytes, en
  * los cuales el primero indica el destinatario, el siguiente indica el tipo de
  * operaci&oacute;n que se va a realizar.
  * Los siguientes 2 bytes (en binario) indican el tamano del cuerpo del mensaje.
  * <PRE>
   01 0 INICIO_DESCRIPCION Mensaje enviado de la ARA a la reciea
   02 5 INICIO_OPERACION SOLCONEXIONLLAVEPRIV
   03 6 INICIO_BLOQUE:
   04 6 FIN_BLOQUE
   05 5 FIN_OPERACION
   06 5 INICIO_OPERACION CONEXIONLLAVEPRIV
   07 6 INICIO_BLOQUE:
   08 6 FIN_BLOQUE
   09 5 FIN_OPERACION
   10 7 INICIO_OPERACION DESCONEXIONLLAVEPRIV
   11 6 INICIO_BLOQUE:
   12 6 FIN_BLOQUE
   13 7 FIN_OPERACION
   
  </PRE>
  *
  */

public class MensajesLLavPrivAC extends Mensajes
{
  private void ver_MensajesLLavPrivAC() {

  }


    /**
      * Procesa la conexion con el servidor de llaves privadas de AC: envia la solicitud
      * de conexion y, si se recibe la confirmacion, responde con un acuse.
      *
      * @param EntradaLlPv Stream de entrada desde el servidor de llaves privadas.
      * 
      * @param SalidaLlPv Stream de salida hacia el servidor de llaves privadas.
      * 
      * @return  Se devuelve true si se conecto correctamente con el servidor de llaves privadas.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema
      * en la conversion de los tipos de datos. Utilice el metodo
      * getMensajeError() de la clase ConvBytesException para conocer
      * la decripcion del error.
      *
      * @exception CriptografiaException  Se produce si existe algun fallo relacionado
      * con la criptografia y la seguridad. Utilice el metodo getMensajeError() de
      * la clase CriptografiaException para conocer la decripcion del error.
      * @exception MensajesException  Se produce si hubo algun error con el mensaje que se envia.
      * Utilice el metodo getMensajeError() de la clase MensajesException para conocer
      * la decripcion del error.
      */
  public  boolean Conecta( InputStream EntradaLlPv,
                           OutputStream SalidaLlPv)
                           throws MensajesException,
                                  CriptografiaException,
                                  ConvBytesException,
                                  InvalidCipherTextException {

    // Envia la solicitud de conexion
    setMensaje("SOLCONEXIONLLAVEPRIV", null, null);
    write(SalidaLlPv);

    // Recibe respuesta a la solicitud de conexion
    read(EntradaLlPv);
    // Se recibe la confirmacion de la conexion
    if(getOperacion(getIOperacion()).getDesc().compareTo("CONEXIONLLAVEPRIV") == 0) {
      setMensaje("ACUSECON", null, null);
      write(SalidaLlPv);
      return(true);
    }
    return(false);
  }


    /**
      * Procesa un mensaje de desconexi&oacute;n del servidor de llaves privadas de AC.
      *
      * @param EntradaLlPv Stream de entrada desde el servidor de llaves privadas.
      * 
      * @param SalidaLlPv Stream de salida hacia el servidor de llaves privadas.
      * 
      * @return  Se devuelve true si el mensaje de desconexion fue enviado correctamente.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema
      * en la conversion de los tipos de datos. Utilice el metodo
      * getMensajeError() de la clase ConvBytesException para conocer
      * la decripcion del error.
      *
      * @exception CriptografiaException  Se produce si existe algun fallo relacionado
      * con la criptografia y la seguridad. Utilice el metodo getMensajeError() de
      * la clase CriptografiaException para conocer la decripcion del error.
      * @exception MensajesException  Se produce si hubo algun error con el mensaje que se envia.
      * Utilice el metodo getMensajeError() de la clase MensajesException para conocer
      * la decripcion del error.
      */
  public  boolean Desconecta( InputStream EntradaLlPv,
                              OutputStream SalidaLlPv)
                              throws MensajesException,
                                     CriptografiaException,
                                     ConvBytesException,
                                     InvalidCipherTextException {

    if(setMensaje("DESCONEXIONLLAVEPRIV", null, null) == true) {
      return write(SalidaLlPv);
    } else {
      return(false);
    }
  }
}
