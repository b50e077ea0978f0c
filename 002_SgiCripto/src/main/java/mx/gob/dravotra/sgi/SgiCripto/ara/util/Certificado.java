package mx.gob.dravotra.sgi.SgiCripto.ara.util;

public class Certificado
{
//	Variables privadas para el certificado---------------------------------
	private String		Estado 	    = null;
	private String 		TipoCert    = null;
	private String 		VigenciaFinal = null;
	private String 		VigenciaInicial = null;
	private ByteCert 	aCertificado = null;

	private void ver_Certificado()
	{
	}

//	Metodos 'Set'----------------------------------------------------------

//	Asigna el estado del certificado
	public void setEstado(String Estado)
	{
		this.Estado = Estado;
	}
	
	public void setTipoCert(String TipoCert)
	{
		this.TipoCert = TipoCert;
	}
	
	public void setVigenciaInicial(String VigenciaInicial)
	{
		this.VigenciaInicial = VigenciaInicial;
	}
	
	public void setVigenciaFinal(String VigenciaFinal)
	{
		this.VigenciaFinal = VigenciaFinal;
	}	
//  Establecer el valor al certificado
	public void setCertificado(ByteCert aCertificado)
	{
		this.aCertificado = aCertificado;
	}
	
//	Metodos 'Get'-----------------------------------------------------------

//	Obtiene el estado del certificado
	public String getEstado()
	{
		return Estado;
	}
	
	public String getTipoCert()
	{
		return TipoCert;
	}

	public String getVigenciaFinal()
	{
		return VigenciaFinal;
	}
	
	public String getVigenciaInicial()
	{
		return VigenciaInicial;
	}	
//	Obtiene el valor al certificado
	public ByteCert getCertificado()
	{
		return aCertificado;
	}
}
