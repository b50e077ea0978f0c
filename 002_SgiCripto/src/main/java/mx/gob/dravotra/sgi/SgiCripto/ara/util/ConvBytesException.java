/*
 * Exception for byte conversion failures, carrying a level and a message.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.util;

import mx.gob.dravotra.sgi.SgiCripto.ara.SgiException;

public class ConvBytesException extends SgiException {

	private void ver_ConvBytesException(){};

	public ConvBytesException(int nivel, String msg){
		super(nivel,msg);
	}
	

}
