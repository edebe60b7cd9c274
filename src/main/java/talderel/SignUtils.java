package talderel;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignUtils {

	/**
	 * RSA (SHA1WithRSA) signature of the UTF-8 bytes of content with a Base64 PKCS#8 private key.
	 * Returns the signature in Base64 on one line, or null when the key or the signing fails.
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(
					Base64.decode(privateKey, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
