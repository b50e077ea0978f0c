/*
 * Tests the helpers that validate each part of a file name, and the RFC rules, by calling them
 * directly with valid and invalid values.
 */
package mx.gob.dravotra.encriptador.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import mx.gob.dravotra.encriptador.utilerias.Utilerias;

import org.junit.Test;

/** Reglas del nombre de los archivos a encriptar: <O|C><RFC>_<aaaammdd>_<PF|PM>.txt */
public class ReglasArchivoTest {

    @Test
    public void fecha() {
        // February 29 passes only in a leap year; month 13, April 31 and day 0 are all rejected.
        assertTrue(Utilerias.validaFecha(2026, 12, 1));
        assertTrue(Utilerias.validaFecha(2024, 2, 29));
        assertFalse(Utilerias.validaFecha(2023, 2, 29));
        assertFalse(Utilerias.validaFecha(2026, 13, 1));
        assertFalse(Utilerias.validaFecha(2026, 4, 31));
        assertFalse(Utilerias.validaFecha(2026, 1, 0));
    }

    @Test
    public void extensionTxt() {
        // The extension check ignores case, and a name with no extension fails.
        assertTrue(Utilerias.validaTipoTxt("OAAA010101AAA_20261201_PM.txt"));
        assertTrue(Utilerias.validaTipoTxt("OAAA010101AAA_20261201_PM.TXT"));
        assertFalse(Utilerias.validaTipoTxt("OAAA010101AAA_20261201_PM.csv"));
        assertFalse(Utilerias.validaTipoTxt("OAAA010101AAA_20261201_PM"));
    }

    @Test
    public void tipoDePersona() {
        // Only the exact codes PM and PF pass; a blank or a one-letter code fails.
        assertTrue(Utilerias.validaTipoPerso("PM"));
        assertTrue(Utilerias.validaTipoPerso("PF"));
        assertFalse(Utilerias.validaTipoPerso("PX"));
        assertFalse(Utilerias.validaTipoPerso(" "));
        assertFalse(Utilerias.validaTipoPerso("P"));
    }

    @Test
    public void rfcDePersonaMoral() {
        // A valid moral RFC has 12 characters. A digit among its last three, month 13, or a
        // 13-character value makes it fail.
        assertTrue(new ValidarRFC("AAA010101AAA", Utilerias.TIPO_PERSONA_MORAL).validarRFCCompleto("-1"));
        assertFalse(new ValidarRFC("AAA010101A0A", Utilerias.TIPO_PERSONA_MORAL).validarRFCCompleto("-1"));
        assertFalse(new ValidarRFC("AAA011301AAA", Utilerias.TIPO_PERSONA_MORAL).validarRFCCompleto("-1"));
        assertFalse(new ValidarRFC("AAAA010101AA1", Utilerias.TIPO_PERSONA_MORAL).validarRFCCompleto("-1"));
    }

    @Test
    public void rfcDePersonaFisica() {
        // A valid physical RFC has 13 characters. A February 30 date or a 12-character value makes
        // it fail.
        assertTrue(new ValidarRFC("AAAA010101AB1", Utilerias.TIPO_PERSONA_FISICA).validarRFCCompleto("-1"));
        assertFalse(new ValidarRFC("AAAA010230AB1", Utilerias.TIPO_PERSONA_FISICA).validarRFCCompleto("-1"));
        assertFalse(new ValidarRFC("AAA010101AAA", Utilerias.TIPO_PERSONA_FISICA).validarRFCCompleto("-1"));
    }

    @Test
    public void rfcDeCualquierPersonaDaElMensajeQueCorresponde() {
        // Without a type, both the 13- and the 12-character forms pass and leave an empty message.
        // A bad month gives a message containing "mes", and a 7-character value gets the generic
        // format message.
        ValidarRFC rfc = new ValidarRFC("AAAA010101AB1");
        assertTrue(rfc.validarRFCCompleto("-1"));
        assertEquals("", rfc.getMensaje());
        rfc = new ValidarRFC("AAA010101AAA");
        assertTrue(rfc.validarRFCCompleto("-1"));
        assertEquals("", rfc.getMensaje());
        rfc = new ValidarRFC("AAAA011301AB1");
        assertFalse(rfc.validarRFCCompleto("-1"));
        assertTrue(rfc.getMensaje(), rfc.getMensaje().contains("mes"));
        rfc = new ValidarRFC("AAA0101");
        assertFalse(rfc.validarRFCCompleto("-1"));
        assertEquals("El RFC tiene un formato inválido.", rfc.getMensaje());
    }
}
