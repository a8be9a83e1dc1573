/*
 * Picks how records are recognised from the configured input representation and the structure
 * node. The choices are leading text, fixed size, signature, or separator or leading text.
 */
package org.talend.transform.components.spark.thconvertfile.dialogs;

import com.valtano.transform.struct.StructNode;

import org.talend.transform.components.spark.thconvertfile.ISignatureData;
import org.talend.transform.components.spark.thconvertfile.fields.FieldUtil;

public enum RepType {
    START_WITH,
    SEPARATOR,
    SIGNATURE,
    FIXED_SIZE,
    SEP_STARTWITH;

    /**
     * Case-insensitive checks: idocs or edi give START_WITH. Cobol, or flat when positional or
     * binary-encoded, give FIXED_SIZE or SIGNATURE. Other flat, xml and json give SEP_STARTWITH.
     * Anything else, including a null representation, gives SIGNATURE. SEPARATOR is never returned
     * here.
     */
    public static RepType getType(StructNode node, ISignatureData config) {
        String inputRep = config.getInputRep();
        if ("idocs".equalsIgnoreCase(inputRep) || "edi".equalsIgnoreCase(inputRep)) {
            return START_WITH;
        } else if (("flat".equalsIgnoreCase(inputRep)
                && (FieldUtil.isPositional(node) || FieldUtil.isBinaryPhysicalEncoding(node)))
                || "cobol".equalsIgnoreCase(inputRep)) {

            if (isFixedSize(node, config))
                return FIXED_SIZE;

            return SIGNATURE;
        }  else if ("flat".equalsIgnoreCase(inputRep)
                && (!FieldUtil.isPositional(node) && !FieldUtil.isBinaryPhysicalEncoding(node))) {

            return SEP_STARTWITH;
        } else if ("xml".equalsIgnoreCase(inputRep) || "json".equalsIgnoreCase(inputRep)) {

            return SEP_STARTWITH;
        }

        return SIGNATURE;
    }

    /**
     * With no configured minimum size, the node decides. Otherwise the sizes are compared as
     * strings: "80" and "80" give true, and "80" and "120" give false.
     */
    private static boolean isFixedSize(StructNode node, ISignatureData config) {

        if ((config.getMinSize() == null || config.getMinSize().length() <= 0))
            return  FieldUtil.isFixedSize(node);
        else
            return config.getMinSize().equals(config.getMaxSize());
    }

}
