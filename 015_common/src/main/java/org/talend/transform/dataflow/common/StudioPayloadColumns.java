/*
 * Maps each payload column kind to its column name, Studio type id and Avro type name, and
 * converts raw values into the matching Avro form. The static lookups scan the enum constants in
 * declaration order, need the column name plus one type to match, and return null when nothing
 * matches.
 */
package org.talend.transform.dataflow.common;

import java.nio.ByteBuffer;

/**
 * Define the Talend Studio metadata for the Payload columns.
 */
public class StudioPayloadColumns {
    private static final String PAYLOAD_NAME = "payload";
    private static final String LINE_NAME = "line";
    private static final String SERIALIZEDVAL_NAME = "serializedValue";

    private static final String TYPE_STR = "id_String";
    private static final String TYPE_BYTEARR = "id_byte[]";

    private static final String AVROTYPE_STR = "string";
    private static final String AVROTYPE_BYTES = "bytes";

    /**
     * The name alone does not identify a constant, because "payload" is shared by a string kind
     * and a byte-array kind.
     */
    public enum PayloadTypes {
        PAYLOAD(PAYLOAD_NAME, TYPE_STR, AVROTYPE_STR),
        PAYLOAD_BYTE(PAYLOAD_NAME, TYPE_BYTEARR, AVROTYPE_BYTES),
        LINE(LINE_NAME, TYPE_STR, AVROTYPE_STR),
        SERIALIZED_VALUE_BYTES(SERIALIZEDVAL_NAME, TYPE_BYTEARR, AVROTYPE_BYTES);

        public final String name;
        public final String talendType;
        public final String avroType;

        PayloadTypes(String pName, String pTalendType, String pAvroType) {
            this.name = pName;
            this.talendType = pTalendType;
            this.avroType = pAvroType;
        }

        /**
         * Any non-null datum becomes a string through toString for string kinds. For byte kinds,
         * only a byte[] is wrapped, without copying. Any other datum falls through to default and
         * yields null.
         */
        public Object buildAvroData(Object datum) {
            if (datum == null)
                return null;
            switch (avroType) {
                case AVROTYPE_STR:
                    return datum.toString();
                case AVROTYPE_BYTES:
                    if (datum instanceof byte[]) {
                        return ByteBuffer.wrap((byte[]) datum);
                    }
                default:
                    return null;
            }
        }

        public boolean isString() {
            return avroType.equals(AVROTYPE_STR);
        }

        public boolean isBytes() {
            return avroType.equals(AVROTYPE_BYTES);
        }
    }

    /**
     * For example, "payload" with "id_byte[]" resolves to PAYLOAD_BYTE. A null name or type
     * matches no constant, so the result is null.
     */
    public static PayloadTypes getPayloadByTalendType(String pName, String pTalendType) {
        for (PayloadTypes value : PayloadTypes.values()) {
            if (value.name.equals(pName) && value.talendType.equals(pTalendType))
                return value;
        }
        return null;
    }

    /**
     * For example, "line" with "bytes" matches no constant and returns null, since LINE is
     * string-only.
     */
    public static PayloadTypes getPayloadByAvroType(String pName, String pAvroType) {
        for (PayloadTypes value : PayloadTypes.values()) {
            if (value.name.equals(pName) && value.avroType.equals(pAvroType))
                return value;
        }
        return null;
    }

    /**
     * Checks the name only and ignores the type, so a name with an unsupported type still returns
     * true here.
     */
    public static boolean isPayloadConnection(String pName) {
        for (PayloadTypes value : PayloadTypes.values()) {
            if (value.name.equals(pName))
                return true;
        }
        return false;
    }

    public static boolean isPayloadConnectionByTalendType(String pName, String pType) {
        return getPayloadByTalendType(pName, pType) != null;
    }

}
