package com.synetro.krasnalewewroclawiu.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes the downloaded dwarf file: Base64 of a 16-byte IV followed by the AES/CBC/PKCS5Padding
 * ciphertext of the JSON array.
 */
public class MCrypt {
    public static final String KEY = "stand-in-key-16b";

    /**
     * Throws on anything that is not such a file, so the caller keeps its old data.
     */
    public byte[] decrypt(String code) throws Exception {
        byte[] data = Base64.decode(code, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
