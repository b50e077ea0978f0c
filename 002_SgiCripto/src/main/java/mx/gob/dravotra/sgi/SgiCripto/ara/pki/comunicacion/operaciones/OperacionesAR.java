/*
 * Holds the table of operations exchanged with the AR, one Operacion per message, each built from
 * a name, two integers and a flag. The table is a single array field filled when the object is
 * constructed, and getOperaciones hands that same array to callers, who reach entries by array
 * position. Positions are set only by the order of the initializer, so the trailing index comments
 * must be kept in step with it whenever entries are added, removed or reordered.
 */
package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones;

/**
 * Implements IOperaciones for the AR channel. The number given as each entry's second argument is
 * neither in array order nor equal to the position: SOLCERT sits at position 14 with 1, and SOLREV
 * sits at position 20 with 2, so the position and that number must not be confused. The last
 * entry, CERTRENAC at position 68, carries no index comment. Most entries pass true as the flag,
 * while CONEXION, CONEXIONUSU, CRL and ERRORAGC are among those passing false.
 */
public class OperacionesAR implements IOperaciones {
	
	//Variables Privada----------------------------
	private Operacion[] operaciones = { new Operacion("SOLCONEXION",	21	,1	, true),		//0
										new Operacion("PRUEBAID",	  	72 	,1	, true),		//1
										new Operacion("CONFIDENT",	  	73 	,1	, true),		//2
										new Operacion("CONEXION",	  	74	,0	, false),		//3
										new Operacion("IDENAGC",	  	75 	,2	, true),		//4
										new Operacion("IDENAR",		  	76 	,1	, true),		//5
										new Operacion("CONEXIONUSU",  	77 	,0	, false),		//6
										new Operacion("SOLDESCONEXION", 78 	,0	, false),		//7
										new Operacion("DESCONEXION",	79 	,0	, true),		//8
										new Operacion("NUMTRAMITE",	  	80 	,1	, true),		//9
										new Operacion("SOLMOTIVREV",  	81 	,0	, false),		//10
										new Operacion("LISTAMOTIV",	  	82 	,1	, true),		//11
										new Operacion("SOLTPOCERT",	  	83 	,0	, false),		//12
										new Operacion("LISTATPOCERT", 	84 	,1	, true),		//13
										new Operacion("SOLCERT",	  	1  	,4	, true),		//14
										new Operacion("SOLCERTAR",	  	87 	,5	, true),		//15
										new Operacion("CERTREGIES",   	88 	,1	, true),		//16
										new Operacion("CERTREGAC",	  	89 	,1	, true),		//17
										new Operacion("CERTGEN",	  	90 	,3	, true),		//18
										new Operacion("CERTGENAR",	  	91 	,2	, true),		//19
										new Operacion("SOLREV",		  	2 	,6	, true),		//20
										new Operacion("SOLREVAR",	  	92 	,5	, true),		//21
										new Operacion("SOLREVOF",	  	3 	,6	, true),		//22
										new Operacion("SOLREVOFAR",   	93 	,4	, true),		//23
										new Operacion("CERTREVIES",   	94 	,1	, true),		//24
										new Operacion("CERTREV",	  	95 	,2	, true),		//25
										new Operacion("SOLREN",		  	4 	,3	, true),		//26
										new Operacion("SOLRENAR",	  	96	,5	, true),		//27
										new Operacion("CERTREN",	  	97 	,3	, true),		//28
										new Operacion("SOLEDOTRAM",   	22 	,2	, true),		//29
										new Operacion("RESULNUMTRAM", 	98 	,1	, true),		//30
										new Operacion("RECUPERACERT", 	23 	,2	, true),		//31
										new Operacion("RECUPERACION", 	99 	,7	, true),		//32
										new Operacion("SOLCRL",	      	24 	,1	, true),		//33
										new Operacion("CRL",	      	101	,0	, false),		//34
										new Operacion("SOLDATOSDARIO",	25	,1	, true),		//35
										new Operacion("SOLDATOSDARIORL",26	,2	, true),		//36
										new Operacion("DATOSDARIO",	  	102	,1	, true),		//37
										new Operacion("SOLDATOSCERT", 	27 	,1	, true),		//38
										new Operacion("DATOSCERT",	  	103	,3	, true),		//39
										new Operacion("VERTIPCERT",   	118	,1	, true),		//40
										new Operacion("DATTIPCERT",	  	119	,1	, true),		//41
										new Operacion("VERCERTNOSER",	28  ,2	, true),		//42
										new Operacion("VERCERTNOSERAR", 104 ,3	, true),		//43
										new Operacion("DATCERTNUMSERIE",105	,2	, true),		//44
										new Operacion("DATCERTNUMSERAR",106	,2	, true),		//45
										new Operacion("VERCERTRFC",		29	,2	, true),		//46
										new Operacion("VERCERTRFCAR",   107	,4	, true),		//47
										new Operacion("DATCERTRFC",	 	108	,3	, true),		//48
										new Operacion("VERCERTVALIDO",  32	,3	, true),		//49
										new Operacion("VERRFC",		 	109	,2	, true),		//50
										new Operacion("VERCERTRFCCAD",	31	, 3	, true),		//51
										new Operacion("VERCERTRFCCADAR",110	, 4	, true),		//52
										new Operacion("INICIOTRANSSDG",	5	, 2	, true),		//53
										new Operacion("OPE_EXITO",	 	111	, 1	, true),		//54
										new Operacion("PARTTRANSSDG", 	112	, 2	, true),		//55
										new Operacion("EDOTRANSSDG",	113	, 2	, true),		//56
										new Operacion("FINTRANSSDG",	114	, 2	, true),		//57
										new Operacion("TRANSCOMPLETA",	115	, 2	, true),		//58
										new Operacion("FINDETRAMITE",	116	, 1	, true),		//59
										new Operacion("MSGERROR",		117	, 3	, true),		//60
										new Operacion("CIERRAUSUANT",	71 	, 0	, false),		//61
										new Operacion("ERRORAGC",		120	, 3	, false),		//62
										new Operacion("RECACUSE",		30	, 2	, true),		//63
										new Operacion("LISTACERTSAT",	100	, 1	, true),		//64
										new Operacion("CERTRENAR",		121	, 2	, true),		//65
										new Operacion("CERTREVAR",		122	, 1	, true),		//66
										new Operacion("DATACUSE",		123	, 4	, true),		//67
										new Operacion("CERTRENAC",		124	, 2 , true)
										};	
										
										
	private void ver_OperacionesAR()
	{
	}
	
	//Metodo "Get"---------------------------------------------------------
//	Obtiene la lista de las operaciones con la AR
	public Operacion[] getOperaciones()
	{
		// Returns the field itself rather than a copy, so every caller shares one array, and
		// replacing an element through the result changes the table for all later callers of this
		// instance. Each OperacionesAR instance builds its own array, so separate instances do not
		// share entries.
		return operaciones;
	}
}
