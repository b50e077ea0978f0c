/*
 * Runs a desktop window that checks a certificate and private key pair, then packages and encrypts
 * two files taken from a chosen directory. The constructor makes sure the working directories
 * exist and builds the form; the browse buttons fill the path fields, and each can also fill in
 * the other credential file when exactly one candidate sits in the returned directory. The
 * Confirmar handler must succeed first, because Encriptar starts disabled and only that handler
 * enables it, locking the credential fields at the same time. The encryption handler then needs
 * exactly two visible files, one whose name starts with O and one with C. It writes a control
 * file, zips it with each data file, encrypts each zip through Encripta, copies the results to the
 * final directory and replaces itself with a fresh window. The password moves between the steps
 * through the pass field, and the file lists move through the Vector fields.
 */
package mx.gob.dravotra.encriptador.vista;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.Security;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;

import mx.gob.dravotra.encriptador.modelo.Certifica;
import mx.gob.dravotra.encriptador.modelo.Encripta;
import mx.gob.dravotra.encriptador.modelo.GestionArchivos;
import mx.gob.dravotra.encriptador.modelo.Seleccion;
import mx.gob.dravotra.encriptador.utilerias.ParamSis;
import mx.gob.dravotra.encriptador.utilerias.Utilerias;
import mx.gob.dravotra.sgi.SgiCripto.DNDato;
import mx.gob.dravotra.sgi.SgiCripto.SgiCertificado;
import mx.gob.dravotra.sgi.SgiCripto.SgiCriptoException;
import mx.gob.dravotra.sgi.SgiCripto.SgiLlavePrivada;
import mx.gob.dravotra.sgi.SgiCripto.SgiSobre;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Main application frame; every field here belongs to one window instance, and a successful run
 * disposes the instance and opens a new one rather than resetting these fields.
 */
public class Principal extends JFrame {

    /**
     * Public identification string; nothing in this class reads it, and its content is left as is.
     */
    public static final String versionHarvest = "drversion = @(#) DISN12264REN : 0 : Principal.java";
    /**
     * Messages logged from this window go to the logger category of the Encripta class, so log
     * configuration for that class also controls the output of this one.
     */
    private static Logger log = Logger.getLogger(Encripta.class);
    /**
     * Holds the typed private-key password as a String. autenticar fills it, and the confirmation
     * handler converts it with getBytes() to open the key, so autenticar must run before the key
     * is read.
     */
    private String pass;
    /**
     * Extension given to each intermediate zip package: the package for a data file is named base
     * name + "." + this value inside the delivery directory.
     */
    private static final String EXTENSION_ZIP = "zpi";
    /**
     * File name of the recipient certificate, read from configuration once when the class is
     * initialised. It is appended to the application path plus the certificate route when calling
     * Encriptar, and the success path also deletes a file of this name from the delivery
     * directory.
     */
    static final String CERT_Encripcion = Utilerias.getConfigValue("CERT_Encrip");
    //Objetos Globales
    private Encripta encript;
    /**
     * Its esCDFEA result decides whether the chosen certificate passes the issuer check in the
     * confirmation handler.
     */
    private Certifica certi;
    /**
     * Only the directory chooser stores its Seleccion here; the certificate and key handlers
     * declare a local variable of the same name, so this field is not shared with them.
     */
    private Seleccion Selec;
    //Archivos Globales
    private File dirArchivos;
    /**
     * Bare names of the regular, non-hidden files found; each element is itself a one-element
     * Vector, so its toString() has the form "[name]".
     */
    private Vector archivos;
    /**
     * Absolute paths of the same files, in the same order as archivos and wrapped the same way, so
     * index 0 in both lists refers to the same file.
     */
    private Vector archivosRuta;
    /**
     * Temporary one-element wrapper for the current file name, recreated for every file so each
     * list element is a separate Vector.
     */
    private Vector detalle;
    /**
     * Temporary one-element wrapper for the current file's absolute path, built alongside detalle.
     */
    private Vector detalle2;
    /**
     * True when the first file name starts with O or C; reset to false at the start of every
     * encryption attempt.
     */
    private boolean valArch1;
    /**
     * Same check for the second file name, also reset at the start of every attempt.
     */
    private boolean valArch2;
    /**
     * True when both file names start with the same letter, ignoring case; such a pair is
     * rejected.
     */
    private boolean iguales;
    /**
     * First file name with the surrounding brackets of its Vector text removed.
     */
    private String ProcesandoArchivo;
    private String ProcesandoArchivo2;
    /**
     * Absolute path of the first file with its brackets removed; this is what goes into the first
     * zip.
     */
    private String archivoRuta1;
    private String archivoRuta2;
    // Mensajes de pantalla
    private String tituloInicial = Utilerias.getConfigValue("TITULO_APLICACION");
    private String tituloEncripta = Utilerias.getConfigValue("TITULO_ENCRIPTANDO");
    private String tituloExitoEncripta = Utilerias.getConfigValue("TITULO_EXITO_ENCRIPTANDO");
    private String mensaje_01 = Utilerias.getConfigValue("M_Pricipal_01");
    private String mensaje_02 = Utilerias.getConfigValue("M_Pricipal_02");
    private String mensaje_03 = Utilerias.getConfigValue("M_Pricipal_03");
    private String mensaje_04 = Utilerias.getConfigValue("M_Pricipal_04");
    private String mensaje_05_1 = Utilerias.getConfigValue("M_Pricipal_05_1");
    private String mensaje_05_2 = Utilerias.getConfigValue("M_Pricipal_05_2");
    private String mensaje_06 = Utilerias.getConfigValue("M_Pricipal_06");
    private String mensaje_07 = Utilerias.getConfigValue("M_Pricipal_07");
    private String mensaje_08 = Utilerias.getConfigValue("M_Pricipal_08");
    private String mensaje_09 = Utilerias.getConfigValue("M_Pricipal_09");
    private String mensaje_10 = Utilerias.getConfigValue("M_Pricipal_10");
    private String mensaje_11 = Utilerias.getConfigValue("M_Pricipal_11");
    private String mensaje_12 = Utilerias.getConfigValue("M_Pricipal_12");
    private String mensaje_13 = Utilerias.getConfigValue("M_Pricipal_13");
    private String mensaje_14 = Utilerias.getConfigValue("M_Pricipal_14");
    private String mensaje_15 = Utilerias.getConfigValue("M_Pricipal_15");
    private String mensaje_16 = Utilerias.getConfigValue("M_Pricipal_16");
    private String mensaje_17 = Utilerias.getConfigValue("M_Pricipal_17");
    private String mensaje_18 = Utilerias.getConfigValue("M_Pricipal_18");
    private String mensaje_19 = Utilerias.getConfigValue("M_Pricipal_19");
    private String mensaje_20 = Utilerias.getConfigValue("M_Pricipal_20");
    // Componentes
    private JTextField JtxRutArch;
    private JToggleButton jConfirmaButton;
    private JToggleButton jEncriptaButton;
    private JLabel jLabPassw;
    private JLabel jLabRFC;
    private JLabel jLabRutArch;
    private JLabel jLabRutCer;
    private JLabel jLabRutKey;
    private JPasswordField jPassword;
    private JToggleButton jRutArchButton;
    private JToggleButton jRutCerButton;
    private JToggleButton jRutKeyButton;
    private JToggleButton jSalirButton;
    private JTextField jTextRFC;
    private JTextField jTextRutCer;
    private JTextField jTextRutKey;

    /**
     * Inicia la aplicación
     */
    public static void main(String[] args) {
        // Arguments are ignored; the window builds all its state in the constructor and becomes
        // visible here.
        new Principal().setVisible(true);
    }

    /**
     * Crea un nuevo objeto del tipo Principal
     */
    public Principal() {
        // Creates the helpers before the directories and components so that any handler can use
        // them as soon as the window appears.
        encript = new Encripta();
        certi = new Certifica();
        // Ensures the certificate, delivery, final and source directories exist under the
        // application path; the encryption handler writes into the delivery and final directories
        // without creating them.
        Utilerias.creaDirectorio(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_CERT);
        Utilerias.creaDirectorio(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA);
        Utilerias.creaDirectorio(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_FINAL);
        Utilerias.creaDirectorio(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_FUENTE);
        setTitle(tituloInicial);
        // The window icon is loaded from a classpath resource beside this class.
        setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/mx/gob/dravotra/encriptador/vista/imagenes/ILogoSat.gif")));
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jLabRutArch = new JLabel();
        jLabRFC = new JLabel();
        jLabPassw = new JLabel();
        JtxRutArch = new JTextField();
        jTextRFC = new JTextField();
        jPassword = new JPasswordField();
        jRutArchButton = new JToggleButton();
        jLabRutKey = new JLabel();
        jLabRutCer = new JLabel();
        jTextRutCer = new JTextField();
        jTextRutKey = new JTextField();
        jRutCerButton = new JToggleButton();
        jRutKeyButton = new JToggleButton();
        jConfirmaButton = new JToggleButton();
        jEncriptaButton = new JToggleButton();
        jSalirButton = new JToggleButton();

        // Closing the window ends the JVM; after a successful run the handler has already opened a
        // replacement window, so closing that one exits too.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);

        jLabRutArch.setText("Ruta de archivos a encriptar");

        jLabRFC.setText("RFC");

        jLabPassw.setText("Contraseña de llave privada");

        jTextRFC.setToolTipText("RFC de la institución financiera");
        // Upper-cases the RFC whenever the field loses focus, so the displayed value matches the
        // case of the certificate RFC; the comparison later ignores case anyway.
        jTextRFC.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jTextRFCFocusLost(evt);
            }
        });

        // Shows a text cursor over the password field.
        jPassword.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        jRutArchButton.setText("   ...   ");
        jRutArchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRutArchButtonActionPerformed(evt);
            }
        });
        jLabRutKey.setText("Llave privada (*.key)");

        jLabRutCer.setText("Certificado (*.cer)");

        jRutCerButton.setText("Buscar");
        jRutCerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRutCerButtonActionPerformed(evt);
            }
        });

        jRutKeyButton.setText("Buscar");
        jRutKeyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRutKeyButtonActionPerformed(evt);
            }
        });

        jConfirmaButton.setText("Confirmar");
        jConfirmaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jConfirmaButtonActionPerformed(evt);
            }
        });

        jEncriptaButton.setText("Encriptar");
        // Encryption stays disabled until the confirmation handler has passed every certificate
        // check.
        jEncriptaButton.setEnabled(false);
        jEncriptaButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jEncriptaButtonActionPerformed(evt);
            }
        });

        jSalirButton.setText("Salir");
        jSalirButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jSalirButtonActionPerformed(evt);
            }
        });

        // Lays the form out in three columns (labels, input fields, browse buttons), with
        // Confirmar and Encriptar placed on one row and Salir alone at the bottom right.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(28, 28, 28)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabRFC)
                .addComponent(jLabPassw)
                .addComponent(jLabRutKey)
                .addComponent(jLabRutCer)
                .addComponent(jLabRutArch, GroupLayout.PREFERRED_SIZE, 162, GroupLayout.PREFERRED_SIZE))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(12, 12, 12)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addComponent(jConfirmaButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 333, Short.MAX_VALUE)
                .addComponent(jEncriptaButton))
                .addComponent(JtxRutArch)
                .addComponent(jTextRutCer)
                .addComponent(jTextRutKey)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jTextRFC, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                .addComponent(jPassword, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)))
                )
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jRutCerButton, GroupLayout.Alignment.TRAILING)
                .addComponent(jRutKeyButton, GroupLayout.Alignment.TRAILING)
                .addComponent(jRutArchButton)))
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jSalirButton)))
                .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabRutArch)
                .addComponent(JtxRutArch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jRutArchButton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabRFC)
                .addComponent(jTextRFC, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabPassw)
                .addComponent(jPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabRutKey)
                .addComponent(jTextRutKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jRutKeyButton))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabRutCer)
                .addComponent(jTextRutCer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(jRutCerButton))
                .addGap(34, 34, 34)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jConfirmaButton)
                .addComponent(jEncriptaButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 21, Short.MAX_VALUE)
                .addComponent(jSalirButton)
                .addContainerGap()));

        // Centres a fixed 798 x 372 window. On a 1920 x 1080 screen the origin is ((1920 - 798) /
        // 2, (1080 - 372) / 2) = (561, 354).
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds((screenSize.width - 798) / 2, (screenSize.height - 372) / 2, 798, 372);
    }// </editor-fold>

    /**
     * Permite escoger el directorio de los archivos a encriptar
     *
     * @param evt al seleccionar
     */
    private void jRutArchButtonActionPerformed(ActionEvent evt) {
        // The chooser starts at the path already typed in the field, or at the application path
        // when the field is empty.
        Selec = new Seleccion(this, "Seleccione el directorio");
        if (JtxRutArch.getText() != null && !JtxRutArch.getText().equals("")) {
            Selec.setRutaInicial(JtxRutArch.getText());
        } else {
            Selec.setRutaInicial(ParamSis.getRutaAplicacion());
        }
        Selec.seleccionDirectorio();
        // On cancel the field keeps its previous text and nothing else changes.
        if (Selec.getCancelado()) {
            Selec.setRutaInicial(ParamSis.getRutaAplicacion());
            return;
        }
        // The chosen path is stored trimmed, and the caret moves to 0 so the start of a long path
        // is visible.
        JtxRutArch.setText(Selec.getRutaNombreArchivo().trim());
        JtxRutArch.setCaretPosition(0);
    }

    /**
     * Convierte el RFC en Mayusculas al perder el foco
     *
     * @param evt evento de la accion
     */
    private void jTextRFCFocusLost(FocusEvent evt) {
        jTextRFC.setText(jTextRFC.getText().toUpperCase());
    }

    /**
     * Al dar clic en el botón calcula la ruta donde se encuentra el archivo que
     * contiene el certificado
     *
     * @param evt Evento que desencadena el proceso
     */
    private void jRutCerButtonActionPerformed(ActionEvent evt) {
        // The chooser is limited to the cer extension; the window title is passed along with it.
        Seleccion Selec = new Seleccion(this, "Seleccione el certificado");
        Selec.setExtensionArchivo("cer", getTitle());
        if (jTextRutCer.getText() != null && !jTextRutCer.getText().equals("")) {
            Selec.setRutaInicial(jTextRutCer.getText());
        } else {
            Selec.setRutaInicial(ParamSis.getRutaAplicacion());
        }
        Selec.seleccionArchivo();
        if (Selec.getCancelado()) {
            Selec.setRutaInicial(ParamSis.getRutaAplicacion());
            return;
        }
        // When the selection is not acceptable, the message from Seleccion is shown and the
        // certificate field is left as it was.
        if (Selec.getError()) {
            JOptionPane.showMessageDialog(this, Selec.getMensaje(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        jTextRutCer.setText(Selec.getRutaNombreArchivo().trim());
        jTextRutCer.setCaretPosition(0);

        // Si en el directorio del certificado existe una sola llave privada, se coloca su ruta
        if (!jTextRutCer.getText().equals("")) {
            File dirCertificado = new File(Selec.getRutaArchivo());
            File[] listDirCertificado = dirCertificado.listFiles();
            // Number of matching key files found, and the index of the last match in the listing.
            int fileKeyCertificado = 0;
            int fileIdCertificado = 0;
            for (int i = 0; i < listDirCertificado.length; i++) {
                if (listDirCertificado[i].isFile()) {
                    // Starts empty for every file. A name with no dot yields a single token, so a
                    // file named just "key" also counts.
                    String extSeparada = "";
                    int tokenExtension = 0;
                    StringTokenizer separaExtension = new StringTokenizer(listDirCertificado[i].getName(), ".");
                    tokenExtension = separaExtension.countTokens();
                    for (int y = 0; y < tokenExtension; y++) {
                        extSeparada = separaExtension.nextToken();
                    }
                    if (extSeparada.toLowerCase().equals("key")) {
                        fileIdCertificado = i;
                        fileKeyCertificado++;
                    }
                }
            }
            // The key field is filled only when exactly one key file was found and the user has
            // not already entered a key path, so an existing entry is never overwritten.
            if (fileKeyCertificado == 1 && jTextRutKey.getText().equals("")) {
                jTextRutKey.setText(listDirCertificado[fileIdCertificado].getAbsolutePath());
                jTextRutKey.setCaretPosition(0);
            }
        }
    }

    /**
     * Al dar clic en el botón calcula la ruta donde se encuentra el archivo que
     * contiene la llave privada
     *
     * @param evt Evento que desencadena el proceso
     */
    private void jRutKeyButtonActionPerformed(ActionEvent evt) {
        // Same flow as the certificate chooser, restricted to the key extension.
        Seleccion Selec = new Seleccion(this, "Seleccione la llave privada");
        Selec.setExtensionArchivo("key", getTitle());
        if (jTextRutKey.getText() != null && !jTextRutKey.getText().equals("")) {
            Selec.setRutaInicial(jTextRutKey.getText());
        } else {
            Selec.setRutaInicial(ParamSis.getRutaAplicacion());
        }
        Selec.seleccionArchivo();
        // Cancelling leaves the key field unchanged.
        if (Selec.getCancelado()) {
            return;
        }
        if (Selec.getError()) {
            JOptionPane.showMessageDialog(this, Selec.getMensaje(), getTitle(), JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        jTextRutKey.setText(Selec.getRutaNombreArchivo().trim());
        jTextRutKey.setCaretPosition(0);

        // Si en el directorio de la llave privada existe un solo certificado, se coloca su ruta
        if (!jTextRutKey.getText().equals("")) {
            File dirLlavePrivada = new File(Selec.getRutaArchivo());
            File[] listDirLlavePrivada = dirLlavePrivada.listFiles();
            int fileKeyLlavePrivada = 0;
            int fileIdLlavePrivada = 0;
            for (int i = 0; i < listDirLlavePrivada.length; i++) {
                if (listDirLlavePrivada[i].isFile()) {
                    String extSeparada = "";
                    int tokenExtension = 0;
                    StringTokenizer separaExtension = new StringTokenizer(listDirLlavePrivada[i].getName(), ".");
                    tokenExtension = separaExtension.countTokens();
                    for (int y = 0; y < tokenExtension; y++) {
                        extSeparada = separaExtension.nextToken();
                    }
                    if (extSeparada.toLowerCase().equals("cer")) {
                        fileIdLlavePrivada = i;
                        fileKeyLlavePrivada++;
                    }
                }
            }
            if (fileKeyLlavePrivada == 1 && jTextRutCer.getText().equals("")) {
                jTextRutCer.setText(listDirLlavePrivada[fileIdLlavePrivada].getAbsolutePath());
                jTextRutCer.setCaretPosition(0);
            }
        }
    }

    /**
     * Cierra la aplicación
     *
     * @param evt evento de la accion
     */
    private void jSalirButtonActionPerformed(ActionEvent evt) {
        // Ends the JVM immediately, without disposing the window first.
        System.exit(0);
    }

    /**
     * Comienza la confirmación de la fiel
     *
     * @param evt evento de la accion
     */
    private void jConfirmaButtonActionPerformed(ActionEvent evt) {
        // Six flags record the checks that pass. Each failing check shows its own message,
        // disables Encriptar, moves focus and returns, so control reaches the final block only
        // after every earlier check has passed.
        log.debug("Inicia la confirmación de la FIEL");
        boolean certSAT = false;
        boolean certVigente = false;
        boolean certMoral = false;
        boolean certPwd = false;
        boolean certKey = false;
        boolean certRFC = false;
        // Both credential paths are trimmed before they are opened.
        String Certificado = jTextRutCer.getText().trim();
        String Llave = jTextRutKey.getText().trim();
        // The required fields are checked in a fixed order: directory, RFC, password, key,
        // certificate. Only the first empty one is reported, and focus goes to that field.
        if (JtxRutArch.getText().trim().length() == 0 || JtxRutArch.getText().trim().equals("")) {
            log.error("El campo del archivo a encriptar esta vacío. Favor de verificar.");
            JOptionPane.showMessageDialog(this, mensaje_01, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            jEncriptaButton.setEnabled(false);
            JtxRutArch.requestFocusInWindow();
        } else if (jTextRFC.getText().trim().length() == 0 || jTextRFC.getText().trim().equals("")) {
            log.error("El campo del RFC esta vacío. Favor de verificar.");
            JOptionPane.showMessageDialog(this, mensaje_09, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            jEncriptaButton.setEnabled(false);
            jTextRFC.requestFocusInWindow();
        } else if (new String(jPassword.getPassword()).trim().length() == 0 || new String(jPassword.getPassword()).trim().equals("")) {
            log.error("El campo de la contraseña esta vacío. Favor de verificar.");
            JOptionPane.showMessageDialog(this, mensaje_10, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            jEncriptaButton.setEnabled(false);
            jPassword.requestFocusInWindow();
        } else if (jTextRutKey.getText().trim().length() == 0 || jTextRutKey.getText().trim().equals("")) {
            log.error("El campo de la clave privada esta vacío. Favor de verificar.");
            JOptionPane.showMessageDialog(this, mensaje_11, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            jEncriptaButton.setEnabled(false);
            jTextRutKey.requestFocusInWindow();
        } else if (jTextRutCer.getText().trim().length() == 0 || jTextRutCer.getText().trim().equals("")) {
            log.error("El campo del certificado  esta vacío. Favor de verificar.");
            JOptionPane.showMessageDialog(this, mensaje_12, getTitle(), JOptionPane.INFORMATION_MESSAGE);
            jEncriptaButton.setEnabled(false);
            jTextRutCer.requestFocusInWindow();
        } else {
            // autenticar copies the password into pass, which the key-loading step below needs.
            if (!autenticar()) {
                log.error("La contraseña solo debe tener letras y números");
                JOptionPane.showMessageDialog(this, mensaje_13, getTitle(), JOptionPane.INFORMATION_MESSAGE);
                jEncriptaButton.setEnabled(false);
                jPassword.requestFocusInWindow();
                return;
            }
            // Autentica el certificado con la llave privada
            if (Certificado.trim().length() != 0 || !Certificado.trim().equals("")) {
                log.debug("RFC ingresado: " + jTextRFC.getText().trim());
                // Registers the Bouncy Castle provider before reading the certificate and key.
                // Security.addProvider returns -1 and adds nothing when a provider with the same
                // name is already installed, so repeated clicks do not stack providers.
                Security.addProvider(new BouncyCastleProvider());
                SgiLlavePrivada llave;
                SgiCertificado cert = new SgiCertificado();
                llave = new SgiLlavePrivada();
                String rfcCertTmp = null;
                String fechaCertificado = null;
                boolean correspondencia = false;
                try {
                    // Reads the certificate in UTF-8 mode, takes the RFC from its holder name and
                    // its final validity date, opens the key with the password bytes, and asks
                    // whether the key matches the certificate.
                    cert.inicia(SgiCertificado.TC_UTF8, new FileInputStream(Certificado));
                    rfcCertTmp = cert.getTitular(DNDato.DN_RFC);
                    fechaCertificado = cert.getVigenciaFinal();
                    // String.getBytes() uses the platform default charset, so a password with
                    // non-ASCII characters gives bytes that depend on that charset.
                    llave.inicia(new FileInputStream(Llave), pass.getBytes());
                    correspondencia = llave.correspondenciaConCertificado(cert);
                } catch (SgiCriptoException sce) {
                    log.error("La contraseña de la llave privada es incorrecta " + sce.getMessage(), sce);
                    JOptionPane.showMessageDialog(this, mensaje_14, getTitle(), JOptionPane.WARNING_MESSAGE);
                    jEncriptaButton.setEnabled(false);
                    jPassword.requestFocusInWindow();
                    return;
                } catch (FileNotFoundException fnfe) {
                    log.error("No fue posible leer el archivo " + fnfe.getMessage(), fnfe);
                    JOptionPane.showMessageDialog(this, mensaje_15, getTitle(), JOptionPane.WARNING_MESSAGE);
                    jEncriptaButton.setEnabled(false);
                    jTextRutKey.requestFocusInWindow();
                    return;
                }
                if (cert == null) {
                    try {
                        log.error("No fue posible leer el archivo ");
                        JOptionPane.showMessageDialog(this, mensaje_15, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRutKey.requestFocusInWindow();
                    } catch (Exception ex) {
                        System.err.println(ex);
                    }
                } else {
                    // Passes the certificate path, not the loaded object, to the issuer check; a
                    // false result stops the confirmation.
                    if (!certi.esCDFEA(Certificado)) {
                        log.error("El certifcado de FIEL debe ser expedido por el SAT");
                        JOptionPane.showMessageDialog(this, mensaje_16, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRutKey.requestFocusInWindow();
                        return;
                    } else {
                        certSAT = true;
                    }
                    // Se verifica si el certificado esta vigente o caducado.
                    Date dtFechaVenc = encript.formatUtcToLocalDate(fechaCertificado);
                    if (dtFechaVenc.compareTo(new Date()) < 0) {
                        log.error("El certifcado de FIEL esta vencido");
                        JOptionPane.showMessageDialog(this, mensaje_17, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRutKey.requestFocusInWindow();
                        return;
                    } else {
                        certVigente = true;
                    }
                    // Keeps the holder RFC up to its first space. For example, "ABC010203XY1 /
                    // XYZ" becomes "ABC010203XY1"; text with no space is used whole.
                    int endIndex = rfcCertTmp.indexOf(" ");
                    String rfcCert = "";
                    if (endIndex != -1) {
                        rfcCert = rfcCertTmp.substring(0, endIndex);
                    } else {
                        rfcCert = rfcCertTmp;
                    }
                    // Only a 12-character RFC is accepted, which is the case the log text
                    // describes as a legal entity. A 13-character value is rejected here.
                    if (rfcCert.length() != 12) {
                        log.error("El certifcado de FIEL no es de Persona Moral");
                        JOptionPane.showMessageDialog(this, mensaje_18, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRutKey.requestFocusInWindow();
                        return;
                    } else {
                        certMoral = true;
                    }
                    // The certificate RFC must equal the typed RFC, ignoring case and surrounding
                    // spaces; on a mismatch focus returns to the RFC field.
                    if (certMoral && rfcCert.equalsIgnoreCase(jTextRFC.getText().trim())) {
                        certRFC = true;
                    } else {
                        log.error("El RFC no es el correcto. No corresponde con el del certificado.");
                        JOptionPane.showMessageDialog(this, mensaje_19, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRFC.requestFocusInWindow();
                        return;
                    }
                    // Reaching this line means the key opened with the given password without an
                    // exception, so the password check counts as passed.
                    certPwd = true;
                    // The key-to-certificate match was computed inside the try block; a
                    // non-matching pair is rejected only now, after the issuer, date and RFC
                    // checks.
                    if (!correspondencia) {
                        log.error("El archivo de \"Llave Privada\" no corresponde al archivo de \"Certificado\". Favor de Verificar.");
                        JOptionPane.showMessageDialog(this, mensaje_20, getTitle(), JOptionPane.WARNING_MESSAGE);
                        jEncriptaButton.setEnabled(false);
                        jTextRutKey.requestFocusInWindow();
                        return;
                    } else {
                        certKey = true;
                    }
                    // Si se cumplen las validaciones se procede y se inactivan los campos.
                    if (certSAT && certVigente && certMoral && certPwd && certKey && certRFC) {
                        jEncriptaButton.requestFocusInWindow();
                        jEncriptaButton.setEnabled(true);
                        JtxRutArch.setEnabled(true);
                        jRutArchButton.setEnabled(true);
                        jConfirmaButton.setEnabled(false);
                        jPassword.setEnabled(false);
                        jRutCerButton.setEnabled(false);
                        jRutKeyButton.setEnabled(false);
                        jTextRFC.setEnabled(false);
                        jTextRutCer.setEnabled(false);
                        jTextRutKey.setEnabled(false);
                        log.debug("Termina la confirmación de la FIEL");
                    } else {
                        jEncriptaButton.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Método principal del sistema encriptador
     *
     * @param evt evento de la accion
     */
    private void jEncriptaButtonActionPerformed(ActionEvent evt) {
        // The title changes while encryption runs, and the three name flags are cleared so results
        // from an earlier attempt cannot carry over.
        log.debug("Inicia la Encripción ");
        setTitle(tituloEncripta);
        valArch1 = false;
        valArch2 = false;
        iguales = false;
        String RutaArchivo = (JtxRutArch.getText().trim());
        // Each failure path below restores the initial title, clears the directory field and
        // focuses it, so the user starts again by choosing a directory.
        if (RutaArchivo.equalsIgnoreCase("")) {
            log.error("El campo del archivo esta vacío");
            JOptionPane.showMessageDialog(this, mensaje_01, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
            setTitle(tituloInicial);
            JtxRutArch.setText("");
            JtxRutArch.requestFocusInWindow();
        } else {
            log.debug("La ruta de los archivos es: " + RutaArchivo);
            // recorremos el directorio de archivos
            dirArchivos = new File(RutaArchivo);
            // A path that does not exist, or names a regular file, is rejected here.
            if (!dirArchivos.isDirectory()) {
                log.error("El directorio no existe");
                JOptionPane.showMessageDialog(this, mensaje_02, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
                setTitle(tituloInicial);
                JtxRutArch.setText("");
                JtxRutArch.requestFocusInWindow();
            } else {
                // An empty directory is rejected. Hidden files and subdirectories still count
                // toward this length, so they get past this check and are filtered out afterwards.
                File[] ficheros = dirArchivos.listFiles();
                if (ficheros.length <= 0) {
                    log.error("El directorio esta vacío");
                    JOptionPane.showMessageDialog(this, mensaje_03, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
                    setTitle(tituloInicial);
                    JtxRutArch.setText("");
                    JtxRutArch.requestFocusInWindow();
                } else {
                    // Only regular, non-hidden files are kept. File.listFiles gives no guaranteed
                    // order, so which file ends up at index 0 depends on the file system.
                    archivos = new Vector(1, 1);//Del nombre del archivo
                    archivosRuta = new Vector(1, 1);//Del archivo con todo y Ruta
                    for (int i = 0; i < ficheros.length; i++) {
                        if (ficheros[i].isFile() && !ficheros[i].isHidden()) {
                            detalle = new Vector(1, 1);
                            detalle2 = new Vector(1, 1);
                            detalle.add(ficheros[i].getAbsoluteFile().getName());
                            detalle2.add(ficheros[i].getAbsolutePath());
                            archivos.add(detalle);
                            archivosRuta.add(detalle2);
                        } else {
                            if (ficheros[i].isHidden()) {
                            }
                        }
                    }
                    // Exactly two eligible files are required; the message includes the checked
                    // path.
                    if (archivos.size() != 2) {
                        log.error("El directorio debe tener 2 archivos.");
                        JOptionPane.showMessageDialog(this, mensaje_05_1 + RutaArchivo + mensaje_05_2, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
                        setTitle(tituloInicial);
                        JtxRutArch.setText("");
                        JtxRutArch.requestFocusInWindow();
                    } else {
                        // Each list element prints as "[name]", so substring(1, 2) is the first
                        // character of the file name. For example, "[o01.txt]" gives "O" after
                        // upper-casing. The bracketed text always has at least three characters,
                        // so the substring cannot go out of range.
                        if (archivos.get(0).toString().trim().substring(1, 2).toUpperCase().equals("O")
                                || archivos.get(0).toString().trim().substring(1, 2).toUpperCase().equals("C")) {
                            valArch1 = true;
                        }
                        if (archivos.get(1).toString().trim().substring(1, 2).toUpperCase().equals("O")
                                || archivos.get(1).toString().trim().substring(1, 2).toUpperCase().equals("C")) {
                            valArch2 = true;
                        }
                        // Two names starting with the same letter are rejected even when both are
                        // O or C, so the pair must be one O file and one C file, in either order.
                        if (archivos.get(0).toString().trim().substring(1, 2).toUpperCase().equals(archivos.get(1).toString().trim().substring(1, 2).toUpperCase())) {
                            iguales = true;
                        }
                        if (valArch1 && valArch2 && !iguales) {
                            // Strips the brackets of the Vector text: "[O01.txt]" becomes
                            // "O01.txt", and the path lists give bare absolute paths in the same
                            // way.
                            ProcesandoArchivo = (archivos.get(0).toString().trim()).substring(1, (archivos.get(0).toString().trim().length() - 1));
                            ProcesandoArchivo2 = (archivos.get(1).toString().trim()).substring(1, (archivos.get(1).toString().trim().length() - 1));
                            archivoRuta1 = (archivosRuta.get(0).toString().trim()).substring(1, (archivosRuta.get(0).toString().trim().length() - 1));
                            archivoRuta2 = (archivosRuta.get(1).toString().trim()).substring(1, (archivosRuta.get(1).toString().trim().length() - 1));
                            GestionArchivos arch = new GestionArchivos();
                            // The control file is written into the delivery directory and holds a
                            // single line with the configured application version; it is added to
                            // both zip packages.
                            String ArchivoCtr = "sat.ctr";
                            JTextArea pArea1 = new JTextArea(10, 10);
                            pArea1.append("Versión: " + Utilerias.getConfigValue("VERSION_APLICACION"));
                            // A failed write stops the run before any file is processed, with no
                            // cleanup needed.
                            if (!Utilerias.guardaTextArea(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr, pArea1)) {
                                log.error("Error al crear archivo de control.");
                                JOptionPane.showMessageDialog(this, mensaje_07, tituloInicial, JOptionPane.WARNING_MESSAGE);
                                setTitle(tituloInicial);
                            } else {
                                pArea1 = null;
                                // The certificate path is handed to GestionArchivos before
                                // ProcesaArchivos runs. When ProcesaArchivos returns false, this
                                // method resets the form without showing a dialog of its own.
                                arch.setCertificado(jTextRutCer.getText());//Se envía un certificado para hacer las validaciones 

                                if (!arch.ProcesaArchivos(ProcesandoArchivo, ProcesandoArchivo2)) {
                                    setTitle(tituloInicial);
                                    JtxRutArch.setText("");
                                    JtxRutArch.requestFocusInWindow();
                                } else {
                                    // The control file must still exist after processing; if not,
                                    // the message shows its full expected path.
                                    if (!Utilerias.existeArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr)) {
                                        log.error("No existe el archivo de control.");
                                        JOptionPane.showMessageDialog(this, mensaje_08 + ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr,
                                                tituloInicial, JOptionPane.WARNING_MESSAGE);
                                        setTitle(tituloInicial);
                                        JtxRutArch.setText("");
                                        JtxRutArch.requestFocusInWindow();
                                    } else {
                                        // Base name for the outputs: the text after the last
                                        // separator, cut at the first dot. For a bare name like
                                        // "O01.data.txt", lastIndexOf gives -1, so the text starts
                                        // at 0 and the result is "O01".
                                        String nArchivo = ProcesandoArchivo.substring(ProcesandoArchivo.lastIndexOf(File.separator) + 1, ProcesandoArchivo.length());
                                        if (nArchivo.indexOf(".") > -1) {
                                            nArchivo = nArchivo.substring(0, nArchivo.indexOf("."));
                                        }
                                        String nArchivo2 = ProcesandoArchivo2.substring(ProcesandoArchivo2.lastIndexOf(File.separator) + 1, ProcesandoArchivo2.length());
                                        if (nArchivo2.indexOf(".") > -1) {
                                            nArchivo2 = nArchivo2.substring(0, nArchivo2.indexOf("."));
                                        }
                                        // The first package holds the control file and the first
                                        // data file's absolute path, and is written as base + "."
                                        // + EXTENSION_ZIP in the delivery directory.
                                        Vector<String> Archzip = new Vector<String>(1, 1);
                                        Archzip.add(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr);
                                        Archzip.add(archivoRuta1);
                                        // If zipping fails, the error text from Utilerias is
                                        // logged and shown, and the control file and any partial
                                        // first zip are deleted.
                                        if (!Utilerias.comprimirZIP(nArchivo + "." + EXTENSION_ZIP, Archzip, ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA)) {
                                            log.error(Utilerias.getMensaje());
                                            JOptionPane.showMessageDialog(this, Utilerias.getMensaje(), tituloInicial, JOptionPane.WARNING_MESSAGE);
                                            Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr);
                                            Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo + "." + EXTENSION_ZIP);
                                            setTitle(tituloInicial);
                                            JtxRutArch.setText("");
                                            JtxRutArch.requestFocusInWindow();
                                        } else {
                                            // The second package is built the same way only after
                                            // the first succeeded, reusing the same control file
                                            // with the second data file.
                                            Vector<String> Archzip2 = new Vector<String>(1, 1);
                                            Archzip2.add(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr);
                                            Archzip2.add(archivoRuta2);
                                            // On failure here the control file and the second zip
                                            // are deleted; the first zip already written is not
                                            // touched in this branch.
                                            if (!Utilerias.comprimirZIP(nArchivo2 + "." + EXTENSION_ZIP, Archzip2, ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA)) {
                                                log.error(Utilerias.getMensaje());
                                                JOptionPane.showMessageDialog(this, Utilerias.getMensaje(), getTitle(), JOptionPane.WARNING_MESSAGE);
                                                Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + ArchivoCtr);
                                                Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2 + "." + EXTENSION_ZIP);
                                                setTitle(tituloInicial);
                                                JtxRutArch.setText("");
                                                JtxRutArch.requestFocusInWindow();
                                            } else {
                                                Archzip = null;
                                                Archzip2 = null;
                                                // Encrypts the first zip into the delivery directory
                                                // under the base name with no extension. It uses the
                                                // locked certificate, key and password, the
                                                // configured recipient certificate, the PKCS#7
                                                // enveloped type and this frame as parent. The
                                                // second file is encrypted only if this call returns
                                                // true.
                                                if (encript.Encriptar(
                                                        ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo + "." + EXTENSION_ZIP,
                                                        ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo,
                                                        null, null,
                                                        jTextRutCer.getText(), jTextRutKey.getText(), jPassword.getPassword(),
                                                        ParamSis.getRutaAplicacion() + ParamSis.getRutaCertificado() + CERT_Encripcion.toString(),
                                                        SgiSobre.TPKCS7_Ensobretado, this)) {
                                                    if (encript.Encriptar(
                                                            ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2 + "." + EXTENSION_ZIP,
                                                            ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2,
                                                            null, null,
                                                            jTextRutCer.getText(), jTextRutKey.getText(), jPassword.getPassword(),
                                                            ParamSis.getRutaAplicacion() + ParamSis.getRutaCertificado() + CERT_Encripcion.toString(),
                                                            SgiSobre.TPKCS7_Ensobretado, this)) {
                                                        // After both encryptions succeed, the zips are
                                                        // removed and the two encrypted outputs are copied
                                                        // to the final directory under the same base names.
                                                        Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo + "." + EXTENSION_ZIP);
                                                        Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2 + "." + EXTENSION_ZIP);
                                                        Utilerias.copiarArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo,
                                                                ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_FINAL + nArchivo);
                                                        Utilerias.copiarArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2,
                                                                ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_FINAL + nArchivo2);
                                                        nArchivo = null;
                                                        nArchivo2 = null;
                                                        // The success dialog blocks until dismissed. The
                                                        // window is then replaced by a new instance, whose
                                                        // constructor re-creates the directories, before
                                                        // this handler empties the delivery directory and
                                                        // deletes the recipient certificate name from it.
                                                        JOptionPane.showMessageDialog(this, tituloExitoEncripta, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
                                                        setTitle(tituloInicial);
                                                        dispose();
                                                        new Principal().setVisible(true);
                                                        Utilerias.eliminaContenidoDirectorio(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA);
                                                        Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + CERT_Encripcion.toString());

                                                    } else {
                                                        // If the second encryption fails, only the second
                                                        // output and its zip are deleted.
                                                        Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2);
                                                        Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo2 + "." + EXTENSION_ZIP);
                                                        setTitle(tituloInicial);
                                                        JtxRutArch.setText("");
                                                        JtxRutArch.requestFocusInWindow();
                                                    }
                                                } else {
                                                    // If the first encryption fails, its output and zip
                                                    // are deleted, and the second zip is left in the
                                                    // delivery directory.
                                                    Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo);
                                                    Utilerias.eliminaArchivo(ParamSis.getRutaAplicacion() + ParamSis.DIRECTORIO_ENTREGA + nArchivo + "." + EXTENSION_ZIP);
                                                    setTitle(tituloInicial);
                                                    JtxRutArch.setText("");
                                                    JtxRutArch.requestFocusInWindow();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Reached when a name does not start with O or C, or both start with
                            // the same letter.
                            log.error("Debe ser un archivo de operación y uno de control");
                            JOptionPane.showMessageDialog(this, mensaje_06, tituloInicial, JOptionPane.INFORMATION_MESSAGE);
                            setTitle(tituloInicial);
                            JtxRutArch.setText("");
                            JtxRutArch.requestFocusInWindow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Obtiene la contraseña capturada de la llave privada
     */
    private boolean autenticar() {
        // Copies the current password characters into pass for the key-loading step in the
        // confirmation handler; the method returns true in every case.
        pass = new String(jPassword.getPassword());
        return true;
    }
}
