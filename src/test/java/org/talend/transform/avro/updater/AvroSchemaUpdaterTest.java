package org.talend.transform.avro.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.apache.avro.Schema;
import org.junit.jupiter.api.Test;

/**
 * The default update: a copy of the schema.
 */
class AvroSchemaUpdaterTest {

    /**
     * A record whose field refers back to the record itself is copied with that reference.
     */
    @Test
    void recursiveRecordIsCopied() {
        Schema node = new Schema.Parser().parse("{\"type\":\"record\",\"name\":\"Node\",\"namespace\":\"t\",\"fields\":["
                + "{\"name\":\"value\",\"type\":\"string\"},{\"name\":\"next\",\"type\":[\"null\",\"Node\"],\"default\":null}]}");

        Schema copy = new AvroSchemaUpdater().update(node, new CustomPropsUpdaters());

        assertEquals(node.toString(), copy.toString());
        assertSame(copy, copy.getField("next").schema().getTypes().get(1));
    }
}
