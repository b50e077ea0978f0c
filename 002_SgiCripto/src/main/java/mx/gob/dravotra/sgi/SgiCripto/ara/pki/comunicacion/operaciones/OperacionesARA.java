/*
 * Holds the table of operations exchanged with the ARA. It is built the same way as the AR table
 * and handed out through getOperaciones.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones;

/**
 * The second argument of each entry equals its array position from 0 through 23, so position and
 * number coincide for those entries. The last entry, PKI_KEEPALIVE at position 24, breaks that
 * pattern with 255. Only CERTARA and CERTARAF pass true as the flag.
 */
public class OperacionesARA implements IOperaciones {
	
	//Variables Privada----------------------------
	private Operacion[] operaciones = { new Operacion("SOLDESCONEXIONARA",	0,0,  false),			//0	
										new Operacion("SOLCONEXIONARA",		1,3,  false),			//1
										new Operacion("SOLCERTARA",	  		2,1,  false),			//2 
										new Operacion("SOLEDOCERTARA",   	3,1,  false),			//3
										new Operacion("CONEXIONARA",	  	4,1,  false),			//4
										new Operacion("CERTARA",	  	  	5,4,  true),			//5
										new Operacion("EDOCERTARA",	  		6,3,  false),			//6
										new Operacion("ERROR_ARA",	  	  	7,2,  false),			//7
										new Operacion("CERTACTUALARA", 		8,1,  false),			//8
										new Operacion("CERTREGARA",	   		9,1,  false),			//9
										new Operacion("CERTNOEXISTE",  		10,1, false),			//10
										new Operacion("CERTNODISP",	   		11,1, false),			//11
										new Operacion("ERRBDREGARA",   		12,0, false),			//12
										new Operacion("ERRFTPARA",	   		13,0, false),			//13
										new Operacion("SOLCERTRFC",	   		14,1, false),			//14
										new Operacion("SOLLISTACERTRFC", 	15,4, false),			//15
										new Operacion("LISTACERT",	  	 	16,1, false),			//16
										new Operacion("CERTRFC",	  		17,1, false),			//17
										new Operacion("SOLCERTARAF",  		18,1, false),			//18
										new Operacion("SOLEDOCERTARAF", 	19,1, false),			//19
										new Operacion("CERTARAF",	  		20,5, true),			//20
										new Operacion("EDOCERTARAF", 		21,4, false),			//21
										new Operacion("VERSION_LIB",  		22,0, false),			//22
										new Operacion("SOLCERTMEDARA",		23,2, false),			//23
										new Operacion("PKI_KEEPALIVE",		255,0, false)
										};
										
										
	private void ver_OperacionesARA()
	{
	}
	
	//Metodo "Get"---------------------------------------------------------
//	Obtiene la lista de las operaciones con la ARA
	public Operacion[] getOperaciones()
	{
		// Returns the shared field, not a copy, so changes made through the result are seen by
		// every later caller.
		return operaciones;
	}
}
