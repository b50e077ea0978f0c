package mx.gob.dravotra.sgi.SgiCripto;

import java.util.StringTokenizer;

/**
 * Utilerias para cadenas.
 */
public class StringUtil {

	/**
	 * Divide una cadena usando como delimitadores los caracteres indicados.
	 **/
	public static String[] split(String source, String token){
		StringTokenizer tk_chars = new StringTokenizer(source, token);

		int nToken = tk_chars.countTokens();

		String[] result = new String[nToken];
		for(int i=0;i<nToken;i++){
			result[i] = tk_chars.nextToken();
		}

		return result;
	}

}
