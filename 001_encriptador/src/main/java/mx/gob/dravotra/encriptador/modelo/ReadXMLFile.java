package mx.gob.dravotra.encriptador.modelo;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.NodeList;

/*Lee los valores del archivo XML de parametros del sistema*/
public class ReadXMLFile{
    private static Logger log = Logger.getLogger(ReadXMLFile.class);

    /*Regresa el texto del primer elemento con el nombre pEtiqueta,
     *o null si no existe el archivo o el elemento*/
  public String getTagValue(String pArchivo, String pEtiqueta){
    try{
        NodeList nodos = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(pArchivo)).getElementsByTagName(pEtiqueta);
        if(nodos.getLength() == 0)
            return null;
        return nodos.item(0).getTextContent();
    }catch(Exception e){
        log.error("No fue posible leer " + pEtiqueta + " de " + pArchivo + ": " + e.getMessage());
        return null;
    }
  }
}
