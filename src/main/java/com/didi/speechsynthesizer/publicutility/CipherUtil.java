/*
 * Wraps javax.crypto encryption for any algorithm and transformation name, and builds an 8-byte
 * DES key from a fixed seed array.
 */
package com.didi.speechsynthesizer.publicutility;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {

    /**
     * 按照提供的算法规则加密
     */

    @SuppressLint("TrulyRandom")
    public static byte[] encrypt(String algorithm, String transformation, byte[] key, byte[] ivBytes, byte[] data)
            throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, algorithm);
        Cipher cipher = Cipher.getInstance(transformation);
        // A null IV initialises the cipher from the key alone, so the transformation alone decides
        // whether an IV is needed.
        if (ivBytes != null) {
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivBytes);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivParameterSpec);
        } else {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        }

        return cipher.doFinal(data);
    }


    /**
     * 由固定种子生成8字节的DESKEY（每字节映射到可打印字符范围）
     */
    public static byte[] getDESKey() {
        byte[] c_k = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        byte[] out = new byte[c_k.length];
        for (int i = 0; i < out.length; i++) {
            // Each seed byte maps to abs(b * 127) % 95 + 32, which always lands in the printable
            // range 32..126; for example, a seed of 1 gives 127 % 95 + 32 = 64.
            out[i] = (byte) (Math.abs(c_k[i] * 127) % (126 - 31) + 32);
        }
        return out;
    }
}
