// Stand-in for the host studio's ImportCacheHelper (org.talend.repository.items.importexport.handlers.imports).
package org.talend.repository.items.importexport.handlers.imports;

public class ImportCacheHelper {
}
