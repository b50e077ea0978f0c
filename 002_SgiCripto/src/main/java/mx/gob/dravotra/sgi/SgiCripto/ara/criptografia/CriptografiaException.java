/*
 * Error type for the cryptography helpers, passing a numeric code and message up to SgiException.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.criptografia;

import mx.gob.dravotra.sgi.SgiCripto.ara.SgiException;

public class CriptografiaException extends SgiException {
	private void ver_CriptografiaException() {}
	
	public CriptografiaException(int codigo, String mensaje) {
		super(codigo, mensaje);
	}
}
