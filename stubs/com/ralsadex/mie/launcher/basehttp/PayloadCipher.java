// Stand-in for the maker's basehttp library: decrypts the data of server replies.
// Protocol shared with the local server (stubs/server): AES/ECB/PKCS5Padding, key = UTF-8 bytes of KEY.
package com.ralsadex.mie.launcher.basehttp;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PayloadCipher {
    public static final String KEY = "LauncherProKey16";

    public static byte[] decrypt(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher.doFinal(data);
    }
}
