/*
 * Checks whether a Mexican RFC taxpayer code is well formed and leaves the reason for any failure
 * in a message field. The code is stored trimmed and upper-cased. One of the two public entry
 * points passes it to the private validarRFC, which splits it by person type. For a natural person
 * the layout is 4 letters + 13; for a legal entity it is 3 letters + 12. Each part is handed in
 * order to a small character-class checker. The first checker that fails writes mensaje, and the
 * && chain stops there.
 */
package mx.gob.dravotra.encriptador.modelo;

import mx.gob.dravotra.encriptador.utilerias.Utilerias;


public class ValidarRFC{
  private static final String versionHarvest="drversion = @(#) DISN12264REN : 0 : ValidarRFC.java";

    /**
     * Always held trimmed and upper-cased by the constructor and setRFC. Because of that, the
     * lower-case branches in the checkers are only reached through other callers.
     */
    private String rfc;
    /**
     * Selects the lengths tried: FISICA tries 13, MORAL tries 12, and FISICA_MORAL tries both.
     */
    private byte tipoPersona;
    /**
     * Reset to "" at the start of each validation and only written on failure, so it is "" after a
     * successful check.
     */
    private String mensaje;

    public ValidarRFC(){
        this("",Utilerias.TIPO_PERSONA_FISICA_MORAL);
    }
    public ValidarRFC(String pRFC){
        // A null code becomes "" here, but the three-argument constructor and setRFC call trim()
        // directly and so need a non-null argument.
        this(pRFC == null ? "" : pRFC,Utilerias.TIPO_PERSONA_FISICA_MORAL);
    }
    public ValidarRFC(String pRFC, byte pTipoPersona){
        rfc = pRFC.trim().toUpperCase();
        tipoPersona = pTipoPersona;
        mensaje = "";
    }
    public void setRFC(String pRFC){
        rfc = pRFC.trim().toUpperCase();
    }
    public String getRFC(){
        return rfc;
    }
    public void setTipoPersona(byte pTipoPersona){
        tipoPersona = pTipoPersona;
    }
    public byte getTipoPersona(){
        return tipoPersona;
    }

    public String getMensaje(){
        return mensaje;
    }

    public void setMensaje(String pMensaje){
        mensaje = pMensaje;
    }

    /**
     * Lets a code without the last three characters pass the same checks by padding it with "AB1".
     * These pass the homoclave check (letters other than O) and the verifier check (a digit). For
     * example, "ABCD800101" (10) becomes "ABCD800101AB1" (13, natural person), and "ABC800101" (9)
     * becomes 12 (legal entity). Any other length is validated unchanged.
     */
    public boolean validarRFCSinHomoclave(String tipoCampo){
        String rfcAux;
        if(rfc.length() == 9 || rfc.length() == 10)
            rfcAux = rfc + "AB1";
        else
            rfcAux = rfc;
        return validarRFC(rfcAux,tipoCampo);
    }

    /**
     * tipoCampo "1" makes failure messages refer to the file name; any other value gives the
     * general wording.
     */
    public boolean validarRFCCompleto(String tipoCampo){
        return validarRFC(rfc,tipoCampo);
    }

    /**
     * The parameter rfc shadows the field, so the padded value from validarRFCSinHomoclave is the
     * one examined. The result is true if either the natural-person layout or the legal-entity
     * layout matched.
     */
    private boolean validarRFC(String rfc, String tipoCampo){
        boolean retornoFisica = false;
        boolean retornoMoral = false;
        String abreviatura;
        String anio;
        String mes;
        String dia;
        String homoclave;
        String digitoVerificador;
        mensaje = "";

        // When the length is not 13, the format message is set only if 12 cannot still be tried.
        // With FISICA_MORAL and a 12-character code the legal-entity block below decides instead,
        // so no error is written here.
        if(tipoPersona == Utilerias.TIPO_PERSONA_FISICA || tipoPersona == Utilerias.TIPO_PERSONA_FISICA_MORAL)
            if(rfc.length() == 13){
                abreviatura = rfc.substring(0,4);
                anio = rfc.substring(4,6);
                mes = rfc.substring(6,8);
                dia = rfc.substring(8,10);
                homoclave = rfc.substring(10,12);
                digitoVerificador = rfc.substring(12,13);
                // Integer.parseInt in validaFecha is only reached after the digit checks on year,
                // month and day succeeded, because && short-circuits. This means it cannot throw
                // on letters.
                if( validaAbreviatura(abreviatura,tipoCampo)
                    && (validaAnio(anio,tipoCampo) )
                    && validaMes(mes,tipoCampo) && validaDia(dia,tipoCampo)
                    && validaFecha(Integer.parseInt(anio),Integer.parseInt(mes),Integer.parseInt(dia),tipoCampo)
                    && validaHomoclave(homoclave,tipoCampo)
                    && validaDigitoVerificador(digitoVerificador,tipoCampo) )
                    retornoFisica = true;
                else
                    retornoFisica = false;
           }else if(tipoPersona == Utilerias.TIPO_PERSONA_FISICA || rfc.length() != 12)
                mensaje = "El RFC tiene un formato inválido.";

        // Mirror of the block above with a three-letter prefix. With FISICA_MORAL and a
        // 13-character code that failed above, the else branch stays silent, so the specific
        // message from the natural-person checkers is kept.
        if(tipoPersona == Utilerias.TIPO_PERSONA_MORAL || tipoPersona == Utilerias.TIPO_PERSONA_FISICA_MORAL)
            if(rfc.length() == 12){
                abreviatura = rfc.substring(0,3);
                anio = rfc.substring(3,5);
                mes = rfc.substring(5,7);
                dia = rfc.substring(7,9);
                homoclave = rfc.substring(9,11);
                digitoVerificador = rfc.substring(11,12);
                if( validaAbreviatura(abreviatura,tipoCampo)
                     && validaAnio(anio,tipoCampo)
                     && validaMes(mes,tipoCampo) && validaDia(dia,tipoCampo)
                     && validaFecha(Integer.parseInt(anio),Integer.parseInt(mes),Integer.parseInt(dia),tipoCampo)
                    && validaHomoclave(homoclave,tipoCampo)
                    && validaDigitoVerificador(digitoVerificador,tipoCampo) )
                    retornoMoral = true;
                else
                    retornoMoral = false;
           }else if(tipoPersona == Utilerias.TIPO_PERSONA_MORAL || rfc.length() != 13)
                mensaje = "El RFC tiene un formato inválido.";

        return (retornoFisica || retornoMoral);

    }

    /**
     * Accepts letters (Character.isLetter, so Ñ and other non-ASCII letters count) and '&'. An
     * empty string returns false without a message. The substrings passed in here always have 3 or
     * 4 characters.
     */
    private boolean validaAbreviatura(String abreviatura, String tipoCampo){
        boolean retorno = false;
        int indice=0;
        while(indice<abreviatura.length()){
            if(Character.isLetter(abreviatura.charAt(indice)) || abreviatura.charAt(indice) == '&'){
                retorno = true;
                indice++;
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC tiene un formato inválido, en cada una de las tres primeras posiciones debe haber una letra, un & o una Ñ. (" + abreviatura + ")";
                else
                    mensaje = "Carácter no válido en la abreviatura del nombre. (" + abreviatura + ")";
                retorno = false;
                break;
            }
        }
        return retorno;
    }

    /**
     * Only checks that both characters are digits; any two-digit year 00–99 passes.
     */
    private boolean validaAnio(String anio, String tipoCampo){
        boolean retorno = false;
        int indice =0;
        while(indice<anio.length()){
            if(Character.isDigit(anio.charAt(indice))){
                retorno = true;
                indice++;
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 4 a 5 debe haber un número de año válido. (" + anio + ")";
                else
                    mensaje = "Carácter no válido en los dígitos que representan el año. (" + anio + ")";
                retorno = false;
                break;
            }
        }
        return retorno;

    }

    private boolean validaMes(String mes, String tipoCampo){
        boolean retorno = false;
        int indice = 0;
        while(indice <mes.length()){
            if(Character.isDigit(mes.charAt(indice))){
                retorno = true;
                indice++;
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 6 a 7 debe haber un número de mes válido. (" + mes + ")";
                else
                    mensaje = "Carácter no válido en los dígitos que representan el mes. (" + mes + ")";
                retorno = false;
                break;
            }
        }

        // Range check after the digit loop. For example, "13" and "00" are digits but are rejected
        // as months.
        if(retorno && (Integer.parseInt(mes) < 1 || Integer.parseInt(mes) > 12)){
            if(tipoCampo.equals("1"))
                mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 6 a 7 debe haber un número de mes válido. (" + mes + ")";
            else
                mensaje = "El número que representa al mes debe de estar entre 1 y 12. (" + mes + ")";
            retorno = false;
        }
        return retorno;
    }
    private boolean validaDia(String dia, String tipoCampo){
        boolean retorno = false;
        int indice = 0;
        while(indice <dia.length()){
            if(Character.isDigit(dia.charAt(indice))){
                retorno = true;
                indice++;
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 8 a 9 debe haber un número de día válido. (" + dia + ")";
                else
                    mensaje = "Carácter no válido en los dígitos que representan el día. (" + dia + ")";
                retorno = false;
                break;
            }
        }
        // "00" and "32" are rejected here. The per-month limit is applied later in validaFecha.
        if(retorno && (Integer.parseInt(dia) < 1 || Integer.parseInt(dia) > 31)){
            if(tipoCampo.equals("1"))
                mensaje = "En el Registro, el RFC no es válido: en las posiciones 8 a 9 debe haber un número de día válido. (" + dia + ")";
            else
                mensaje = "El número que representa el día debe de estar entre 1 y 31. (" + dia + ")";
            retorno = false;
        }

        return retorno;
    }

    /**
     * Each character must be a letter or a digit, and 'O', 'o' and '0' are rejected. For example,
     * "A1" passes and "0B" fails on its first character.
     */
    private boolean validaHomoclave(String homoclave, String tipoCampo){
        boolean retorno = false;
        int indice = 0;
        while(indice <homoclave.length()){
            if(Character.isLetter(homoclave.charAt(indice)) || Character.isDigit(homoclave.charAt(indice)) ){
                if(homoclave.charAt(indice) == 'O' || homoclave.charAt(indice) == 'o' || homoclave.charAt(indice) == '0'){
                    if(tipoCampo.equals("1"))
                        mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 10 y 11 sólo se permiten caracteres alfanumericos excepto cero y la letra o. (" + homoclave + ")";
                    else
                        mensaje = "El RFC no es válido: en las posiciones 10 y 11 sólo se permiten caracteres alfanumericos exepto cero y la letra o. (" + homoclave + ")";
                    retorno = false;
                    break;
                }else{
                    retorno = true;
                    indice++;
                }
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 10 y 11 sólo se permiten caracteres alfanumericos exepto cero y la letra o. (" + homoclave + ")";
                else
                    mensaje = "Carácter no válido en la homoclave. (" + homoclave + ")";
                retorno = false;
                break;
            }
        }
        return retorno;
    }

    /**
     * Tests only the character class (a digit or A/a) of the last position; no check value is
     * computed from the other characters.
     */
    private boolean validaDigitoVerificador(String digito, String tipoCampo){
        boolean retorno = false;
        int indice = 0;
        while(indice <digito.length()){
            if(Character.isDigit(digito.charAt(indice)) || digito.charAt(indice) == 'A' || digito.charAt(indice) == 'a'){
                retorno = true;
                indice++;
            }else{
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en el dígito verificador sólo se permiten los números del 0 al 9 o la letra A. (" + digito + ")";
                else
                    mensaje = "Carácter no válido en el dígito verificador. (" + digito + ")";
                retorno = false;
                break;
            }
        }
        return retorno;
    }
    /**
     * The two-digit year is read both as 19yy and as 20yy. anioAux1 is therefore always at least
     * 1900, so the first test reduces to the day range already enforced by validaDia.
     */
    private boolean validaFecha(int anio, int mes, int dia, String tipoCampo){
        boolean regresa=false;
        int anioAux1=0;
        int anioAux2=0;

        anioAux1=anio+1900;
        anioAux2=anio+2000;
        if(dia>=1 && dia<=31 && anioAux1>=1900){
            regresa=true;
        }
        if(regresa){
            // Cannot fire after validaDia has limited the day to 31; the 30-day months below are
            // where day 31 is rejected, for example month 04 with day 31.
            if((mes==1 || mes==3 || mes==5 || mes==7 || mes==8 || mes==10 || mes==12) && dia>31){
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 4 a 9 la fecha no existe.";
                else
                    mensaje = "El número que representa el día debe de estar entre 1 y 31.";
                regresa=false;
            }if((mes==4 || mes==6 || mes==9 || mes==11) && dia>30){
                if(tipoCampo.equals("1"))
                    mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 4 a 9 la fecha no existe.";
                else
                    mensaje = "El número que representa el día debe de estar entre 1 y 30.";
                regresa=false;
            }if(mes==2 && (dia>29 || (dia==29 && anioAux1%400!=0 && (anioAux1%4!=0 || anioAux1%100==0)))){
                // February 29 is rejected only when both century readings are non-leap. For "00",
                // 1900 is not a leap year (divisible by 100 but not by 400), but 2000 is, so
                // 000229 is accepted. For "01", 1901 and 2001 are both non-leap, so 010229 is
                // rejected. Day 30 or more in February always fails.
                if(mes==2 && (dia>29 || (dia==29 && anioAux2%400!=0 && (anioAux2%4!=0 || anioAux2%100==0)))){
                    if(tipoCampo.equals("1"))
                        mensaje = "En el nombre del archivo, el RFC no es válido: en las posiciones 4 a 9 la fecha no existe.";
                    else
                        mensaje = "El número que representa el día debe de estar entre 1 y 28.";
                    regresa=false;
                }
            }
        }
        return regresa;
    }
/**
 *Libera los recursos utilizados por el objeto ValidarRFC.
*/
public void dispose(){
    // After this, rfc is null, so a further validarRFC call would fail on rfc.length(). setRFC
    // must be called before the object is used again.
    rfc = null;
    mensaje = null;
}

}
