/*
 * Builds random ids from 8 secure random bytes encoded as URL-safe Base64 without padding, which
 * is 11 characters. It draws up to ten candidates and returns the first one not in the given set;
 * when all ten collide it throws ArrayIndexOutOfBoundsException.
 */
package org.talend.transform.dsql.map.model.utils;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Set;

public class IDGenUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static final Base64.Encoder ENCODER = Base64.getUrlEncoder().withoutPadding();

    private static final int MAX_TRIALS = 10;

    public static String generateUid(Set<String> assignedIds) {
        for (int i = 0; i < MAX_TRIALS; i++) {
            String randomId = generateRandom();

            if (!assignedIds.contains(randomId)) {
                return randomId;
            }
        }

        throw new ArrayIndexOutOfBoundsException(MAX_TRIALS);
    }

    protected static String generateRandom() {
        byte[] buffer = new byte[8];

        RANDOM.nextBytes(buffer);

        return ENCODER.encodeToString(buffer);
    }
}
