package mx.gob.dravotra.sgi.SgiCripto.ara;

/**
* Excepción base de los componentes de comunicación con la ARA
* @see Exception
*/
public class SgiException extends Exception {
    int Error= 0;
    public SgiException(int error, String mensaje){
        super(mensaje);
        this.Error= error;
    }
    /**
     * Regresa el número de error
     * @return Número de error
     */
    public int getError(){
        return Error;
    }
}
