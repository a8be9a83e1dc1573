// Stand-in for the host's structure importers: the importers the runtime knows ("avroSchema")
package com.valtano.transform.importing;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImporterTypeFactory {

    private final Map<String, ImporterType> _types = new LinkedHashMap<>();

    public ImporterTypeFactory() {
        add(new ImporterType("avroSchema", AvroSchemaImporter::new));
    }

    public void add(ImporterType type) {
        _types.put(type.getName(), type);
    }

    public ImporterType getImporterType(String name) {
        return _types.get(name);
    }
}
