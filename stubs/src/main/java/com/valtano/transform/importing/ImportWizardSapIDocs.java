// Stand-in for the host's structure importers: the import wizard of SAP IDoc structures
package com.valtano.transform.importing;

import com.valtano.transform.rep.idocs.SapIDocsImporter;

public class ImportWizardSapIDocs extends ImportWizard {

    private final SapIDocsImporter _importer = new SapIDocsImporter();

    public ImportWizardSapIDocs(boolean embedded) {
        super(embedded);
    }

    @Override
    public Importer getImporter() {
        return _importer;
    }
}
