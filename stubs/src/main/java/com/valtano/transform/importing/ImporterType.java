// Stand-in for the host's structure importers: a kind of importer, by name
package com.valtano.transform.importing;

import java.util.function.Supplier;

import com.valtano.transform.EditorApi;

public class ImporterType {

    private final String _name;

    private final Supplier<Importer> _factory;

    public ImporterType(String name, Supplier<Importer> factory) {
        _name = name;
        _factory = factory;
    }

    public String getName() {
        return _name;
    }

    public Importer createImporter(EditorApi api) {
        return _factory.get();
    }
}
