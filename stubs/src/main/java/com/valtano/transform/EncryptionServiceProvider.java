// Stand-in for the host's core editor services: encryption of passwords, given by the studio
package com.valtano.transform;

public interface EncryptionServiceProvider {

    String encryptPassword(String password);

    String decryptPassword(String password);
}
