/*
 * Client for a remote ARA service. It reads the host, port, timeout and a certificate path from a
 * configuration file, prepares a MensajesARA instance with that certificate, opens a TCP socket
 * and runs the handshake, then sends one request and reads one reply per method call over that
 * socket. The calls must go in order: Inicia sets mensARA and the address, ConectaARA opens sktARA
 * and sets bConectado, the four query methods refuse to run unless bConectado is true, and
 * DesconectaARA ends the session and closes the socket. Each request runs setMensaje, writes to
 * the socket's output stream, reads from its input stream, then checks the reply's operation code.
 * In the query methods an unexpected code becomes an SgiARAException carrying the code and text
 * the server sent. Checked exceptions from the messaging, cryptography and I/O layers are rethrown
 * as SgiARAException, keeping the lower layer's error number where one exists and -1 otherwise.
 */
package mx.gob.dravotra.sgi.SgiCripto;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import mx.gob.dravotra.sgi.SgiCripto.ara.criptografia.CriptografiaException;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesARA;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.MensajesException;
import mx.gob.dravotra.sgi.SgiCripto.ara.pki.comunicacion.operaciones.OperacionesARA;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ArchConfiguracion;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ByteCert;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.Certificado;
import mx.gob.dravotra.sgi.SgiCripto.ara.util.ConvBytesException;

import org.bouncycastle.crypto.InvalidCipherTextException;

/** Representa la clase para invocar la funciones
 * de la clase ARA*/
public class SgiARA {
    /** Instancia de mensajes-ara*/
    private MensajesARA mensARA = null;

    /** Objeto socket para la comunicacion*/
    private Socket sktARA = null;

    /** Estado de la conexion*/
    private boolean bConectado = false;

    /** ruta*/
    private static String sRuta = null;

    /** IP*/
    private String sIP = null;

    /** Tiempo espera*/
    private String sTiempoEspera = null;

    /** Puerto*/
    private int iPuerto = 0;

    /**
     * Timeout in milliseconds, used both for the connect call and as the socket read timeout. It
     * is 20000 (20 s) unless the configuration sets TIEMPO_ESPERA; for example, TIEMPO_ESPERA=5000
     * makes a connection attempt or a silent read give up after 5 s.
     */
    private int iTiempoEspera = 20000;

    private void ver_SgiARA(){
   }

    /** Obtiene las rutas del SO.*/
    private void Rutas_SO(){

        // Picks the default configuration directory from os.name, compared in upper case; sRuta is
        // static, so the choice is shared by every instance. A name containing WINDOWS gets the C:
        // path, and a name containing neither WINDOWS nor UNIX (for example Linux) gets the
        // /usr/local path. A name containing UNIX matches neither assignment and leaves sRuta as
        // it was, which is null if nothing set it before.
        String so=System.getProperty("os.name");
          if(so.toUpperCase().indexOf("WINDOWS")!=-1)//si es Win
            sRuta = "C://SAT//PKI//ARA//";
          else
            if(so.toUpperCase().indexOf("UNIX")==-1)//en aix y otros unix, no queda igual
                sRuta = "/usr/local/SAT/PKI/ARA/";
    }

    //INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA,INICIA

    /** Inicia los objetos para la comunicacion con la ARA.
     * @param sArchivoConfig - Nombre del archivo de configuracion*/
    public void Inicia(String sArchivoConfig) throws SgiARAException{
        // Runs first so that sRuta is set before it is used to build the default configuration
        // path.
        Rutas_SO();
        String sIniHost = "HOST";
        String sIniServicio = "SERVICIO";
        String sIniCert = "CERT";
        String sIniTiempoEspera = "TIEMPO_ESPERA";
        // With no file name given, the path is sRuta followed by ARA.cfg, for example
        // /usr/local/SAT/PKI/ARA/ARA.cfg on Linux.
        if(sArchivoConfig == null)
            sArchivoConfig = sRuta + "ARA.cfg";
        try {

            //Carga las variables de configuracion.
            ArchConfiguracion arch = new ArchConfiguracion(sArchivoConfig);
            // Variables must be loaded before any getValor call; the keys read afterwards are
            // HOST, TIEMPO_ESPERA, SERVICIO and CERT.
            arch.CargaVariables();

            sIP = arch.getValor(sIniHost);
            sTiempoEspera = arch.getValor(sIniTiempoEspera);

            // SERVICIO is the TCP port and is required: Integer.parseInt throws
            // NumberFormatException on a missing or non-numeric value, and that unchecked
            // exception leaves this method without being wrapped.
            iPuerto = Integer.parseInt(arch.getValor(sIniServicio));
            // TIEMPO_ESPERA is optional; when it is absent the 20000 ms default stays.
            if(sTiempoEspera != null)
              iTiempoEspera = Integer.parseInt(sTiempoEspera);

            // Mode 0 with only the ARA certificate path taken from CERT; no agent certificate or
            // key is supplied on this path.
            Inicia((byte)0, arch.getValor(sIniCert), null, null);

        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass of it;
            // the message also carries sRuta and the file name.
            throw new SgiARAException(-1,e.getMessage() + sRuta + sArchivoConfig);
        } catch (IOException e) {
            throw new SgiARAException(-1,e.getMessage());
        }

    }

    /**
     * Builds a fresh MensajesARA, opens the certificate files whose paths are non-null, hands the
     * streams to MensajesARA.inicia, and closes them after inicia returns.
     */
    private void Inicia(byte byteModo, String CertARA, String CertAgente, String LlaveAgente) throws SgiARAException{

        OperacionesARA operARA = null;

        // mensARA is assigned before anything can fail, so after a failed setup it is non-null but
        // not started; ConectaARA detects that case through getIniciado.
        mensARA = new MensajesARA();

        FileInputStream fisCertARA = null;
        FileInputStream fisCertAgente = null;
        try{

                // A null path means no stream, and inicia then receives null in that position.
                if(CertARA != null)
                    fisCertARA = new FileInputStream(CertARA);

                //optional
                if(CertAgente != null)
                    fisCertAgente = new FileInputStream(CertAgente);

                operARA = new OperacionesARA();
                mensARA.inicia(byteModo, operARA, fisCertARA, null, fisCertAgente, LlaveAgente);

                if(fisCertARA != null)
                    fisCertARA.close();
                if(fisCertAgente != null)
                    fisCertAgente.close();

        } catch (CriptografiaException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (FileNotFoundException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (UnknownHostException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (IOException e) {
            throw new SgiARAException(-1,e.getMessage());
        }
        finally{
            // Closes the ARA certificate stream when inicia, or opening the agent file, threw; on
            // the success path it is already closed, and a second close of a FileInputStream has
            // no effect.
            try{
                if(fisCertARA != null)
                      fisCertARA.close();
            } catch (IOException e) {
            }
        }

    }

    //CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA,CONECTA

    /** Genera una conexion con la ARA.
     * @return el estado de la conexion con la ARA.
     */
    public boolean ConectaARA() throws SgiARAException{
        // mensARA stays null until Inicia has run.
        if(mensARA != null){
            try {

                // Inicia leaves mensARA set even when MensajesARA.inicia failed, so the started
                // flag is checked as well.
                if(!mensARA.getIniciado())
                    throw new SgiARAException(-1,"ARA.ConectaARA(...):No se ha iniciado MensajesARA. ");

                // A new unconnected Socket is created on each call so that the connect timeout can
                // be passed explicitly; a connect that takes longer than iTiempoEspera throws
                // SocketTimeoutException, an IOException reported with code -1.
                sktARA = new Socket();
                sktARA.connect(new InetSocketAddress(sIP,iPuerto), iTiempoEspera);
                // Read timeout: any later read on this socket that waits longer than iTiempoEspera
                // ms fails with SocketTimeoutException instead of blocking indefinitely.
                sktARA.setSoTimeout(iTiempoEspera);

                // sktARA was just assigned, so this branch always runs; the handshake result
                // becomes bConectado, which gates the query methods.
                if (sktARA!= null){
                  if(mensARA.ConectaARA(instream(sktARA),outstream(sktARA)))
                    bConectado = true;
                  else
                      bConectado = false;

                }

            } catch (CriptografiaException e) {
                throw new SgiARAException(e.getError(),e.getMessage());
            } catch (MensajesException e) {
                throw new SgiARAException(e.getError(),e.getMessage());
            } catch (ConvBytesException e) {
                throw new SgiARAException(e.getError(),e.getMessage());
            } catch (FileNotFoundException e) {
                throw new SgiARAException(-1,e.getMessage());
            } catch (UnknownHostException e) {
                throw new SgiARAException(-1,e.getMessage());
            } catch (InvalidCipherTextException e) {
                throw new SgiARAException(-1,e.getMessage());
            } catch (IOException e) {
                throw new SgiARAException(-1,e.getMessage());
            }
        }else{
            throw new SgiARAException(-1,"ARA.ConectaARA(...):No se ha Mandado llamar el metodo Inicia. ");
        }
        // false means the handshake was refused; every other failure arrives as an exception.
        return bConectado;
    }

    //DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA,DESCONECTA

    /** Cierra la conexion con la ARA.
     * @return true cuando se cierra la conexion con exito.
     * false cuando no se pudo cerrar la conexion.
     */
    public boolean DesconectaARA() throws SgiARAException{
        boolean bConexionFinalizada = false;

        try {
            // Uses mensARA and sktARA without checking them, so it needs a prior Inicia and
            // ConectaARA; the socket is closed only after the disconnect exchange completes
            // without an exception.
            bConexionFinalizada = mensARA.DesconectaARA(instream(sktARA), outstream(sktARA));
            sktARA.close();

        } catch (CriptografiaException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (MensajesException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (ConvBytesException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (FileNotFoundException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (UnknownHostException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (InvalidCipherTextException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (IOException e) {
            throw new SgiARAException(-1,e.getMessage());
        }
        return bConexionFinalizada;
    }

    //KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE,KEEPALIVE

    /** Revisa si el socket de la conexion con el ARA esta activo.
     * @return true - Cuando esta arriba el ARA.
     * false - cuando el ARA no responde.
     */
    public boolean KeepaliveARA() throws SgiARAException{
        try {
            // Sends PKI_KEEPALIVE with no filter or data; unlike the query methods, it checks
            // neither bConectado nor the result of setMensaje.
            mensARA.setMensaje("PKI_KEEPALIVE",null,null);
            mensARA.write( outstream(sktARA));
            // Blocks until a reply arrives or the iTiempoEspera read timeout fires; a timeout
            // surfaces as an IOException with code -1.
            mensARA.read( instream(sktARA));
            // true only when the server answers with a PKI_KEEPALIVE operation; any other reply
            // gives false.
            if (mensARA.esOperacion("PKI_KEEPALIVE"))
                return true;
            else
                return false;
        } catch (MensajesException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (IOException e) {
            throw new SgiARAException(-1,e.getMessage());
        } catch (ConvBytesException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (CriptografiaException e) {
            throw new SgiARAException(e.getError(),e.getMessage());
        } catch (InvalidCipherTextException e) {
            throw new SgiARAException(-1,e.getMessage());
        }
    }

    //SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO,SOLICITA_CERTIFICADO

    /** Solicita un certificado a la ARA pasando un numero de serie.
     * @param sNumSerie - Es el numero de serie de un certificado.
     * @return Un objeto certificado con todas las caracteristicas del certificado.
     */
    public Certificado SolCDxNS(String sNumSerie) throws SgiARAException{
        Certificado certificado = null;
        ByteCert bCert = null;
        String[] sFiltro = null;
        // A null serial is rejected before the connection state is checked.
        if(sNumSerie == null)
            throw new SgiARAException(-1,"Numero de Serie en null.");
        else{
            if(!bConectado)
                throw new SgiARAException(-1,"No esta conectado a la ARA.");
            else{
                sFiltro = new String[1];
                sFiltro[0] = sNumSerie;
                String[] sMensaje = null;
                try {
                    // When setMensaje returns false, nothing is sent and the method returns null.
                    if(mensARA.setMensaje("SOLCERTARAF",sFiltro,null)){


                        mensARA.write(outstream(sktARA));
                        mensARA.read(instream(sktARA));

                        // Operation 20 is the success reply that carries the certificate; any
                        // other code is treated as an error reply.
                        if(mensARA.getIOperacion() == 20){
                            certificado = new Certificado();
                            bCert = new ByteCert();
                            // bCert was just created, so this test always passes.
                            if(bCert != null){
                                // With true, getMensaje also fills bCert with the certificate
                                // bytes; the returned fields are read as state, type, start of
                                // validity and end of validity, at indexes 0 to 3.
                                sMensaje = mensARA.getMensaje(true, bCert);

                                certificado.setEstado(sMensaje[0]);
                                certificado.setTipoCert(sMensaje[1]);
                                certificado.setVigenciaFinal(sMensaje[3]);
                                certificado.setVigenciaInicial(sMensaje[2]);
                                certificado.setCertificado(bCert);
                            }
                            else
                                throw new SgiARAException(-1,"El buffer no esta inicializado.");
                        }else{
                            sFiltro = null;
                            // An error reply is read without a buffer: field 0 must be a numeric
                            // code and field 1 its text, so a reply of 15 and a message becomes an
                            // exception with error 15 and that message, while a non-numeric code
                            // makes parseInt throw NumberFormatException.
                            sMensaje = mensARA.getMensaje(false, null);
                            throw new SgiARAException(Integer.parseInt(sMensaje[0]),sMensaje[1]);
                        }
                    }
                } catch (CriptografiaException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (MensajesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (ConvBytesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (FileNotFoundException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (UnknownHostException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (InvalidCipherTextException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (IOException e) {
                    throw new SgiARAException(-1,e.getMessage());
                }
            }//fin conectado
        }//fin serie
        return certificado;
    }

    //SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO,SOLICITA_ESTADO_CERTIFICADO

    /** Solicita datos de un certificado a la ARA pasando un numero de serie.
     * @param sNumSerie - Es el numero de serie de un certificado.
     * @return Un objeto certificado con datos del certificado.
     */
    public Certificado SolEdoCDxNS(String sNumSerie) throws SgiARAException{
        Certificado certificado = null;
        String[] sFiltro = null;
        String[] sMensaje = null;
        if(sNumSerie == null)
            throw new SgiARAException(-1,"Numero de Serie en null.");
        else{
            if(!bConectado)
                throw new SgiARAException(-1,"No esta conectado a la ARA.");
            else{
                sFiltro = new String[1];
                sFiltro[0] = sNumSerie;
                try {
                    if(mensARA.setMensaje("SOLEDOCERTARA",sFiltro,null)){

                        mensARA.write(outstream(sktARA));
                        mensARA.read(instream(sktARA));

                        // The reply is parsed before the code check because both branches read it.
                        sMensaje = mensARA.getMensaje(false, null);
                        // Operation 6 is the success reply, and its fields come in a different
                        // order from SolCDxNS: state at 0, end of validity at 1, type at 2. No
                        // start date or certificate bytes are set.
                        if(mensARA.getIOperacion() == 6){
                            certificado = new Certificado();
                            certificado.setEstado(sMensaje[0]);
                            certificado.setTipoCert(sMensaje[2]);
                            certificado.setVigenciaFinal(sMensaje[1]);
                        }//fin si
                        else
                            throw new SgiARAException(Integer.parseInt(sMensaje[0]),sMensaje[1]);
                    }
                } catch (CriptografiaException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (MensajesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (ConvBytesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (FileNotFoundException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (UnknownHostException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (InvalidCipherTextException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (IOException e) {
                    throw new SgiARAException(-1,e.getMessage());
                }
            }//fin conectado
        }//fin serie
        return certificado;
    }

    //SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR,SOLICITA_CERT_X_RFC_OR

    /** Solicita un certificado a la ARA pasandosela su RFC.
     * @param sRFC RFC del contribuyente.
     * @return Un objeto con el numero de serie del certificado.
     */
    public String ConsultaRFC(String sRFC) throws SgiARAException{
        String[] sFiltro = null;
        String[] sMensaje = null;
        if(sRFC == null)
            throw new SgiARAException(-1,"RFC null.");
        else{
            if(!bConectado)
                throw new SgiARAException(-1,"No esta conectado a la ARA.");
            else{
                sFiltro = new String[1];
                sFiltro[0] = sRFC;
                try {
                    // The request filter is the single RFC value.
                    if(mensARA.setMensaje("SOLCERTRFC",sFiltro,null)){


                        mensARA.write(outstream(sktARA));
                        mensARA.read(instream(sktARA));

                        sMensaje = mensARA.getMensaje(false, null);
                        // Operation 17 is the success reply; any other code is raised with the
                        // server's error code and text.
                        if(mensARA.getIOperacion() != 17)
                            throw new SgiARAException(Integer.parseInt(sMensaje[0]),sMensaje[1]);
                    }
                } catch (CriptografiaException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (MensajesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (ConvBytesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (FileNotFoundException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (UnknownHostException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (InvalidCipherTextException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (IOException e) {
                    throw new SgiARAException(-1,e.getMessage());
                }
            }//fin conectado
        }//fin RFC

        // Returns the first field of the success reply; sMensaje is filled only when setMensaje
        // returned true and the exchange ran.
        return sMensaje[0];
    }

    //SOLICITA_CERT_X_RFC_CH,SOLICITA_CERT_X_RFC_CH,...,SOLICITA_CERT_X_RFC_CH,...

    /** Solicita un listado de certificados con la consulta sCadenaBusqueda.
     * @param sCadenaBusqueda cadena a buscar.
     * @param sTipoBusqueda tipo de busqueda. Ejem: C=Contiene, I=Empieza con, F=Termina con.
     * @param sTipoContribuyente tipo de contribuyente. Ejem: F=Fisica, M=Moral.
     * @param sObligacion obligacion del contribuyente. Ejem: T=3 o 4 o 5, N=noretenedores.
     */
    public ArrayList ConsultaRFCLista(String sCadenaBusqueda,String sTipoBusqueda,String sTipoContribuyente,String sObligacion) throws SgiARAException{
        ArrayList listaRFC = null;
        // All four arguments are required, and any null is rejected before the connection state is
        // checked.
        if(sCadenaBusqueda != null && sTipoBusqueda != null && sTipoContribuyente != null && sObligacion != null){
            if(!bConectado)
                throw new SgiARAException(-1,"No esta conectado a la ARA.");
            else{
                // The filter order is fixed: search text, search type, taxpayer type, then
                // obligation.
                String[] sFiltro = new String[4];
                sFiltro[0] = sCadenaBusqueda;
                sFiltro[1] = sTipoBusqueda;
                sFiltro[2] = sTipoContribuyente;
                sFiltro[3] = sObligacion;
                String[] sMensaje = null;
                try {
                    if(mensARA.setMensaje("SOLLISTACERTRFC",sFiltro,null)){


                        mensARA.write(outstream(sktARA));
                        mensARA.read(instream(sktARA));

                        sMensaje = mensARA.getMensaje(false, null);
                        // Operation 16 is the success reply, and its first field holds every entry
                        // in one string.
                        if(mensARA.getIOperacion() == 16){
                            listaRFC = new ArrayList();
                            // Each piece that StringUtil.split returns for the given pattern is
                            // added to the list as one element, keeping its order.
                            String[] sRFCLista = StringUtil.split(sMensaje[0],"\\|");
                            for(int i = 0 ; i < sRFCLista.length ; i++)
                                listaRFC.add(sRFCLista[i]);
                        }else
                            throw new SgiARAException(Integer.parseInt(sMensaje[0]),sMensaje[1]);
                    }
                } catch (CriptografiaException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (MensajesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (ConvBytesException e) {
                    throw new SgiARAException(e.getError(),e.getMessage());
                } catch (FileNotFoundException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (UnknownHostException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (InvalidCipherTextException e) {
                    throw new SgiARAException(-1,e.getMessage());
                } catch (IOException e) {
                    throw new SgiARAException(-1,e.getMessage());
                }
            }//fin conectado
        }//fin filtro
        else
            throw new SgiARAException(-1,"Algun parametro es null.");
        // null when setMensaje returned false; otherwise a raw ArrayList of the split strings.
        return listaRFC;
    }

    /** Obtiene el flujo para escribir en el socket.
     * @param clienteSocket - socket de la conexion.
     * @return Flujo por donde se puede escribir en el socket.
     */
    private OutputStream outstream(Socket clienteSocket) throws IOException{
        // Fetches the socket's stream on every call instead of keeping it. Socket.getOutputStream
        // throws IOException when the socket is closed or not connected, and a null socket (before
        // ConectaARA) fails with NullPointerException.
        OutputStream outputStream = null;

        outputStream = clienteSocket.getOutputStream();

        return outputStream;
    }

    /** Obtiene el flujo para leer en el socket.
     * @param clienteSocket - socket de la conexion.
     * @return Flujo por donde se puede leer en el socket.
     */
    private InputStream instream(Socket clienteSocket) throws IOException{
        // Input-side counterpart of outstream; reads through this stream are bounded by the
        // setSoTimeout value set in ConectaARA.
        InputStream inputStream = null;

        inputStream = clienteSocket.getInputStream();

        return inputStream;
    }


}
