package com.welromex.expr.sort;

import java.text.CollationKey;

public class UCACollationKey extends CollationKey {

    private com.ibm.icu.text.CollationKey ucaKey;

    /**
     * The same source string is given to both the JDK superclass and the wrapped ICU key.
     */
    UCACollationKey(String source, String key) {
        super(source);
        // Wrap an ICU collation key built from the bytes of the supplied key string
        ucaKey = new com.ibm.icu.text.CollationKey(source, key.getBytes());
    }

    public com.ibm.icu.text.CollationKey getKey() {
        return ucaKey;
    }

    @Override
    public int compareTo(CollationKey target) {
        // The target must also be a UCACollationKey. Any other CollationKey throws
        // ClassCastException.
        return ucaKey.compareTo(((UCACollationKey) target).getKey());
    }

    @Override
    public byte[] toByteArray() {
        return ucaKey.toByteArray();
    }
}
