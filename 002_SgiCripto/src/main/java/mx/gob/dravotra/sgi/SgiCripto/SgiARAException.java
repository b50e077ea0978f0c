/*
 * Exception subclass of SgiException that adds no state and takes a numeric error code with a
 * message.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import mx.gob.dravotra.sgi.SgiCripto.ara.SgiException;

public class SgiARAException extends SgiException{
    private void ver_SgiARAException(){
                                      }

    /**
     * Both arguments go unchanged to the superclass constructor; no range or null checks happen
     * here.
     */
    public SgiARAException(int error, String mensaje){
                                super(error, mensaje);
                                                     }
                                                     }
;
