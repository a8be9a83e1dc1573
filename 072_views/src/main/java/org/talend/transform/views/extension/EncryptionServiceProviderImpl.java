/*
 * Connects the encryption provider interface to StudioEncryption with the SYSTEM key. Decryption
 * only touches strings that carry the encryption marker and returns other strings unchanged, so
 * callers may pass plain or encrypted values; encryption always applies the SYSTEM key.
 */
package org.talend.transform.views.extension;

import com.valtano.transform.EncryptionServiceProvider;

import org.talend.utils.security.StudioEncryption;

public class EncryptionServiceProviderImpl implements EncryptionServiceProvider {

    public EncryptionServiceProviderImpl() {
    }

    @Override
    public String decryptPassword(String password) {

        if (StudioEncryption.hasEncryptionSymbol(password)) {
            return StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM).decrypt(password);
        }
        return password;
    }

    @Override
    public String encryptPassword(String password) {

        final StudioEncryption se = StudioEncryption.getStudioEncryption(StudioEncryption.EncryptionKeyName.SYSTEM);
        return se.encrypt(password);
    }
}
