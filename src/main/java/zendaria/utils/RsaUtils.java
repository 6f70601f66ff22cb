package zendaria.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA：公钥（Base64 的 X.509）的解析，以及用公钥解开 Base64 的密文（PKCS#1，按密钥长度分块）
 */
public class RsaUtils {
    private RsaUtils() {
    }

    public static RSAPublicKey parsePublicKey(String base64) {
        try {
            byte[] key = Base64.decode(base64, Base64.DEFAULT);
            return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (Exception e) {
            Logger2.log("[-]\t" + e.toString());
            return null;
        }
    }

    /**
     * 解不开时为 null
     */
    public static byte[] decrypt(RSAPublicKey publicKey, String base64) {
        try {
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            int block = (publicKey.getModulus().bitLength() + 7) / 8;
            if (data.length == 0 || data.length % block != 0) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                out.write(cipher.doFinal(data, i, block));
            }
            return out.toByteArray();
        } catch (Exception e) {
            Logger2.log("[-]\t" + e.toString());
            return null;
        }
    }
}
