/*
 * Stand-in: the real helper decrypts assets/data/data.dat, the app's hidden config of server
 * addresses and keys. That file and its cipher are not part of this project, and nothing here
 * decodes it: readData returns an empty JSON object, so AppConfig loads empty and every getter
 * gives its default.
 */
package jp.gartador.sobaman.common.method;

import android.content.Context;

public class CryptoHelper {

	public static String readData(Context context) {
		return "{}";
	}
}
