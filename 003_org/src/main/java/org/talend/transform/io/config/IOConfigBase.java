package org.talend.transform.io.config;

import java.io.File;
import java.io.IOException;

import org.apache.avro.generic.GenericRecord;

/**
 * A configuration record of the runtime that an export writes to a file of its own, as the JSON
 * text the runtime reads back.
 */
public interface IOConfigBase extends GenericRecord {

    default void serialize(File file) throws IOException {
        ConfigSerDe.serialize(this, file);
    }
}
