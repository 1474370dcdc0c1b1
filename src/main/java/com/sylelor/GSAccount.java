package com.sylelor;

import android.content.SharedPreferences;

import com.zentefen.ToolBox.Base64Coder;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The stored device UUID, and the reversible encryption of the stored purchase data. */
public class GSAccount {
    /** Key and IV are the two halves of this string's SHA-256: the data is obscured, not secured. */
    private static final String KEY_SEED = "com.sylelor.GSAccount";

    /**
     * Stores the device UUID when the preferences hold none, Base64Coder-encoded in map type true,
     * the form GSDeviceInfo.getUUID decodes.
     */
    public static void loadDeviceAndAccountInfo() {
        SharedPreferences p = GSDeviceInfo.getSharedPreferences();
        String stored = p.getString(GSDeviceInfo.SP_KEY_UUID, null);
        if (stored == null || stored.isEmpty()) {
            String uuid = GSDeviceInfo.getUUID();
            Base64Coder.setMapType(true);
            p.edit().putString(GSDeviceInfo.SP_KEY_UUID, Base64Coder.encodeString(uuid)).commit();
            Base64Coder.setMapType(false);
        }
    }

    public static String encryptString(String s) throws GeneralSecurityException {
        byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(s.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    /** null gives null; text that is not what encryptString gave throws. */
    public static String decryptString(String s) throws GeneralSecurityException {
        if (s == null) {
            return null;
        }
        byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(s));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(KEY_SEED.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(d, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(d, 16, 32)));
        return c;
    }
}
