package mx.gob.dravotra.sgi.SgiCripto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;

/** Clase que representa la validacion de una cadena de certificados.
*/
public class SgiCadCert {
  /** Validador de la cadena de certificados*/
  private CertPathValidator validador = null;
  /** Representa  la lista de certificados de AC's*/
  private List listaACs = null;
  /** Bandera que indica si la libreria fue correctamente Iniciada*/
  private boolean iniciado = false;
  /** Certificado de la AC Raiz*/
  private X509Certificate root = null;
  /** Certificado a validar*/
  private byte[] certificadoAvalidar = null;

  private void ver_SgiCadCert(){}

  /** Obtiene el certificado X509.*<BR><CODE>Exceptions{701, 707}</CODE>.
   * @param bais contenido del certificado en un flujo (ByteInputstream).
   * @return Un objeto X509Certificate en base al flujo de entrada.
   */
  private X509Certificate getCertificado(InputStream bais) throws SgiCriptoException {

     try {
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509", "BC");

        X509Certificate result = (X509Certificate) certFactory.generateCertificate(bais);

        return result;
      } catch (CertificateException ce) {
              throw new SgiCriptoException("Error al generar X509." + ce.getMessage(),701);
      } catch (NoSuchProviderException re) {
              throw new SgiCriptoException("El proveedor no esta cargado." + re.getMessage(),707);
      }
   }//fin getCertificado


  /** Guarda los certificados (actas) de la AC.
  *<BR><CODE>Exceptions{701, 707}</CODE>
  * @param certificados lista de certificados (sAC.cer)del proveedor.
  */
  private void cargaCertificados(java.util.List certificados) throws SgiCriptoException {
  int indice = certificados.size();
  listaACs  = new ArrayList();
  X509Certificate acTemp = null;

  if(!listaACs.isEmpty())
   listaACs.clear();

   for(int i = 0 ; i < indice ; i++){
    acTemp = getCertificado((InputStream)certificados.get(i));
    listaACs.add(acTemp);
   }

  } //cargaCertificados

  /** Inicializa el objeto con la raiz del certificado y los certificados de la AC's
  *<BR><CODE>Exceptions{701}</CODE>
  * @param raiz contiene el certificado de la raiz (sAC-ROOT.cer) del proveedor.
  * @param certificadosAC lista de certificados (sAC.cer) del proveedor.
  */
  public void inicia(InputStream raiz, java.util.List certificadosAC) throws SgiCriptoException {
    if(certificadoAvalidar != null)
      certificadoAvalidar = null;

    root = getCertificado(raiz);
    cargaCertificados(certificadosAC);
    iniciado = true;
  }//inicia

        /** Valida el certificado de entrada.
  * @param bais flujo de entrada que contiene al certificado a validar.
  * @return valor que indica si el certificado es valido o no valido.
  */
  private boolean valida_ant(InputStream bais) throws SgiCriptoException{

    if(!iniciado)
      throw new SgiCriptoException("Objeto SgiCadCert no iniciado.",1000);

    List listaTemp  = new ArrayList();
                try{
    listaTemp.add(root);
    for(int i =0; i < listaACs.size(); i++)
        listaTemp.add(listaACs.get(i));
    listaTemp.add(getCertificado(bais));
    CertStore historia = CertStore.getInstance("Collection", new CollectionCertStoreParameters(listaTemp),"BC");
    CertificateFactory fabrica = CertificateFactory.getInstance("X.509", "BC");
    List path = new ArrayList();
    path.add(listaTemp.get(listaTemp.size()-1));

            for(int i =0; i < listaACs.size(); i++)
       path.add(listaACs.get(i));
    CertPath trayectoria = fabrica.generateCertPath(path);
    Set anclas = Collections.singleton(new TrustAnchor(root, null));
    validador = CertPathValidator.getInstance("PKIX", "BC");
    PKIXParameters parametros = new PKIXParameters(anclas);

    parametros.addCertStore(historia);
    parametros.setDate(new Date());
    parametros.setRevocationEnabled(false);

    validador.validate(trayectoria, parametros); //throws CertPathValidatorException


    } catch (CertPathValidatorException ce){
        throw new SgiCriptoException("Certificado no validado." + ce.getMessage(),706);
    } catch (InvalidAlgorithmParameterException ce){
        throw new SgiCriptoException("Parametros PKIX invalidos." + ce.getMessage(),704);
    } catch (NoSuchAlgorithmException ce){
        throw new SgiCriptoException("Algoritmo no encontrado." + ce.getMessage(),705);
    } catch (NoSuchProviderException ce){
        throw new SgiCriptoException("El proveedor no esta cargado." + ce.getMessage(),707);
  } catch (CertificateException ce){
          throw new SgiCriptoException("Certificado no valido." + ce.getMessage(),708);
  }
    return true;
  }//fin valida

  /** Valida el certificado de entrada.
  * @param bais flujo de entrada que contiene al certificado a validar.
  * @return valor que indica si el certificado es valido o no valido.
  */
  public boolean valida(InputStream bais) throws SgiCriptoException{

    if(!iniciado)
      throw new SgiCriptoException("Objeto SgiCadCert no iniciado.",1000);

    try {
      certificadoAvalidar = new byte[bais.available()];
      bais.read(certificadoAvalidar);
    } catch (IOException ce) {
            throw new SgiCriptoException("Error al leer el certificado a validar. " + ce.getMessage(),701);
    }

    List listaTemp  = new ArrayList();
    boolean bValido = false;
    for(int i =0; i < listaACs.size(); i++){
                  if(!listaTemp.isEmpty())
                    listaTemp.clear();

                try{
                if(bValido)
                  return bValido;
                else{
                  listaTemp.add(root);
                  listaTemp.add(listaACs.get(i));
                  listaTemp.add(getCertificado(new ByteArrayInputStream(certificadoAvalidar)));

                  CertStore historia = CertStore.getInstance("Collection", new CollectionCertStoreParameters(listaTemp),"BC");
                  CertificateFactory fabrica = CertificateFactory.getInstance("X.509", "BC");

                  List path = new ArrayList();
                  path.add(listaTemp.get(listaTemp.size()-1));
                  path.add(listaACs.get(i));

                  CertPath trayectoria = fabrica.generateCertPath(path);

                  Set anclas = Collections.singleton(new TrustAnchor(root, null));
                  validador = CertPathValidator.getInstance("PKIX", "BC");

                  PKIXParameters parametros = new PKIXParameters(anclas);

                parametros.addCertStore(historia);
                parametros.setDate(new Date());
                parametros.setRevocationEnabled(false);

                  validador.validate(trayectoria, parametros);  //throws CertPathValidatorException

                  bValido = true;

                }

                } catch (CertPathValidatorException e){
                  if(i == listaACs.size())
                      return bValido;
                } catch (InvalidAlgorithmParameterException e){
                  if(i == listaACs.size())
                      return bValido;
                } catch (NoSuchAlgorithmException e){
                  if(i == listaACs.size())
                      return bValido;
                } catch (NoSuchProviderException e){
                  if(i == listaACs.size())
                      return bValido;
          } catch (CertificateException e){
                            if(i == listaACs.size())
                      return bValido;
          }
    }
    return bValido;
  }//valida

}//fin clase
