/*
 * Checks whether a certificate file was issued under one of the issuers listed in
 * configuracion.properties, which is read from the configured certificate directory. Each property
 * key is an issuer certificate file name, and its value is a "|"-separated list of further
 * certificate files. A first pass opens every listed file and groups the streams by key. A second
 * pass builds an SgiCadCert from each issuer file and its stream list, and asks it to validate the
 * target. The first issuer that accepts the target ends the check with true.
 */
package mx.gob.dravotra.encriptador.modelo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Security;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import mx.gob.dravotra.encriptador.utilerias.ParamSis;
import mx.gob.dravotra.sgi.SgiCripto.SgiCadCert;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Certifica{
	private final static String versionHarvest = "drversion = @(#) DISN12264REN : 0 : Certifica.java";
	private static Logger log = Logger.getLogger(Certifica.class);
				private String ARCHIVO_PROPERTIES = "configuracion.properties";
				/**
				 * File names are appended to Ruta with no separator added, so Ruta must end with
				 * one.
				 */
				private String Ruta=ParamSis.getRutaAplicacion()+ParamSis.getRutaCertificado();

				//Propiedades a cargar
				private Properties props=new Properties();
				//Archivo properties
				private InputStream is=null;                		                

				/**
				 * certAValidar is opened as given, not relative to Ruta. The method returns false
				 * when any needed file cannot be opened, or when no issuer accepts the
				 * certificate.
				 */
				public boolean esCDFEA(String certAValidar){
						try {
							is = new FileInputStream(Ruta + ARCHIVO_PROPERTIES);
							//Se carga el archivo de propiedades.
							props.load(is);

						} catch (IOException ioe) {
							log.error("Archivo no encontrado");
							System.out.println("Archivo no encontrado: " + ioe.getMessage());
							return false;
						}
						
						// All listed files are opened before any validation runs. A missing file
						// in any one entry therefore fails the whole check, even if another issuer
						// would have matched.
						Enumeration  enumKeys = props.keys();
						HashMap<String,Vector<FileInputStream>> mapa = new HashMap<String,Vector<FileInputStream>>();
						while (enumKeys.hasMoreElements()) {
							Vector<FileInputStream> streams = new Vector<FileInputStream>();
							String arc = enumKeys.nextElement().toString();
							String value = props.getProperty(arc);
				
							// For example, the value "a.cer|b.cer" yields streams for Ruta+"a.cer"
							// and Ruta+"b.cer". An empty value yields an empty vector.
							StringTokenizer tokenizer = new StringTokenizer(value, "|");
							while (tokenizer.hasMoreTokens()){
								String ac= tokenizer.nextToken();
								try {
									streams.add(new FileInputStream(Ruta+ac));
								}
								catch (Exception e ){
									log.error("Archivo no encontrado");
									System.out.println("No se encontró el archivo: " + Ruta+ac);
									return false;
								}
							}
							mapa.put(arc, streams);
						}
						// Keys are walked again in Properties' hash order, which need not match
						// their order in the file.
						enumKeys = props.keys();
						while (enumKeys.hasMoreElements()) {
							String arc = enumKeys.nextElement().toString();
				
				
							Vector certificadosAC=mapa.get(arc);
				
							try {
					
								// addProvider returns -1 and adds nothing when the provider is
								// already installed, so repeating it on each pass does not stack
								// providers.
								Security.addProvider(new BouncyCastleProvider());
								SgiCadCert veri = new SgiCadCert();
								log.error("Validando emisor "+Ruta+arc);

								// The key itself is the issuer certificate's file name, relative
								// to Ruta.
								veri.inicia(new FileInputStream(Ruta+arc), certificadosAC);
								if(veri.valida(new FileInputStream(certAValidar)))
								{
									 log.error("Certificado emitido por "+Ruta+arc);
									return true;
								}
							} catch (SgiCriptoException ex) {
								log.error("Cadena de certificacion no validada");
								// A chain that fails only moves on to the next issuer.
								continue;
							}
							catch (FileNotFoundException ex) {
								// A missing issuer file or target certificate stops the whole
								// check.
								log.error("Archivo no encontrado");
								System.out.println("Cadena de certificacion no validada: " + ex.getMessage());
								return false;
							}
						}
							
					return false;
				}


                    }
