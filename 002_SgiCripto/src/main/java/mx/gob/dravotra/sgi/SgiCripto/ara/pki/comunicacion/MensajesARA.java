package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.interfaces.RSAPublicKey;

import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.Cripto;
import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.CriptografiaException;
import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.Encripcion;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.Operacion;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ConvBytesException;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.UtilBytes;

import org.bouncycastle.asn1.x509.RSAPublicKeyStructure;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.util.encoders.Base64;

/**
  * Esta clase es utilizada para crear los mensajes enviados y recibidos en la
  * comunicaci&oacute;n entre la reciea y la ARA.<BR>
  * Para esto se ocupan los m&eacute;todos {@link #setMensaje(String, String[], byte[])}
  * y {@link #getMensaje(boolean, ByteCert)} de la clase Mensajes<BR>
  *<BR>Todos los mensajes que se intercambian con la ARA constan de un encabezado de 4 bytes, en
  * los cuales el primero indica el destinatario, el siguiente indica el tipo de
  * operaci&oacute;n que se va a realizar.
  * Los siguientes 2 bytes (en binario) indican el tamano del cuerpo del mensaje.
  * <PRE>
   12 0 INICIO_DESCRIPCION Mensaje enviado de la ARA a la reciea
   13 1 INICIO_OPERACION VERSION_LIB
   14 13 INICIO_BLOQUE 
     15 14 INICIO_BLOQUE_FIL
      16 16 INICIO_DATOS 
       17 16 numeroversion FORMATO_FIJO 0
       18 16 binario  1 ""
      19 16 FIN_DATOS
     20 14 FIN_BLOQUE_FIL
    21 14 FIN_BLOQUE
   22 13 FIN_OPERACION
   63 42 INICIO_OPERACION SOLDESCONEXION
   47 44 INICIO_BLOQUE 
     56 46 INICIO_BLOQUE_FIL
      50 48 INICIO_DATOS 
       51 48 numeroerror FORMATO_VARIABLE 4  
       52 48 numerico
      53 48 FIN_DATOS
     57 46 FIN_BLOQUE_FIL
    48 44 FIN_BLOQUE
   61 42 FIN_OPERACION
   62 40 INICIO_OPERACION CONFIRMACION
  
30 29    0 200 17
48 39    0 200 28
49 46    0 264 18
50 55    0 200 24
51 49    0 200 20
52 48    0 136 18
53 38    0 448 21
26 25    0 264 17
10 10   0   0 18
7 7     0 0 6
</PRE>

  *
  */
public class MensajesARA extends Mensajes
{
  private void ver_MensajesARA() {
  }


    /**
      * Env&iacute;a un mensaje de Solicitud de Conexion a la ARA, y concluye el proceso con una
      * Confirmacion de la conexion mediante el mensaje enviado desde la ARA. <BR>
      *
      * @return  Se devuelve true si al conectarse correctamente con la ARA.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema
      * en la conversion de los tipos de datos. Utilice el metodo
      * getMensajeError() de la clase ConvBytesException para conocer
      * la decripcion del error.
      *
      * @exception CriptografiaException  Se produce si existe algun fallo relacionado
      * con la criptografia y la seguridad. Utilice el metodo getMensajeError() de
      * la clase CriptografiaException para conocer la decripcion del error.
      * @exception MensajesException  Se produce si la ARA responde con CERTACTUALARA o
      * SOLDESCONEXION, o si hubo algun otro error relacionado con el mensaje. Utilice el metodo
      * getMensajeError() de la clase MensajesException para conocer
      * la decripcion del error.
      */
  public  boolean ConectaARA( InputStream EntradaARA,
                                                OutputStream SalidaARA)
                                                throws MensajesException,
                                                        CriptografiaException,
                                                        ConvBytesException,
                                                        InvalidCipherTextException
  {
      if(!this.getIniciado()) {
          return(false);
      }

      Operacion oper = null;
      int err = 0;
      boolean exito=false;
      // Se obtiene el modelo de la clave publica
      RSAPublicKey modeloPublico = (RSAPublicKey)CertRmt.getPublicKey();
      RSAPublicKeyStructure clavePublica = new RSAPublicKeyStructure(modeloPublico.getModulus(), modeloPublico.getPublicExponent());
      do {
         if(err!=0) {
            break;
         }
         oper = null;
         // Inicia Conexion con la ARA para lo que hay que hacer el
         // Requerimiento de Libreria Cliente

         // Aqui se deben de realizar todas las operaciones necesarias para conectar con la ARA
         String serial = Cripto.NumeroAleatorio();
         byte[] numeroEnc = CertRmt.getSerialNumber().toByteArray();
         byte[] serialEnc = Base64.encode( Encripcion.RSA(true, clavePublica, serial.getBytes() ) );

         String[] llenado = null;
         String operacion = "VERSION_LIB";
         String operacion1 = "SOLCONEXIONARA";
         // Envia requerimiento de Version de Libreria
         setMensaje(operacion, null, null);
         write(SalidaARA);

         // Recibir respuesta a la solicitud de Version de la Libreria
         read(EntradaARA);

         String[] datos = new String[3];

         datos[0] = "1";
         datos[1] = new String( UtilBytes.bytes2char(serialEnc) );
         datos[2] = new String( UtilBytes.bytes2char(numeroEnc) );

         // Armo el mensaje para solicitud de conexion
         setMensaje(operacion1, datos, null);
         write(SalidaARA);

         // Recibo Confirmacion de SolicitudConexion
         exito = read(EntradaARA);

         oper = getOperacion(getIOperacion());
         if(oper.getDesc().compareTo("CONEXIONARA") == 0) {
            llenado = getMensaje(false, null);

            // Valida la respuesta recibida
            if(serial.compareTo(llenado[0]) == 0) {
               exito = true;
            } else {
               exito = false;
            }

            break;
         } else if(oper.getDesc().compareTo("CERTACTUALARA") == 0) {
            throw new MensajesException(-1, "MensajesARA.ConectaARA(...): El Certificado actual de la ARA, no se pudo guardar. ");
         }
         // Recibi mensaje de Desconexion
         else if(oper.getDesc().compareTo("SOLDESCONEXION") == 0) {
            throw new MensajesException(-1, "MensajesARA.ConectaARA(...): Se recibio SolDesconexion de parte de la ARA.");
         }
      } while(true);
      return(exito);
   } // Cierra metodo ConectaARA(...)

    /**
      * Envia un mensaje Solicitud Desconexi&oacute;n de la ARA.
      *
      * @return  Se devuelve true si el mensaje fue enviado correctamente.
      *
      * @exception ConvBytesException  Se produce si hubo algun problema
      * en la conversion de los tipos de datos. Utilice el metodo
      * getMensajeError() de la clase ConvBytesException para conocer
      * la decripcion del error.
      *
      * @exception MensajesException  Se produce si hubo algun error con el mensaje que se envia.
      * Utilice el metodo getMensajeError() de la clase MensajesException para conocer
      * la decripcion del error.
      */
  public  boolean DesconectaARA( InputStream EntradaARA,
                                                   OutputStream SalidaARA)
                                                   throws MensajesException,
                                                           CriptografiaException,
                                                           ConvBytesException,
                                                           InvalidCipherTextException  {
    if(setMensaje("SOLDESCONEXIONARA", null, null) == true) {
      write(SalidaARA);
    }
    return(true);
  }
}
