// Stand-in for the host's structure importers: the importer "avroSchema", a structure from an Avro schema, represented as Avro
package com.valtano.transform.importing;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UncheckedIOException;

import org.apache.avro.Schema;

import com.valtano.transform.rep.avro.AvroRepSchemaUtils;

public class AvroSchemaImporter extends Importer {

    @Override
    public void doImport() {
        StringWriter text = new StringWriter();
        try (Reader reader = getInputSource().getCharacterStream()) {
            reader.transferTo(text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Schema schema = new Schema.Parser().parse(text.toString());
        getImportReposNode().setRootElem(AvroRepSchemaUtils.toElem(schema.getName(), schema));
        getImportReposNode().addRep(179, null);
        getImportReposNode().modified(0);
    }
}
