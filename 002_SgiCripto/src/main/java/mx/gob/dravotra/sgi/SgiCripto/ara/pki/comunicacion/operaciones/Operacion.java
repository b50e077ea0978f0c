package mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones;

public class Operacion {

	//Descripcion de la operacion
	private String 	Desc;
	//numero de la operacion
	private int    	NumOper;
	//Numero de parametros
	private int	   	Formato = -1;
	//Indica si la operacion debe contener la firma
	private boolean Firmado = false;
	
	//Constructores---------------------------------------------------------
	private void ver_Operacion()
	{
	}
	
	public Operacion()
	{
//		Metodo constructor por default
	}
	
	public Operacion(String Desc, int NumOper, int Formato, boolean Firmado)
	{
//		Metodo constructor
		this.Desc 	 = Desc;
		this.NumOper = NumOper;
		this.Formato = Formato;
		this.Firmado = Firmado;
	}
	//Metodos  "Get" -------------------------------------------------------
//	Obtiene la descripcion de la operacion
	public String getDesc()
	{
		return Desc;
	}
	
//	Obtiene el numero de la operacion
	public int getNumOper()
	{
		return NumOper;
	}
//	Obtiene el numero de formatos de la operacion
	public int getFormato()
	{
		return Formato;
	}
//	Indica si la operacion se debe firmar
	public boolean getFirmado()
	{
		return Firmado;
	}
	//Metodos "Set" ---------------------------------------------------------
//	Se coloca una nueva operacion
	public void setNumOper(int NumOper)
	{
		this.NumOper = NumOper;
	}
//	Se coloca el nuevo formato de la operacion
	public void setFormato(int Formato)
	{
		this.Formato = Formato;
	}
//	Se indica si se firmara la operacion
	public void setFirmado(boolean Firmado)
	{
		this.Firmado = Firmado;
	}
}
