// Stand-in for the host studio's ImportRepTypeHandler (org.talend.repository.items.importexport.handlers.imports).
package org.talend.repository.items.importexport.handlers.imports;

public abstract class ImportRepTypeHandler {
}
