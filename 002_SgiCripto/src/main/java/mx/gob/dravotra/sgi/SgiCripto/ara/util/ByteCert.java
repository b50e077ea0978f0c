package mx.gob.dravotra.sgi.SgiCripto.ara.util;

public class ByteCert
{
//	Variable privadas del Bytecert-----------------------------------------------
	private byte[] Byte = null;
	private int TamByte = 0;

	private void ver_ByteCert()
	{
	}
	
//	Crea Byte de acuerdo al tamaño asignado
	public byte[] creaByte()
	{
		Byte = new byte[TamByte];
		
		return Byte;
	}

//	Metodos Get-----------------------------------------------------------------
	
//	Devuelve el byte
	public byte[] getByte()
	{
		return Byte;
	}

//	Rutinas set------------------------------------------------------------------
//	Asigna los valores para de un byte
	public void setByte(byte[] Byte)
	{
		this.Byte = Byte;
	}
	
//	Obtiene el tamaño
	public int getTamByte()
	{
		return TamByte;
	}

//	Asigna el nuevo tamaño al byte
	public void setTamByte(int TamByte)
	{
		this.TamByte = TamByte;
	}
}
