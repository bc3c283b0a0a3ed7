/*
 * Stand-in: the real helper decrypts assets/data/data.dat, the app's hidden config of server
 * addresses and keys. That file and its cipher are not part of this project, and nothing here
 * decodes it: readData returns an empty JSON object, so AppConfig loads empty and every getter
 * gives its default.
 * encrypt/decrypt (the Twitter tokens kept in the prefs) use AES-GCM with a random key that the
 * constructor makes once and keeps in the app's private prefs.
 */
package jp.gartador.sobaman.common.method;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

	public static String readData(Context context) {
		return "{}";
	}

	// ---- SNS share (TwitterSender's tokens) ----

	private static final String KEY_PREFS = "crypto_helper";

	public CryptoHelper(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains("key")) {
			byte[] key = new byte[16];
			new SecureRandom().nextBytes(key);
			prefs.edit().putString("key", Base64.encodeToString(key, Base64.NO_WRAP)).commit();
		}
	}

	private static Cipher cipher(Context context, int mode, byte[] iv) throws GeneralSecurityException {
		new CryptoHelper(context);
		String key = context.getSharedPreferences(KEY_PREFS, Context.MODE_PRIVATE).getString("key", "");
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(mode, new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES"), new GCMParameterSpec(128, iv));
		return cipher;
	}

	/** The text encrypted, as Base64 of the IV and the cipher text. */
	public static String encrypt(Context context, String text) {
		try {
			byte[] iv = new byte[12];
			new SecureRandom().nextBytes(iv);
			byte[] data = cipher(context, Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
			return Base64.encodeToString(ByteBuffer.allocate(iv.length + data.length).put(iv).put(data).array(), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The text that encrypt gave the value for. */
	public static String decrypt(Context context, String value) {
		try {
			byte[] all = Base64.decode(value, Base64.NO_WRAP);
			byte[] iv = java.util.Arrays.copyOf(all, 12);
			return new String(cipher(context, Cipher.DECRYPT_MODE, iv).doFinal(all, 12, all.length - 12), "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
