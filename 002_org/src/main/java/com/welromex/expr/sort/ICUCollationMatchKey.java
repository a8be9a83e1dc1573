package com.welromex.expr.sort;

import com.ibm.icu.text.CollationKey;

import net.sf.saxon.expr.sort.AtomicMatchKey;
import net.sf.saxon.value.AtomicValue;
import net.sf.saxon.value.Base64BinaryValue;

/**
 * Wraps an ICU collation key so that it can act as a match key. Equality, hashing and ordering all
 * delegate to the wrapped key.
 */
public class ICUCollationMatchKey implements AtomicMatchKey, Comparable {

    private CollationKey key;

    public ICUCollationMatchKey(CollationKey key) {
        this.key = key;
    }

    public int compareTo(Object o) {
        if (o instanceof ICUCollationMatchKey) {
            return key.compareTo(((ICUCollationMatchKey) o).key);
        } else {
            // Per the Comparable contract, comparing with any other type fails instead of
            // returning an order.
            throw new ClassCastException();
        }
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof ICUCollationMatchKey) && key.equals(((ICUCollationMatchKey) o).key);
    }

    /**
     * Convert to an atomic value that can be used in ordinary XPath comparisons (such as eq, lt, gt)
     *
     * @return an atomic value; typically a StringValue or a Base64BinaryValue, but it could be anything.
     */

    public AtomicValue asAtomic() {
        // The key's bytes are exposed as base64Binary so that ordinary value comparisons can
        // operate on them.
        return new Base64BinaryValue(key.toByteArray());
    }

}
