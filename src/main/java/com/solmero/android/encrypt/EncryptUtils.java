/*
 * RSA-encrypts strings with a public key read from a Base64, X.509-encoded asset file and returns
 * the ciphertext as uppercase hex. The file name and the parsed key are static state:
 * setRsaFileName loads the key when the name changes, and encrypt reloads it if it is still
 * missing. encrypt must follow setRsaFileName or it throws; other failures it catches yield an
 * empty string.
 */
package com.solmero.android.encrypt;

import android.text.TextUtils;
import android.util.Base64;

import com.solmero.android.common.AppContext;
import com.solmero.android.common.utils.FileUtil;
import com.solmero.android.common.utils.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 文件说明：加密工具类
 */

public class EncryptUtils {
    private static String rsaFileName = "";
    private static PublicKey publicKey;

    /**
     * 设置RSA的公钥文件名，需要放置在assets
     *
     * @param fileName 文件名
     */
    public static void setRsaFileName(String fileName) {
        // The same name again keeps the cached key without rereading the asset.
        if (!rsaFileName.equals(fileName)) {
            rsaFileName = fileName;
            publicKey = loadPublicKey();
        }
    }

    /**
     * 使用公钥对数据进行加密，公钥放置在assets中，在加密之前需调用[#setRsaFileName(String fileName)]设置公钥文件名
     *
     * @param datas 需要加密的数据
     * @return 加密后的数据
     */
    public static String encrypt(String datas) {
        if (TextUtils.isEmpty(datas)) {
            return "";
        }

        if (TextUtils.isEmpty(rsaFileName)) {
            throw new NullPointerException("Please set rsa file first!");
        }

        // A key left null by a failed earlier load is retried here on every call until a load
        // succeeds.
        if (!(publicKey != null && publicKey.getEncoded() != null)) {
            publicKey = loadPublicKey();
        }

        if (publicKey == null) {
            return "";
        }

        try {
            byte[] bytes = datas.getBytes("UTF-8");
            // PKCS#1 v1.5 padding caps the input at the key size minus 11 bytes, e.g. 245 UTF-8
            // bytes for a 2048-bit key; longer input throws and the method returns "". The hex
            // result is twice the key size in bytes, 512 characters for 2048 bits.
            byte[] encryptByte = rsaEncrypt(publicKey.getEncoded(), bytes);
            return HexUtils.toHex(encryptByte);
        } catch (Exception e) {
            Log.debug("EncryptUtils", "encryptDatas throw exception " + e.toString());
            return "";
        }
    }

    /**
     * 加载公钥
     *
     * @return publickey
     */
    private static PublicKey loadPublicKey() {
        String publicKey = FileUtil.readAsset(AppContext.getContext().getResources(), rsaFileName);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Only the two checked key exceptions are caught; a runtime error from decoding or
            // reading the asset propagates to the caller.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            Log.debug("EncryptUtils", "generatePublicKey throw NoSuchAlgorithmException " + e.toString());
        } catch (InvalidKeySpecException e) {
            Log.debug("EncryptUtils", "generatePublicKey throw InvalidKeySpecException " + e.toString());
        }
        return null;
    }

    private static byte[] rsaEncrypt(byte[] keyBytes, byte[] data) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException,
            BadPaddingException, IllegalBlockSizeException {
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        // 生成公钥
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
