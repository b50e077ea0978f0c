package mx.gob.dravotra.encriptador.modelo;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/*Filtro de archivos por extension para el dialogo de seleccion.
 *Los directorios siempre se muestran; sin extensiones se muestran todos los archivos.*/
public class Filtros extends FileFilter{

    private String[]          Extensiones        = new String[0];
    private String            Descripcion        = "Todos los archivos";

  public Filtros(){
  }
  public Filtros(String pExtension){
     this(new String[]{pExtension});
  }
  public Filtros(String pExtension, String pDescripcion){
     this(new String[]{pExtension}, pDescripcion);
  }
  public Filtros(String [] pExtensiones){
     Extensiones    = pExtensiones;
     Descripcion    = "";
     for(int i=0; i<pExtensiones.length; i++)
        Descripcion = Descripcion + (i > 0 ? ", " : "") + "*." + pExtensiones[i];
  }
  public Filtros(String [] pExtensiones, String pDescripcion){
     Extensiones    = pExtensiones;
     Descripcion    = pDescripcion;
  }
    /*Solo la descripcion: se muestran todos los archivos*/
  public Filtros(String pDescripcion, int pTipo){
     Descripcion    = pDescripcion;
  }

  public boolean accept(File pArchivo){
    if(pArchivo.isDirectory() || Extensiones.length == 0)
        return true;
    String nombre = pArchivo.getName().toLowerCase();
    for(int i=0; i<Extensiones.length; i++)
        if(nombre.endsWith("." + Extensiones[i].toLowerCase()))
            return true;
    return false;
  }

  public String getDescription(){
    return Descripcion;
  }
}
