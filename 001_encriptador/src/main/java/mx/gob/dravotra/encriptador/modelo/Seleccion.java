package mx.gob.dravotra.encriptador.modelo;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * Wraps one reusable JFileChooser. Each selection call resets the result fields first, so the
 * getters describe only the latest dialog.
 */
public class Seleccion{
 
  private static final String versionHarvest="drversion = @(#) DISN12264REN : 0 : Seleccion.java";

 /*Propiedades presentes en el Objeto Seleccion
 *RutaInicial		         Localizacin en donde se desea abrir inicialmente el diálogo de selección, le ruta puede no existir.
 *NombArchivo  		         Nombre del Archivo (carpeta, si fue seleccionada una carpeta)
 *RutaArchivo		         Localizacin en donde se encuentra seleccionado el archivo (carpeta, si fue seleccionada una carpeta)
 *RutaNombArchivo                Ruta y Nombre del Archivo o carpeta.
 *MultipleSeleccion              De ser verdadero se puede seleccionar mas de un archivo. default = falso

 * Propiedades con las que se crea el Objeto Seleccion
 *pPropietario		        Ventana en la que se desea mostrar el abrir el diálogo de selección, ventana en la que regresa la selección
 *pTituloVentana                    Título de la ventana de selección
 */


    private String            RutaInicial        = "";
    private String            NombArchivo        = "";
    private String            RutaArchivo        = "";
    private String            RutaNombArchivo    = "";
    private boolean           MultipleSeleccion  = false;
    /**
     * Holds one Vector per chosen item in multiple mode: [name, absolute path, parent folder +
     * separator]. getArchivos hands out this same object, and it is cleared at the start of every
     * selection.
     */
    private Vector            archivos           = new Vector(1,1);
    private Vector            detalle;
    /**
     * Only setArchivos writes this. The selection methods use a local array of the same name, so
     * the dialog never changes it.
     */
    private File []           arch;

    private Filtros           filtro             = null;
    private String            TituloVentana;

    private boolean           Cancelado          = false;
    private JFrame            propietario;
    /**
     * Created once and kept, so settings made on it carry over to later dialogs.
     */
    private JFileChooser      jSelec             = new JFileChooser();
    /**
     * archivo o directorio(carpeta) que se desea mostrar inicialmente
     **/
    private File              rDir;

    private String            Mensaje            = null;
    private boolean           Error              = false;

    /*Indica si se desean ver todos los archivos; el valor sólo
     *se almacena.*/
    private boolean           VerTodosLosArchivos    = false;

    /*Creadora del objeto*/
  public Seleccion(JFrame pPropietario, String pTituloVentana){
     propietario    = pPropietario;
     TituloVentana  = pTituloVentana;
  }  
  public Seleccion(){      
  }

    /*Selecciona el archivo y asigna la información a las variables*/
  public void seleccionArchivo(){
   //Datos inicializados
   configuraFileChooser();  
   // Reset before the dialog opens, so a cancel or error leaves empty names rather than the
   // previous choice.
   NombArchivo        = "";
   RutaArchivo        = "";
   RutaNombArchivo    = "";
   Error              = false;
   Mensaje            = null;      
   Cancelado          = false;
   archivos.clear();
   jSelec.setMultiSelectionEnabled(this.MultipleSeleccion);
   jSelec.setDialogType(JFileChooser.CUSTOM_DIALOG);
   jSelec.setFileSelectionMode(JFileChooser.FILES_ONLY);
   jSelec.setApproveButtonToolTipText("Acepta selección");
   int returnVal   = jSelec.showDialog(propietario, "Seleccionar");
   // -1 is JFileChooser.ERROR_OPTION. It is reported the same way as a cancel.
   if (returnVal == JFileChooser.CANCEL_OPTION  || returnVal == -1) 
        Cancelado = true;
   else
         if(returnVal == JFileChooser.APPROVE_OPTION  ){
           if(MultipleSeleccion){
               File [] arch = jSelec.getSelectedFiles();
               // All or nothing: the first entry that is not a regular file sets the error,
               // empties the list and stops the loop.
               for(int i=0; i< arch.length; i++){
                    if(arch[i].isFile()){
                      detalle   = new Vector(1,1);
                      detalle.add(arch[i].getAbsoluteFile().getName());
                      detalle.add(arch[i].getAbsolutePath());
                      detalle.add(arch[i].getAbsoluteFile().getParent() + File.separator);
                      archivos.add(detalle);
                    }else{
                      Error = true;
                      Mensaje = "No es válido el archivo: " + arch[i].getAbsoluteFile().getName();
                      archivos.clear();
                      break;
                    }
                }
                // Approving with nothing selected counts as a cancel.
                if (arch.length == 0)
                    Cancelado = true;
                return;  
           }else{
             if(jSelec.getSelectedFile().isFile()){
               NombArchivo        = jSelec.getSelectedFile().getAbsoluteFile().getName();
               RutaNombArchivo    = jSelec.getSelectedFile().getAbsolutePath();
               // The folder comes from the chooser's current directory, not from the selected
               // file's parent. It always ends with a separator.
               RutaArchivo        = jSelec.getCurrentDirectory().getAbsolutePath() + File.separator;
             }else{
               Error = true;
               Mensaje = "No es válido el archivo: " + jSelec.getSelectedFile().getName();
             }
           }
         }                  
  }

    /*Selecciona el directorio (carpeta) y asigna la información a las variables*/
  public void seleccionDirectorio(){
   //Datos inicializados
   configuraFileChooser();
   NombArchivo        = "";
   RutaArchivo        = "";
   RutaNombArchivo    = "";
   Error              = false;
   Mensaje            = null;
   Cancelado          = false;
   archivos.clear();
   jSelec.setMultiSelectionEnabled(this.MultipleSeleccion);
   jSelec.setDialogType(JFileChooser.OPEN_DIALOG);
   jSelec.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
   jSelec.setApproveButtonToolTipText("Acepta selección");
   int returnVal   = jSelec.showDialog(propietario, "Seleccionar");
   // -1 is JFileChooser.ERROR_OPTION. It is reported the same way as a cancel.
   if (returnVal == JFileChooser.CANCEL_OPTION  || returnVal == -1)
            Cancelado = true;
   else
     if(returnVal == JFileChooser.APPROVE_OPTION  ){
        if(MultipleSeleccion){
             File [] arch = jSelec.getSelectedFiles();
             // Same all-or-nothing rule as for files: the first entry that is not a folder empties
             // the list.
             for(int i=0; i< arch.length; i++){
               if(arch[i].isDirectory()){
                  detalle   = new Vector(1,1);
                  detalle.add(arch[i].getAbsoluteFile().getName());
                  detalle.add(arch[i].getAbsolutePath());
                  detalle.add(arch[i].getAbsoluteFile().getParent() + File.separator);
                  archivos.add(detalle);
               }else{
                  Error = true;
                  Mensaje = "No es válido el archivo: " + arch[i].getAbsoluteFile().getName();
                  archivos.clear();
                  break;
               } 
             }
             if (arch.length == 0)
                Cancelado = true;
             return;
        }else{
          if(jSelec.getSelectedFile().isDirectory()){
             NombArchivo     = jSelec.getSelectedFile().getAbsoluteFile().getName();
             RutaNombArchivo = jSelec.getSelectedFile().getAbsolutePath();
             RutaArchivo     = jSelec.getCurrentDirectory().getAbsolutePath() + File.separator;
          }else{
             Error = true;
             Mensaje = "No es válido el archivo: " + jSelec.getSelectedFile().getName();
          }
        }
     }                  
  }

  /*Configura el objeto que se encarga de seleccionar los directorios*/
  private void configuraFileChooser(){

    // A blank start path becomes the working directory. The value is stored, so later calls keep
    // using it.
    if (RutaInicial.trim().equals(""))
        RutaInicial = System.getProperty("user.dir");

    rDir            = new File(RutaInicial);
	// The filter is applied only here, so a filter set after a dialog takes effect at the next
	// selection.
	if(filtro!=null)
    	jSelec.addChoosableFileFilter(filtro);
	jSelec.setCurrentDirectory(rDir);  
	jSelec.setDialogTitle(TituloVentana);
	jSelec.setPreferredSize(new Dimension (650, 400));
  }

  public void setArchivos(File [] pArch){
   arch = pArch;
  }
    /*Asigna la ruta en donde se desea mostrar inicialmente las
      carpetas y/o archivos*/
  public void setRutaInicial(String pRutaInicial){
   RutaInicial = pRutaInicial;
  }

    /*Asigna el tipo de archivo que será mostrado en pantalla*/
  public void setExtensionArchivo(String pExtension, String pDescripcion){
   // A non-empty extension is required. An empty but non-null description leaves the earlier
   // filter in place.
   if(pExtension!=null && pExtension.length() > 0 && pDescripcion!=null && pDescripcion.length() > 0)
	    filtro = new Filtros(pExtension,pDescripcion);
   else
	    if(pExtension!=null && pExtension.length() > 0 && pDescripcion==null)
   	    filtro = new Filtros(pExtension);  
  }

    /*Asigna el tipo de archivo que será mostrado en pantalla*/
  public void setExtensionesArchivos(String [] pExtensiones, String pDescripcion){
   // A non-empty array is required. An empty but non-null description leaves the earlier filter in
   // place.
   if(pExtensiones!=null && pExtensiones.length > 0 && pDescripcion!=null && pDescripcion.length() > 0)
        filtro = new Filtros(pExtensiones,pDescripcion);
   else
        if(pExtensiones!=null && pExtensiones.length > 0 && pDescripcion==null)
            filtro = new Filtros(pExtensiones);
  }

    /*Asigna la descripción del archivo que será mostrado en pantalla*/
  public void setDescripcion(String pDescripcion){
   if(pDescripcion!=null)
      filtro = new Filtros(pDescripcion,0);
  }

    /*Asigna el filtro por omisión si se indica una descripción*/
  public void setArchivo(String pDescripcion){
   if(pDescripcion!=null && pDescripcion.length() > 0 )
      filtro = new Filtros();
  }


    /*Asigna si se visualizaran todos los archivos que existen
      en el directorio*/
  public void setVerTodosLosArchivos(boolean pVerTodos){
   VerTodosLosArchivos = pVerTodos;
  }
    /*Asigna si se puede realizar la selección de mas de un
    *Archivo. Verdadero si desea realizar la selección múltiple
    */
  public void setMultipleSeleccion(boolean pValor){
   MultipleSeleccion = pValor;
  }

    /*Obtiene los archivos asignados con setArchivos*/
  public File [] getArchivo(){
    return arch;
  }

    /*Obtiene si el usuario canceló la operación*/
  public boolean getCancelado(){
    return Cancelado;
  }

    /*Obtiene la ruta en donde se localiza el archivo o carpeta
      seleccionada. Indica la ruta donde se encontraba
      cuando se terminó de realizar la selección*/
  public String getRutaArchivo(){
    return RutaArchivo;
  }
    /*Obtiene el nombre de la carpeta o archivo seleccionado
    sin la ruta en que se localiza*/
  public String getNombreArchivo(){
    return NombArchivo;
  }
    /*Obtiene el nombre de la carpeta o archivo seleccionado
    en la ruta en que se localiza allí mismo*/
  public String getRutaNombreArchivo(){
     return RutaNombArchivo;
  }

    /*Obtiene si existió un error en la selección de un archivo
     *o carpeta*/
  public boolean getError(){
    return Error;
  }
    /*Obtiene el mensaje de error al seleccionar un archivo
      o carpeta.*/
  public String getMensaje(){
    return Mensaje;
  }

    /*Obtiene el listado de archivos seleccionados cuando es una
      selección múltiple de archivos*/
  public Vector getArchivos(){
    return this.archivos;
  }

    /*Obtiene si la selección es múltiple*/
  public boolean getMultipleSeleccion(){
	return MultipleSeleccion;
  }  
}
