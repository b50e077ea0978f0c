package mx.gob.dravotra.encriptador.modelo;

import java.io.File;

import javax.swing.JOptionPane;

import mx.gob.dravotra.encriptador.utilerias.Utilerias;

/**
 * Validates a pair of file names and keeps the outcome in fields that callers read through the
 * getters.
 */
public class GestionArchivos
{
    private final static String versionHarvest = "drversion = @(#) DISN12264REN : 0 : GestionArchivos.java";

    //Carga los mensajes usados en la aplicación
	private String mensaje_01 = Utilerias.getConfigValue("M_GestionArchivos_01");
	private String mensaje_02 = Utilerias.getConfigValue("M_GestionArchivos_02");
	private String mensaje_03 = Utilerias.getConfigValue("M_GestionArchivos_03");
	private String mensaje_04 = Utilerias.getConfigValue("M_GestionArchivos_04");
	private String mensaje_05 = Utilerias.getConfigValue("M_GestionArchivos_05");
	private String mensaje_06 = Utilerias.getConfigValue("M_GestionArchivos_06");
	private String mensaje_07 = Utilerias.getConfigValue("M_GestionArchivos_07");
	private String mensaje_08 = Utilerias.getConfigValue("M_GestionArchivos_08");

	private String Mensaje = null;
	private String DescripError = null;
	private boolean ErrorClases = false;
   	private String rfcInstitucion = "";
   	private String rfcInstitucion2 = "";
   	private String TipoPersona = "";
   	private String TipoPersona2 = "";
	/**
	 * Assigned only here, so getTipoError always returns -1.
	 */
	private byte TipoError = -1;
	/**
	 * Only stored and returned for callers; the validation never reads it.
	 */
	public String lsCertificado = "" ;

    /********************************************************************************************************************
    Valida los nombres de los dos archivos recibidos.
    Recibe: ubicación de archivo de tipo .txt y la ubicación del archivo para su decifrado.
    Regresa: true si se validó correctamente el archivo
                            false cuando ocurre un error al validar el archivo.
    *******************************************************************************************************************/
    public boolean ProcesaArchivos(String pUbicacionNombreArchivo, String pUbicacionNombreArchivo2)
    {
        // Per-call state is reset here. Only the first name is checked for null or blank; the
        // second must be non-null or substring throws.
        DescripError = null;
        ErrorClases = false;
        Mensaje = null;
		rfcInstitucion = "";
		rfcInstitucion2 = "";
        if(pUbicacionNombreArchivo != null && pUbicacionNombreArchivo.trim().length() != 0)
        {
			// Keeps what follows the last File.separator, or the whole string if there is none.
			String nArchivo = pUbicacionNombreArchivo.substring(pUbicacionNombreArchivo.lastIndexOf(File.separator)+1, pUbicacionNombreArchivo.length());
			String nArchivo2 = pUbicacionNombreArchivo2.substring(pUbicacionNombreArchivo2.lastIndexOf(File.separator)+1, pUbicacionNombreArchivo2.length());                               

			// A name with a dot must pass validaTipoTxt and is cut at its first dot, so "a.b.txt"
			// becomes "a". A name without a dot is kept whole.
			if(nArchivo.indexOf(".") > -1){
       			if(!Utilerias.validaTipoTxt(nArchivo))
        		{
		            JOptionPane.showMessageDialog(null, pUbicacionNombreArchivo + mensaje_01, "", JOptionPane.INFORMATION_MESSAGE);
        		    return false;
        		}else{
				nArchivo = nArchivo.substring(0, nArchivo.indexOf("."));
				}
			}

			if(nArchivo2.indexOf(".") > -1){
				if(!Utilerias.validaTipoTxt(nArchivo2))
				{
					JOptionPane.showMessageDialog(null, "El archivo " + pUbicacionNombreArchivo2 + mensaje_01, "", JOptionPane.INFORMATION_MESSAGE);
					return false;
				}else{
				nArchivo2 = nArchivo2.substring(0, nArchivo2.indexOf("."));
				}
			}
            // An empty base name such as ".txt" is reported through Mensaje and ErrorClases, with
            // no dialog.
            if(nArchivo.length() != 0 && nArchivo2.length() != 0)
            {
                if(!ValidaNombreArchivo(nArchivo, nArchivo2))
                    return false;
                else
                {
                    nArchivo = null;
				 	return true;
                }
               
           }
            else
            {
            	Mensaje = mensaje_02;
                ErrorClases = true;
                return false;
            }
        }
        else
        {
        	Mensaje = "Se requiere el nombre del archivo.";
        	ErrorClases = true;
        	return false;
        }
    }

    /********************************************************************************************************************
    A partir de este método nos aseguramos que se cumpla con todo lo que se requiere dentro
    del nombre del archivo.
    Recibe: Nombre del archivo
    Regresa: true Si se encontró bien el nombre del archivo
                                false Si ocurre un error al validarlo
    *******************************************************************************************************************/
    private boolean ValidaNombreArchivo(String pNombreArchivo, String pNombreArchivo2)
    {
        // The base name must be 25 characters. After dropping index 0, rfcInstitucion is laid out
        // as 0-11 field, 12 "_", 13-20 yyyyMMdd, 21 "_", 22-23 person type. Every failure sets
        // DescripError and shows a dialog.
        DescripError = null;
        rfcInstitucion = null;
        rfcInstitucion2 = null;
        TipoPersona = null;
        TipoPersona2 = null;

        if(pNombreArchivo.length() == 25 && pNombreArchivo2.length() == 25)
        {
            rfcInstitucion = pNombreArchivo.substring(1, 25);
			rfcInstitucion2 = pNombreArchivo2.substring(1, 25);

 			// Everything after the first character must match, so the two names may differ only in
 			// their leading character. Later checks on the second name therefore repeat the first.
 			if(!rfcInstitucion.equals(rfcInstitucion2)) {
                DescripError = mensaje_03 + " (" + rfcInstitucion + "<>" + rfcInstitucion2 + ")" ;
                JOptionPane.showMessageDialog(null, DescripError );
				return false;
			}

            if(Utilerias.validarCampo(rfcInstitucion.substring(0, 12), "-1") && 
				Utilerias.validarCampo(rfcInstitucion2.substring(0, 12), "-1"))
            {
                if(rfcInstitucion.substring(12, 13).equals("_") && rfcInstitucion2.substring(12, 13).equals("_"))
                {
                    if(rfcInstitucion.substring(21, 22).equals("_") && rfcInstitucion2.substring(21, 22).equals("_"))
                    {
                    	// validaNumero runs first and short-circuits, so parseInt never sees
                    	// non-digits. The second name's date equals the first by this point.
                    	if(Utilerias.validaNumero(rfcInstitucion.substring(13, 21)) && Utilerias.validaFecha(Integer.parseInt(rfcInstitucion.substring(13, 17)), Integer.parseInt(rfcInstitucion.substring(17, 19)), Integer.parseInt(rfcInstitucion.substring(19, 21))) && 
                        Utilerias.validaFecha(Integer.parseInt(rfcInstitucion2.substring(13, 17)), Integer.parseInt(rfcInstitucion2.substring(17, 19)), Integer.parseInt(rfcInstitucion2.substring(19, 21))))
                    	{

			    			// Both types come from rfcInstitucion, which equals rfcInstitucion2
			    			// after the equality check.
			    			TipoPersona = rfcInstitucion.substring(22, 24);
                                TipoPersona2 = rfcInstitucion.substring(22, 24);

                                if(Utilerias.validaTipoPerso(TipoPersona) &&
                                   Utilerias.validaTipoPerso(TipoPersona2))
                                     return true;
                                else {
                                    DescripError = mensaje_06;                                 
                                    JOptionPane.showMessageDialog(null, DescripError );
                                    return false;
                                }
                    	}
                    	else
					    {
    				        DescripError = mensaje_05;
	    			        JOptionPane.showMessageDialog(null, DescripError );
			    	        return false;
					    }
                    }
                    else
                    {
                        DescripError = mensaje_08;
                        JOptionPane.showMessageDialog(null, DescripError );
                        return false;
                    }
                }
                else
                {
                    DescripError = mensaje_07;
                    JOptionPane.showMessageDialog(null, DescripError );
                    return false;
                }
            }
            else
            {
              	DescripError = mensaje_04;
                JOptionPane.showMessageDialog(null, DescripError );
                return false;
            }
        }
        else
        {
			// Only the first name is reported here, even if it was the second name that had the
			// wrong length.
			DescripError = mensaje_02 + " (" + pNombreArchivo + ")";
            JOptionPane.showMessageDialog(null, DescripError );
            return false;
        }
    }

/*Atributo: TipoPersona
Recibe: Nada
Obtiene: String con el tipo de persona
 */
    public String getTipoPersona()
    {
        return TipoPersona;
    }

    //Atributo Mensaje
    //Recibe: Nada
    //Guarda: el mensaje de las operaciones que pueda realizar la aplicación
    //Obtiene: String con el mensaje
    public String getMensajeAplicacion()
    {
        return Mensaje;
    }

    //Atributo DescripError
    //Recibe: Nada
    //Guarda: mensaje de error por alguna instrucción 
    //Obtiene: String con el mensaje
    public String getMensajeValidacion()
    {
        return DescripError;
    }

    //Atributo ErrorClases
    //Recibe: Nada
    //Guarda: si ocurrió un error de aplicación al procesar los archivos.
    //Obtiene: boolean con el error
		public boolean getErrorAplicacion()
    {
        return ErrorClases;
    }

	//Atributo TipoError
    //Recibe: Nada
    //Regresa: byte con el tipo de error
    public byte getTipoError()
    {
        return TipoError;
    }   //Fin getTipoError

	public void setCertificado(String Certificado)
	{
		lsCertificado = Certificado;
	}

	public String getCertificado()
	{
		return lsCertificado;
	}
}
