/*
 * Checks the parameter beans that Spark jobs pass around as text, where each entry is written as
 * key<=>value<;> and each map entry as key<=>mapKey<=>mapValue<;>. The first test writes beans and
 * parses them back with fromString, and it pins the exact text for a few of them. The other tests
 * cover older key names, values that fail to parse, the order in which signature settings win, and
 * the payload column helpers.
 */
package org.talend.transform.dataflow.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.talend.transform.dataflow.common.StudioPayloadColumns.PayloadTypes;
import org.talend.transform.signature.SignatureType;

/**
 * The parameter strings that the Spark components write into a job and the job reads back.
 */
class DataflowParmsTest {

    /**
     * A one-field Avro record schema, used as a value full of quotes, braces and commas that has
     * to come back unchanged through the text format.
     */
    private static final String SCHEMA = "{\"type\":\"record\",\"name\":\"r\",\"fields\":[{\"name\":\"a\",\"type\":\"string\"}]}";

    @Test
    void beansAreWrittenAndReadBack() {
        THMapFileParms file = new THMapFileParms();
        // This Java literal is a backslash followed by n, two characters, not a newline.
        file.setSeparator("\\n");
        file.setSkiplines(2);
        file.setRegexStart(true);
        Map<String, String> folders = new HashMap<>();
        folders.put("/orders/order", "out/orders");
        folders.put("/orders/note", "out/notes");
        file.setElementPath2Folder(folders);
        file.getElementPath2AvroSchema().put("/orders/order", SCHEMA);
        THMapFileParms fileBack = THMapFileParms.fromString(file.toString());
        // Comparing the two texts only works if toString writes the keys in a fixed order that
        // does not depend on how the map was filled.
        assertEquals(file.toString(), fileBack.toString());
        assertEquals(folders, fileBack.getElementPath2Folder());
        assertEquals(SCHEMA, fileBack.getElementPath2AvroSchema().get("/orders/order"));
        assertEquals(2, fileBack.getSkiplines());
        assertTrue(fileBack.isRegexStart());

        THConvertFileParms convert = new THConvertFileParms();
        convert.setInputRep("COBOL");
        convert.setOutputRep("AVRO");
        convert.setOutputAvroSchema(SCHEMA);
        // The keys come out in the bean's own order (skiplines, schema, inputRep, outputRep), not
        // in the order the setters were called, and skiplines is written as 0 even though it was
        // never set.
        assertEquals("skiplines<=>0<;>outputAvroSchema<=>" + SCHEMA + "<;>inputRep<=>COBOL<;>outputRep<=>AVRO<;>", convert.toString());
        assertEquals("AVRO", THConvertFileParms.fromString(convert.toString()).getOutputRep());

        THMapInputParms input = new THMapInputParms();
        input.getConnectionId2ElementPath().put("row1", "/orders/order");
        // A map field is one entry whose value holds a second <=>, here row1 then /orders/order.
        assertEquals("skiplines<=>0<;>connectionId2ElementPath<=>row1<=>/orders/order<;>", input.toString());
        assertEquals("/orders/order", THMapInputParms.fromString(input.toString()).getConnectionId2ElementPath().get("row1"));

        // the record bean keeps the input schema in its own field, written once
        THMapRecordParms record = new THMapRecordParms();
        record.setInputAvroSchema(SCHEMA);
        assertEquals("skiplines<=>0<;>inputAvroSchema<=>" + SCHEMA + "<;>", record.toString());
        assertEquals(SCHEMA, THMapRecordParms.fromString(record.toString()).getInputAvroSchema());
    }

    @Test
    void olderKeysAndBadListsWhenRead() {
        // The older keys minSize and maxSize are still read: maxSize comes back as maxRecLen "80",
        // and equal minimum and maximum give FIXED_LENGTH.
        THMapFileParms old = THMapFileParms.fromString("minSize<=>80<;>maxSize<=>80<;>");
        assertEquals("80", old.getMaxRecLen());
        assertEquals(SignatureType.FIXED_LENGTH, old.convertSignatureType());
        // A map value with no inner <=> cannot be split into key and value, so it is refused.
        assertThrows(IllegalArgumentException.class, () -> THMapFileParms.fromString("elementPath2Folder<=>/orders<;>"));
        // skiplines is parsed as an integer, so a word fails with the JDK's NumberFormatException.
        assertThrows(NumberFormatException.class, () -> THConvertFileParms.fromString("skiplines<=>two<;>"));
    }

    @Test
    void signatureTypeByPriority() {
        // startsWith alone gives START_WITH, adding endWith gives START_END, and adding a
        // separator gives SEPARATOR, which beats both.
        THConvertFileParms parms = THConvertFileParms.fromString("signature<=>{}<;>startsWith<=>REC<;>");
        assertEquals(SignatureType.START_WITH, parms.convertSignatureType());
        parms.setEndWith("END");
        assertEquals(SignatureType.START_END, parms.convertSignatureType());
        parms.setSeparator("\\n");
        assertEquals(SignatureType.SEPARATOR, parms.convertSignatureType());
        assertEquals(SignatureType.FIELDS, THConvertFileParms.fromString("signature<=>{}<;>").convertSignatureType());
        // Record lengths that differ (10 and 20) give UNKNOWN, unlike the equal lengths that gave
        // FIXED_LENGTH above.
        assertEquals(SignatureType.UNKNOWN, THConvertFileParms.fromString("minRecLen<=>10<;>maxRecLen<=>20<;>").convertSignatureType());
    }

    @Test
    void payloadColumns() {
        assertEquals(PayloadTypes.PAYLOAD_BYTE, StudioPayloadColumns.getPayloadByTalendType("payload", "id_byte[]"));
        assertEquals(PayloadTypes.LINE, StudioPayloadColumns.getPayloadByAvroType("line", "string"));
        // The name "line" with the Avro type bytes matches no payload kind, so the result is null
        // and not an exception.
        assertNull(StudioPayloadColumns.getPayloadByAvroType("line", "bytes"));
        assertEquals(ByteBuffer.wrap(new byte[] { 1 }), PayloadTypes.SERIALIZED_VALUE_BYTES.buildAvroData(new byte[] { 1 }));
        // PAYLOAD_BYTE only converts byte arrays, so a String gives null.
        assertNull(PayloadTypes.PAYLOAD_BYTE.buildAvroData("text"));
    }
}
