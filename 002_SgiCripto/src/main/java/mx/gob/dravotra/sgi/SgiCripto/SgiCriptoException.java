package mx.gob.dravotra.sgi.SgiCripto;

/**
* Excepción Criptográfica
* @see Exception 
*/
public class SgiCriptoException extends Exception {
    int Error= 0;
    private void ver_SgiCriptoException(){
    }
    public SgiCriptoException(String msg,int error){
        super(msg);
        this.Error= error;
    }
    /**
     * Regresa el mensaje de error
     * @return Mensaje de la excepcion
     */
    public String getMensaje(){
        return getMessage();
    }
    /**
     * Regresa el número de error
     * @return Número de error
     */    
    public int getError(){
        return Error;
    }
}
