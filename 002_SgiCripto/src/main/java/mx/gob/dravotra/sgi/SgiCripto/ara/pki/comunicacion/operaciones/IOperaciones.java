/*
 * Contract for any class that supplies a fixed table of protocol operations.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones;

public interface IOperaciones {

	public Operacion[] getOperaciones();
}
