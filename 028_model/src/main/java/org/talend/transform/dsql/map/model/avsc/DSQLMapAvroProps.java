/*
 * Defines the representation-property keys, all under the "talend.avro." prefix, that carry Avro
 * details on map elements, and reads or writes them through the element's getRepProp and
 * setRepProp. The readers supply defaults when a property is unset: a missing null position reads
 * as 0 and a missing dimension flag reads as false.
 */
package org.talend.transform.dsql.map.model.avsc;

import org.talend.transform.dsql.map.model.DSQLMapElem;
import org.talend.transform.dsql.map.model.DSQLMapElemBase;

public class DSQLMapAvroProps {
    private static final String PREFIX = "talend.avro.";

    public static final String AVRO_NAMESPACE = PREFIX + "namespace";

    public static final String AVRO_JAVACLASS = PREFIX + "javaclass";

    public static final String AVRO_NULL_POSITION = PREFIX + "nullposition";

    public static final String AVRO_ARRAY_DIMENSION = PREFIX + "dimension";

    /**
     * A null property name throws NullPointerException here, since startsWith is called on it.
     */
    public static boolean isAvroProp(String propName) {
        return propName.startsWith(PREFIX);
    }

    public static String getAvroNamespace(DSQLMapElem elem) {
        return (String) elem.getRepProp(AVRO_NAMESPACE);
    }

    public static void setAvroNamespace(DSQLMapElemBase<?> elem, String namespace) {
        elem.setRepProp(AVRO_NAMESPACE, namespace);
    }

    public static int getAvroNullPosition(DSQLMapElem elem) {
        Object value = elem.getRepProp(AVRO_NULL_POSITION);
        // Unset gives 0; a stored value of any type other than Integer fails the cast with
        // ClassCastException.
        return value == null ? 0 : ((Integer) value).intValue();
    }

    public static boolean isAvroArrayDimension(DSQLMapElem elem) {
        Object value = elem.getRepProp(AVRO_ARRAY_DIMENSION);
        return value == null ? false : ((Boolean) value).booleanValue();
    }
}
