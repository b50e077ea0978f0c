package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion;

import mx.gob.dravotra.sgi.SgiCripto.ara.SgiException;

/** Esta clase sirve para lanzar los mensajes de error relacionados con los mensajes de la 
 * aplicación.
 */

public class MensajesException extends SgiException {

  private void ver_MensajesException() {
  }

  /**
      Indica un mensaje de error relacionado en uno de los componentes del PKI.
      @param costume_error Codigo del error.
      @param msg Descripcion del mensaje de error.
    */
  public MensajesException(int costume_error, String msg){
    super(costume_error, msg);
  }

}
