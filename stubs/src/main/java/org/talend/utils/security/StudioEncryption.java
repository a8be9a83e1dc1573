// Stand-in for the host studio's StudioEncryption (org.talend.utils.security): encrypts the passwords the studio
// stores, with AES-GCM. The key is the Base64 AES key of the "studio.encryption.system.key" system property; without
// it a key is made for the life of the program. An encrypted value is marked "enc:system:".
package org.talend.utils.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class StudioEncryption {

    /** The keys the studio encrypts with. */
    public enum EncryptionKeyName {
        SYSTEM
    }

    private static final String PREFIX = "enc:system:"; //$NON-NLS-1$

    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKey systemKey;

    private final SecretKey key;

    private StudioEncryption(SecretKey key) {
        this.key = key;
    }

    public static synchronized StudioEncryption getStudioEncryption(EncryptionKeyName keyName) {
        if (systemKey == null) {
            String configured = System.getProperty("studio.encryption.system.key"); //$NON-NLS-1$
            try {
                if (configured != null) {
                    systemKey = new SecretKeySpec(Base64.getDecoder().decode(configured), "AES"); //$NON-NLS-1$
                } else {
                    KeyGenerator generator = KeyGenerator.getInstance("AES"); //$NON-NLS-1$
                    generator.init(128);
                    systemKey = generator.generateKey();
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return new StudioEncryption(systemKey);
    }

    public static boolean hasEncryptionSymbol(String value) {
        return value != null && value.startsWith(PREFIX);
    }

    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return PREFIX + Base64.getEncoder().encodeToString(ByteBuffer.allocate(iv.length + encrypted.length)
                    .put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The plain text of an encrypted value; a value without the mark is returned as it is. */
    public String decrypt(String value) {
        if (!hasEncryptionSymbol(value)) {
            return value;
        }
        try {
            byte[] data = Base64.getDecoder().decode(value.substring(PREFIX.length()));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding"); //$NON-NLS-1$
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, 0, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("The value cannot be decrypted with this key", e); //$NON-NLS-1$
        }
    }
}
