// Stand-in for the host studio's ImportItem (org.talend.repository.items.importexport.handlers.model).
package org.talend.repository.items.importexport.handlers.model;

public class ImportItem {
}
