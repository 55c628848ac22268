/* Stand-in for the transaction server's class (not part of this module): DES (ECB, PKCS5 padding) over hex text, keyed by the setting des.key. */
package com.brinofen.encrypt;

import com.brinofen.util.HiICSProperty;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES {
    public String decrypt(String hexText) throws Exception {
        byte[] key = HiICSProperty.getProperty("des.key", "").getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
        byte[] data = new byte[hexText.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hexText.substring(2 * i, 2 * i + 2), 16);
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
