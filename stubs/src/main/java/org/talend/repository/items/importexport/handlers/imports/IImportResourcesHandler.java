// Stand-in for the host studio's IImportResourcesHandler (org.talend.repository.items.importexport.handlers.imports).
package org.talend.repository.items.importexport.handlers.imports;

public interface IImportResourcesHandler {
}
