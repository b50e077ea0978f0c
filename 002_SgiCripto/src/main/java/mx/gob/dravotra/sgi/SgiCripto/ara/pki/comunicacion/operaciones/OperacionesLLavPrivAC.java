/*
 * Holds the table of operations for the channel named after the AC private key, exposed through
 * getOperaciones.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones;

/**
 * Each entry's second argument is its array position plus one, running from 1 to 11, and every
 * entry passes false as the flag.
 */
public class OperacionesLLavPrivAC implements IOperaciones {

	//Variables Privada----------------------------
	private Operacion[] operaciones = { new Operacion("SOLCONEXIONLLAVEPRIV",	1 ,0, false),			//0
										new Operacion("CONEXIONLLAVEPRIV",	  	2 ,1, false),			//1
										new Operacion("ACUSECON",	  			3 ,0, false),			//2
										new Operacion("DESCONEXIONLLAVEPRIV",  	4 ,0, false),			//3
										new Operacion("ENVIARLLAVE",	   		5 ,2, false),			//4  
										new Operacion("ACUSELLAVE",   			6 ,0, false),			//5
										new Operacion("ERRORLLAVE",	  			7 ,2, false),			//6
										new Operacion("SOLEDOLLAVE",	  		8 ,0, false),			//7
										new Operacion("EDOLLAVE",	  	  		9 ,1, false),			//8
										new Operacion("LLAVEPLANA",	  	  		10,1, false),			//9
										new Operacion("ACUSEARMADO",			11,0, false)			//10
										};
	private void ver_OperacionesLLavPrivAC()
	{
	}
	
	//Metodo "Get"---------------------------------------------------------
//	Obtiene la lista de las operaciones con la llave privada de la AC
	public Operacion[] getOperaciones()
	{
		// Returns the field itself, so all callers share this one array and can alter it.
		return operaciones;
	}
}
