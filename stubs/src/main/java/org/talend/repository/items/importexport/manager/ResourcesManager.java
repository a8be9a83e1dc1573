// Stand-in for the host studio's ResourcesManager (org.talend.repository.items.importexport.manager).
package org.talend.repository.items.importexport.manager;

public class ResourcesManager {
}
