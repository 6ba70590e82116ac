/*
 * Turns a Base64 X.509 key string into a PublicKey and encrypts bytes with it in one block.
 */
package com.peldelia.gamelunesdk.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA with the game's public key (X.509, Base64).
 */
public class RSAUtils {

    public static PublicKey loadPublicKey(String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // There is one doFinal call, so with PKCS#1 padding the data may be at most the key size
        // minus 11 bytes: a 2048-bit key takes 245 bytes.
        return cipher.doFinal(data);
    }
}
