package org.talend.transform.io.idocs;

import org.talend.transform.avro.AvroUtils;

/**
 * Names of the structures of IDoc segments.
 */
public class SapIDocsNamingUtils {

    private SapIDocsNamingUtils() {
    }

    /**
     * The structure name of a segment of the given native name, e.g. "E1EDK01" stays "E1EDK01" and
     * "/ABC/E1XYZ" gives "_ABC_E1XYZ".
     */
    public static String toValidStructName(String nativeName) {
        return AvroUtils.toAvroName(nativeName.trim());
    }
}
