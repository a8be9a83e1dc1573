/*
 * Tests how settings are read from a map's representations: the CSV lines to skip and the header
 * line, the output elements that have their own writer, and how RepConfigUtils treats empty or
 * unknown settings.
 */
package org.talend.transform.dsql.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.talend.transform.dsql.map.model.DSQLMap;
import org.talend.transform.dsql.map.model.DSQLMapElemFactory;
import org.talend.transform.dsql.map.model.DSQLMapElemRepresentation;
import org.talend.transform.dsql.map.model.DSQLMapRecord;
import org.talend.transform.io.config.CsvRepConfig;
import org.talend.transform.io.config.IOConfigException;
import org.talend.transform.io.config.JsonRepConfig;
import org.talend.transform.io.config.RepConfigUtils;
import org.talend.transform.org.json.JSONObject;
import org.talend.transform.schema.SchemaExpressionConstants;
import org.talend.transform.schema.SchemaExternalConstants.Representation;

class DSQLConfigUtilsTest {

    @Test
    void csvInputHeaderAndSkippedLines() {
        // Only the delimiter differs from the defaults.
        CsvRepConfig csv = CsvRepConfig.newBuilder().setDelimiter(";").build();
        DSQLMap map = new DSQLMap();
        DSQLMapElemFactory f = map.getFactory();
        // This field name contains the delimiter, to check that it gets quoted in the header.
        DSQLMapRecord row = f.mapRecord().setName("row").addField(f.mapString().setName("id"))
                .addField(f.mapString().setName("first;name"));
        DSQLMapRecord root = f.mapRecord().setName("rows").addField(f.mapArray().setName("row").setItem(row))
                .setRepresentation(new DSQLMapElemRepresentation(Representation.CSV, csv.getJSONObject().toString()));
        map.setInputMapElem(root);

        // With these CSV settings the test expects one line to be skipped.
        assertEquals(1, DSQLConfigUtils.getSkiplines(root));
        // The flag true selects the input side. Names are joined by the delimiter, and a name that
        // contains it is quoted, giving id;"first;name".
        assertEquals("id;\"first;name\"", DSQLConfigUtils.getCSVHeader(map, true));
        // setOutputMapElem returns the map, so the call chains. The output is JSON, so the output
        // side has no CSV header and the result is null.
        assertNull(DSQLConfigUtils.getCSVHeader(map.setOutputMapElem(f.mapRecord().setName("out")
                .setRepresentation(new DSQLMapElemRepresentation(Representation.JSON,
                        new JsonRepConfig().getJSONObject().toString()))), false));
    }

    @Test
    void outputsWithTheirOwnWriterAreListed() {
        DSQLMap map = new DSQLMap();
        DSQLMapElemFactory f = map.getFactory();
        // orders carries a write-URL representation property and lines a constant write-URL value;
        // log carries neither.
        DSQLMapRecord orders = f.mapRecord().setName("orders")
                .setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, "{}"))
                .setRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_REP, "Json");
        DSQLMapRecord lines = f.mapRecord().setName("lines")
                .setRepresentation(new DSQLMapElemRepresentation(Representation.AVRO, "{}"))
                .setRepProp(SchemaExpressionConstants.EXPRESSION_IO_WRITE_URL_VALUE_CST, "file:/tmp/lines.avro");
        DSQLMapRecord notWritten = f.mapRecord().setName("log")
                .setRepresentation(new DSQLMapElemRepresentation(Representation.JSON, "{}"));
        map.setOutputMapElem(f.mapRecord().setName("out").addField(orders).addField(lines).addField(notWritten));

        // Only elements with a write property are listed, as /root/child paths in field order.
        assertEquals(Arrays.asList("/out/orders", "/out/lines"), DSQLConfigUtils.getMapElemPaths(map, false));
        // The extra argument keeps only elements of that representation, here the Avro one.
        assertEquals(Arrays.asList("/out/lines"), DSQLConfigUtils.getMapElemPaths(map, false, "avro"));
        // The map has no input element, so the input side lists nothing.
        assertEquals(0, DSQLConfigUtils.getMapElemPaths(map, true).size());
    }

    @Test
    void settingsOfAnUnknownRecordAreRefused() {
        // Empty settings give null, but a key that names a class which is not a representation
        // config is refused.
        assertNull(RepConfigUtils.createRepConfig(new JSONObject()));
        assertThrows(IOConfigException.class,
                () -> RepConfigUtils.createRepConfig(new JSONObject("{\"java.lang.String\": {}}")));
    }
}
