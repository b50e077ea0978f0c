package mx.gob.dravotra.sgi.SgiCripto;

public class DNDato {
	// Sin implementar
	private void ver_DNDato()
	{
	}


	/*!
		Expresa un DDN por nombre
	*/
	public final static int DN_Nombre  = 0;
	/*!
		Expresa un DDN donde se estima que sólo hay RFC en algún lado (sin importar el orden)
	*/
	public final static int DN_RFC   = 1;
	/*!
		Expresa un DDN donde se estima que sólo hay CURP en algún lado (sin importar el orden)
	*/
	public final static int DN_CURP	 = 2;

	/*
		Nombres de atributos
	*/
	public final static int DN_CN  		= 20;
	public final static int DN_Name  	= 21;
	public final static int DN_P9NameNS = 22;
	public final static int DN_O 		= 23;
	public final static int DN_OU 		= 24;
	public final static int DN_Email 	= 25;
	public final static int DN_SA 		= 26;
	public final static int DN_PC		= 27;
	public final static int DN_C 		= 28;
	public final static int DN_S 		= 29;
	public final static int DN_L 		= 30;
	public final static int DN_X500UI	= 31;
	public final static int DN_SN		= 32;
}
